// Stand-in for Google Mobile Ads' PublisherAdView: an empty view; no ad is ever delivered, a load
// ends in onAdFailedToLoad (onAdLoaded only after MobileAds.setDeliverForTest(true)).
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;

public class PublisherAdView extends FrameLayout {
    private AdListener listener;
    private boolean loading;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... sizes) {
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

    /**
     * Sizes and unit id are never checked here; Google Mobile Ads' loadAd throws
     * IllegalStateException when either is unset.
     */
    public void loadAd(PublisherAdRequest request) {
        loading = true;
        MobileAds.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (listener == null) {
                    return;
                }
                if (MobileAds.delivers()) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(MobileAds.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        listener = null;
    }
}
