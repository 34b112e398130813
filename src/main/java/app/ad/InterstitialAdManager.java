/*
 * Keeps one interstitial ad in a static field. loadInterstitial builds and requests one only while
 * the "_key_advert_" preference is true and the field is empty. isInterstitialReady and
 * showInterstitial act only on a loaded ad. The listener empties the field when the ad closes or
 * fails, which lets the next load call start over; releaseInterstitial empties it directly and
 * unposts refreshTask.
 */
package app.ad;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.music.util.LogUtil;
import app.music.util.MainHandler;
import app.music.util.SharedPrefs;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

public final class InterstitialAdManager {

    public static PublisherInterstitialAd interstitial = null;
    public static InterstitialRefreshTask refreshTask = null;

    /**
     * Runnable marker type, so releaseInterstitial can unpost exactly the stored task.
     */
    public static abstract class InterstitialRefreshTask implements Runnable {
        //do nothing
    }

    /**
     * Returns its argument, so the listener can clear the field in one call.
     */
    public static PublisherInterstitialAd setInterstitial(@Nullable PublisherInterstitialAd interstitial) {
        InterstitialAdManager.interstitial = interstitial;
        return interstitial;
    }

    public static boolean isInterstitialReady() {
        if (interstitial != null && interstitial.isLoaded()) {
            return true;
        }
        return false;
    }

    /**
     * Calls made before the ad has loaded do nothing and are not queued.
     */
    public static void showInterstitial() {
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    public static void loadInterstitial(@NonNull final Context context) {
        if (!SharedPrefs.getBoolean(context, "_key_advert_", false)) {
            LogUtil.logError("load AD Close");
            return;
        }
        // Any held ad, loading or loaded, ends the call here; a new request is made only after
        // close, failure or release nulls the field.
        if (interstitial != null) {
            return;
        }

        if (interstitial != null && interstitial.isLoading()) {
            return;
        }

        if (interstitial != null && interstitial.isLoaded()) {
            return;
        }

        interstitial = new PublisherInterstitialAd(context);
        interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        if (interstitial.getAdListener() == null) {
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    LogUtil.logError("inter load succeed");
                    setInterstitial(null);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    LogUtil.logError("inter load failed i=" + errorCode);
                    setInterstitial(null);
                }
            });
        }

        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .build();

        interstitial.loadAd(adRequest);
    }

    public static void releaseInterstitial() {
        if (interstitial != null) {
            // The listener is detached first so that a late close or failure callback from the
            // dropped ad cannot null a newer ad stored afterwards.
            interstitial.setAdListener(null);
            interstitial = null;
        }

        if (refreshTask != null) {
            MainHandler.getHandler().removeCallbacks(refreshTask);
        }
        refreshTask = null;
    }
}
