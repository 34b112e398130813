// Stand-in for Google Mobile Ads' RewardedVideoAd: no video is ever delivered, a load ends in
// onRewardedVideoAdFailedToLoad, so no reward is granted. Only after
// MobileAds.setDeliverForTest(true) does a load succeed and show() play it through to onRewarded.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, PublisherAdRequest request) {
        MobileAds.post(new Runnable() {
            @Override
            public void run() {
                loaded = MobileAds.delivers();
                if (listener == null) {
                    return;
                }
                if (loaded) {
                    listener.onRewardedVideoAdLoaded();
                } else {
                    listener.onRewardedVideoAdFailedToLoad(MobileAds.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * All callbacks run inside this call before it returns; Google Mobile Ads shows the video and
     * calls back later as it plays.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoStarted();
            listener.onRewardedVideoCompleted();
            listener.onRewarded(new RewardItem() {
            });
            listener.onRewardedVideoAdClosed();
        }
    }

    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    public void destroy(Context context) {
        listener = null;
    }
}
