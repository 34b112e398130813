/*
 * Manages a screen-wide banner that loads only while the "_key_advert_" preference is true.
 * loadBanner builds the view and its listener on first use, then requests an ad unless one is
 * already in flight, and a click on the ad starts another load. pauseBanner and resumeBanner
 * forward to the view when it exists. release tears the view down and unposts refreshTask from the
 * main handler.
 */
package app.ad;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.music.util.DensityUtil;
import app.music.util.LogUtil;
import app.music.util.MainHandler;
import app.music.util.SharedPrefs;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

/**
 * One banner view is kept in a static field and reused by every loadBanner call until release
 * destroys it.
 */
public final class BannerAdManager {
    /**
     * Runnable marker type for refreshTask, so release can remove exactly that callback from the
     * main handler.
     */
    public static abstract class BannerRefreshTask implements Runnable {
        //do nothing
    }

    public static PublisherAdView banner = null;
    public static BannerRefreshTask refreshTask = null;

    public static void loadBanner(@NonNull final Context context) {
        // The preference defaults to false, so nothing loads until it has been set true.
        if (!SharedPrefs.getBoolean(context, "_key_advert_", false)) {
            LogUtil.logError("load AD Close");
            return;
        }
        if (banner == null) {
            banner = new PublisherAdView(context);
            // AdSize takes dp, so the pixel screen width goes through pxToDp and is truncated to
            // int; the height is fixed at 50.
            int widthPoint = (int) DensityUtil.pxToDp(context, DensityUtil.getScreenWidth(context));
            AdSize adSize = new AdSize(widthPoint, 50);
            banner.setAdSizes(adSize);
            banner.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        }
        // The listener is installed once per view. It keeps the context from the call that
        // installed it, and the loads that clicks trigger reuse that context.
        if (banner.getAdListener() == null) {
            banner.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    loadBanner(context);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    LogUtil.logError("load banner failed i=" + errorCode);
                    keepLoadState(false);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    LogUtil.logError("load banner succeed");
                    keepLoadState(true);
                }
            });
        }
        
        // Skipping while a request is in flight keeps repeated calls from stacking requests.
        if (banner.isLoading()) {
            return;
        }
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .build();

        banner.loadAd(adRequest);
    }

    public static boolean keepLoadState(boolean isSuc) {
        return isSuc;
    }

    public static void release() {
        destroyBanner();
        if (refreshTask != null) {
            MainHandler.getHandler().removeCallbacks(refreshTask);
        }
        refreshTask = null;
    }

    public static PublisherAdView getBanner() {
        return banner;
    }

    public static void pauseBanner(){
        if (banner!=null){
            banner.pause();
        }
    }

    public static void resumeBanner(){
        if (banner!=null){
            banner.resume();
        }
    }

    public static void destroyBanner(){
        if (banner != null) {
            // Detaching empties the whole parent container, so any other views in it are removed
            // as well.
            if (banner.getParent() != null) {
                ((ViewGroup) banner.getParent()).removeAllViews();
            }
            banner.destroy();
            // Nulling the field makes the next loadBanner build a fresh view and listener.
            banner = null;
        }
    }
}
