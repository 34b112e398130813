/*
 * Offers a rewarded video ad and, when the viewer earns the reward, raises a stored count by five.
 * The load button and the try-again button both hide the prompt and error layouts, show the
 * loading view and call loadAd, which shows the ad as soon as it loads. Closing the ad or earning
 * the reward finishes the screen. A failed load swaps the loading view for the error layout, where
 * the user can try again or cancel.
 */
package com.free.musicfm.music.player;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import app.ad.RewardedAdManager;
import app.music.util.SharedPrefs;

import com.free.musicfm.music.player.base.BaseActivity;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * 观看广告
 */
public class RewardActivity extends BaseActivity {
    /**
     * This is null until the first load. The pause, resume and destroy calls are forwarded to it
     * only once it exists.
     */
    public RewardedAdManager rewardedAd = null;
    public LinearLayout loadingView, preLayout, errorLayout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);
        loadingView = findViewById(R.id.loading);
        errorLayout = findViewById(R.id.layoutError);
        preLayout = findViewById(R.id.layoutPre);
        findViewById(R.id.cancelError).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.cancelPre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tryAgain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingView.setVisibility(View.VISIBLE);
                preLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                loadAd();
            }
        });
        findViewById(R.id.loadAd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingView.setVisibility(View.VISIBLE);
                preLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                loadAd();
            }
        });
    }
    public final void loadAd() {
        // Each call builds a new manager, so a retry replaces the one held in this field.
        rewardedAd = new RewardedAdManager();
        //加载一个视频广告
        rewardedAd.loadRewardedAd(this, "YOUR_REWARDED_AD_UNIT_ID",new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                // The ad is shown as soon as it is ready, with no further tap.
                rewardedAd.showRewardedAd();//广告加载完毕显示广告
            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {
                finish();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                try {
                    // Reads the stored count, using 20 when it is unset, and adds 5. A first
                    // reward therefore stores 25 and a second stores 30. Any failure is ignored,
                    // so the toast may not appear.
                    int number=SharedPrefs.getInt(RewardActivity.this,"_key_downloaded_",20)+5;
                    SharedPrefs.putValue(RewardActivity.this,"_key_downloaded_",Integer.valueOf(number));
                    showToast(R.string.rewardSuccess);
                } catch (Exception e) {

                }
                try {
                    // The screen closes after the reward; onRewardedVideoAdClosed also calls
                    // finish.
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                // The error layout stays on screen so the user can retry with tryAgain or leave
                // with cancelError.
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                if (errorLayout != null) {
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });
    }
    @Override
    public void onDestroy() {
        if(rewardedAd !=null)rewardedAd.destroyRewardedAd(this);
        super.onDestroy();
    }
    @Override
    public void onPause() {
        super.onPause();
        if(rewardedAd !=null)rewardedAd.pauseRewardedAd(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        if(rewardedAd !=null)rewardedAd.resumeRewardedAd(this);
    }
}
