/*
 * Gives the app's activities shared behaviour: banner placement into a container, an interstitial
 * check on every start, analytics lifecycle reporting, and empty playback and broadcast callbacks
 * so subclasses override only the ones they use. It also has small helpers for a rotating icon,
 * the back button, opening PlayerActivity and short toasts. The banner and interstitial managers
 * are static and shared by all activities, so the same banner view is moved from one activity's
 * container to the next.
 */
package com.free.musicfm.music.player.base;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.ad.AdTimer;
import app.ad.BannerAdManager;
import app.ad.InterstitialAdManager;
import app.music.player.PlayerManager;
import app.music.util.event.BroadcastListener;
import app.music.util.event.EventBusHelper;

import com.android.process.player.Music;
import com.free.musicfm.music.player.PlayerActivity;
import com.free.musicfm.music.player.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends AppCompatActivity implements
        EventBusHelper.PlaybackListener, BroadcastListener {

    /**
     * Subclasses must set this before calling attachBanner; while it is null the banner is never
     * added.
     */
    public LinearLayout container = null;

    /**
     * The selected state follows rotating. The animation resource is loaded only when the view has
     * none, and an existing one is restarted. Stopping cancels it; when no animation was ever set,
     * getAnimation() is null and the NullPointerException is swallowed, so the call does nothing.
     */
    public void setRotating(ImageView image, boolean rotating) {
        if (image != null) {
            try {
                image.setSelected(rotating);
                if (rotating) {
                    if (image.getAnimation() == null) {
                        image.startAnimation(AnimationUtils.loadAnimation(image.getContext(), R.anim.tag_rorate_anim));
                        image.getAnimation().start();
                    } else {
                        image.getAnimation().start();
                    }
                } else {
                    image.getAnimation().cancel();
                }
            } catch (NullPointerException e) {
            }
        }
    }

    public void attachBanner() {
        // When no banner exists yet, this only starts a load and attaches nothing; a later call
        // attaches it once it is available.
        if (BannerAdManager.getBanner() == null) {
            BannerAdManager.loadBanner(App.getInstance());
        } else {
            View ad = BannerAdManager.getBanner();
            if (container != null && ad != null) {
                // A view can have only one parent, and addView throws if it still has one. So the
                // old parent, usually another activity's container, is emptied first.
                if (ad.getParent() != null) {
                    ((ViewGroup)ad.getParent()).removeAllViews();
                }
                container.removeAllViews();
                container.addView(ad);
            }
        }
    }

    /**
     * Takes a View so it can be wired as a click handler; it just closes the activity.
     */
    public void onButtonBack(View v) {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * These playback and broadcast callbacks are empty defaults for subclasses to override.
     */
    @Override
    public void onMusicChanged(Music music) {
    }

    @Override
    public void onStateChanged(String state) {
    }

    @Override
    public void onProgress(int duration, int position) {
    }

    @Override
    public void broadcastProgressValues(int progress, int duration) {

    }

    @Override
    public void broadcastMusic(Music music) {

    }

    @Override
    public void broadcastState(String state) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Banner errors are printed; analytics errors are ignored, so lifecycle handling always
        // carries on.
        try {
            BannerAdManager.pauseBanner();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        try {
            MobclickAgent.onPause(this);
        } catch (Exception e) {
        }
    }

    public void onPlayTag(View v) {
        // Opens the player screen only when a current track exists; otherwise the tap does
        // nothing.
        if (PlayerManager.getInstance().getCurrentMusic() != null) {
            Intent intent = new Intent(this, PlayerActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            BannerAdManager.resumeBanner();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        try {
            MobclickAgent.onResume(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // GA
        GoogleAnalytics.getInstance(this).reportActivityStart(this);

        // A ready interstitial is shown only when AdTimer allows it. When none is ready, a load is
        // requested so it may be shown at a later onStart.
        if (InterstitialAdManager.isInterstitialReady()) {
            if (AdTimer.shouldShowAd()) {
                InterstitialAdManager.showInterstitial();
            }
        } else {
            InterstitialAdManager.loadInterstitial(App.getInstance());
        }
    }

    @Override
    public void onStop() {
        // Pairs with the reportActivityStart call in onStart.
        super.onStop();

        // GA
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    public void showToast(int stringId) {
        Toast.makeText(this, stringId, Toast.LENGTH_SHORT).show();
    }

}
