/*
 * Loads and shows a rewarded video ad obtained from MobileAds. Pause, resume, show and destroy
 * forward to it only after loadRewardedAd has set the field, and show acts only once the ad has
 * loaded.
 */
package app.ad;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class RewardedAdManager {

    /**
     * Stays null until the first load with a non-empty unit id.
     */
    public RewardedVideoAd rewardedAd = null;

    public void loadRewardedAd(@NonNull Context context,
                               @Nullable String adUnitId,
                               @Nullable RewardedVideoAdListener rewardedVideoAdListener) {
        // A null or empty unit id returns before touching rewardedAd, so any earlier instance
        // stays in place.
        if (adUnitId == null) {
            return;
        }

        if (adUnitId.equals("")) {
            return;
        }

        rewardedAd = MobileAds.getRewardedVideoAdInstance(context);
        // With a null listener none is set here, so the instance keeps whatever listener it
        // already has.
        if (rewardedVideoAdListener != null) {
            rewardedAd.setRewardedVideoAdListener(rewardedVideoAdListener);
        }
        rewardedAd.loadAd(adUnitId, new PublisherAdRequest.Builder().build());
    }

    public void pauseRewardedAd(@NonNull Context context) {
        if (rewardedAd != null) {
            rewardedAd.pause(context);
        }
    }

    public void resumeRewardedAd(@NonNull Context context) {
        if (rewardedAd != null) {
            rewardedAd.resume(context);
        }
    }

    public void showRewardedAd() {
        if (rewardedAd != null && rewardedAd.isLoaded()) {
            rewardedAd.show();
        }
    }

    public void destroyRewardedAd(@NonNull Context context) {
        if (rewardedAd != null) {
            rewardedAd.destroy(context);
        }
    }
}
