// Stand-in for Google Mobile Ads' MobileAds: no ad network is reached. Every load ends in its
// failure callback, posted on the main looper, unless a test has called setDeliverForTest(true).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
    /** The error code of AdRequest.ERROR_CODE_NO_FILL. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private static boolean deliver = false;

    /** Test only (the app never calls it): makes later loads succeed instead of failing. */
    public static void setDeliverForTest(boolean on) {
        deliver = on;
    }

    public static boolean delivers() {
        return deliver;
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void initialize(Context context, String appId) {
        Log.d("MobileAds", "initialize " + appId + " (stand-in: no ads are served)");
    }

    /**
     * Each call makes a new RewardedVideoAd here, unlike Google Mobile Ads, which hands back one
     * shared instance.
     */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
