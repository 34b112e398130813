// Stand-in for Google Mobile Ads' PublisherInterstitialAd: no ad is ever delivered, a load ends in
// onAdFailedToLoad (onAdLoaded only after MobileAds.setDeliverForTest(true)); show() of a loaded
// ad closes it at once.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MobileAds;

public final class PublisherInterstitialAd {
    private AdListener listener;
    private boolean loading;
    private boolean loaded;

    public PublisherInterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public AdListener getAdListener() {
        return listener;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * The unit id is never checked here; Google Mobile Ads' loadAd throws IllegalStateException
     * when it is unset.
     */
    public void loadAd(PublisherAdRequest request) {
        loading = true;
        MobileAds.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                loaded = MobileAds.delivers();
                if (listener == null) {
                    return;
                }
                if (loaded) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(MobileAds.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
