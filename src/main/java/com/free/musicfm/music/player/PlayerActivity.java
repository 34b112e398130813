/*
 * Player screen that mirrors PlayerManager's current track and play state and sends the user's
 * taps back to it. onStart pulls the current track and state and registers for playback and lyric
 * events; onStop unregisters them. In between, callbacks are moved onto the UI thread before they
 * touch fields or views. The heart adds the track to or removes it from a default list kept under
 * a fixed key. Tapping the cover area swaps the controls for an LrcView, which is fed from a
 * cached lyric file or from a queued download.
 */
package com.free.musicfm.music.player;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.data.OfflineDatabase;
import app.music.core.common.lib.dialog.MoreMenuDialog;
import app.dialog.NameInputDialog;
import app.dialog.PlaylistDialog;
import app.music.core.common.lib.download.lrc.LrcDownloadTask;
import app.music.core.common.lib.download.lrc.LrcDownloader;
import app.model.Slide;
import app.music.player.PlayerManager;
import app.music.util.DataCache;
import app.music.util.DownloadHelper;
import app.music.util.IntentUtil;
import app.music.util.SharedPrefs;
import app.music.util.event.EventBusHelper;
import app.util.event.EventTracker;
import app.music.core.common.lib.util.event.LrcEventHelper;
import app.music.util.image.ImageLoader;

import com.android.process.player.Music;
import com.free.musicfm.music.player.base.App;
import com.free.musicfm.music.player.base.BaseActivity;
import com.free.musicfm.music.player.view.lrc.LrcView;

import java.io.File;

/** <内置播放控制器> */
public class PlayerActivity extends BaseActivity implements View.OnClickListener, EventBusHelper.PlaybackListener, LrcEventHelper.LrcListener {
    /**
     * Null until loadCurrentMusic or onMusicChanged sets it. The methods that read it return early
     * or catch the exception while it is null.
     */
    public Music music = null;
    /** 封面 */
    public ImageView coverView;
    /** 控制按钮 */
    public ImageView playStateView;

    /**
     * Carries the cover's rotation. rotateCover creates the animation on the first play and
     * afterwards only restarts or cancels it.
     */
    public FrameLayout animatedLayout;
    /** 已播放时间 */
    public TextView currentProgressView;
    /** 歌曲总长度 */
    public TextView totalLengthView;
    /** 音乐进度条 */
    public SeekBar seekBar;
    /** 深爱图标 */
    public ImageView heartView;
    public ImageView playModeView;
    public TextView titleView;
    public TextView subtitleView;
    /**
     * Holds "_music_playing_", "_music_paused_" or "_music_stopped_", as compared in onClick and
     * refreshPlayButton. It starts as stopped, so the play button calls play before any state has
     * arrived.
     */
    public String playState = "_music_stopped_";
    public LrcView lrcView;
    /**
     * playView and lrcView share the cover area. The playerContainer tap shows one of them and
     * hides the other.
     */
    public LinearLayout playView;
    public FrameLayout playerContainer;
    /**
     * Shown or hidden on every onStart, depending on DataCache's download mode.
     */
    public ImageView downloadView;

    /** 更新当前音乐状态 */
    public final void refreshMusicInfo() {
        try {
            if (music == null) {
                return;
            }
            titleView.setText(music.title);
            subtitleView.setText(music.artist);
            ImageLoader.load(this, music.cover, coverView);
            // The heart state and the lyrics both depend on which track is shown, so every track
            // change redoes both.
            updateHeartState();
            loadLrc();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * 收藏状态更改
     */
    public final void updateHeartState() {
        // Any failure, including a null music, leaves the heart unselected rather than showing a
        // stale state.
        boolean isCollected = false;
        try {
            isCollected = OfflineDatabase.getInstance().isCollected(App.getInstance(), "0000000000000000", music.id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (heartView != null) {
            heartView.setSelected(isCollected);
        }
    }

    /**
     * 显示添加收藏对话框
     */
    public final void showAddCollectDialog() {
        PlaylistDialog dialog = new PlaylistDialog(this);
        // Offers the same three choices as AddToCollectListener, but for the track playing here
        // instead of a list row. A newly created playlist starts empty.
        dialog.setListener(new PlaylistDialog.PlaylistPickerListener() {
            @Override
            public void onCreateNew() {
                NameInputDialog inputDialog = new NameInputDialog(PlayerActivity.this);
                inputDialog.setListener(new NameInputDialog.TextInputListener() {
                    @Override
                    public void onTextInput(String text) {
                        if (IntentUtil.isEmpty(text)) {
                            showToast(R.string.no_empty);
                            return;
                        }
                        OfflineDatabase.getInstance().addCollectMenu(App.getInstance(), text);
                        EventTracker.getInstance().trackNewPlaylist();
                    }
                });
                inputDialog.show();
            }

            @Override
            public void onAddToDefault() {
                OfflineDatabase.getInstance().addCollectMusic(App.getInstance(), "0000000000000000", music);
                EventTracker.getInstance().trackAddToDefault();
            }

            @Override
            public void onPick(Slide playlist) {
                OfflineDatabase.getInstance().addCollectMusic(App.getInstance(), playlist.id, music);
                EventTracker.getInstance().trackAddToPlaylist(playlist.id);
            }
        });
        dialog.show();
    }

    /** 获取当前播放信息 */
    public final void loadCurrentMusic() {
        // Reads PlayerManager directly because the event listener is only registered after this
        // call in onStart. Changes made while the screen was stopped would otherwise never reach
        // it.
        music = PlayerManager.getInstance().getCurrentMusic();
        playState = PlayerManager.getInstance().getPlayState();
        refreshMusicInfo();
        refreshPlayButton();
    }

    public final void initPlayModeIcon() {
        // The play mode is stored in SharedPrefs under "_key_play_mode_" and defaults to cycle. An
        // unknown stored value leaves the icon from the layout.
        String playMode = SharedPrefs.getString(this, "_key_play_mode_", "_play_mode_cycle_");
        if (playMode.equals("_play_mode_cycle_")) {
            playModeView.setImageResource(R.mipmap.ic_cycle);
        } else if (playMode.equals("_play_mode_single_")) {
            playModeView.setImageResource(R.mipmap.ic_single);
        } else if (playMode.equals("_play_mode_random_")) {
            playModeView.setImageResource(R.mipmap.ic_random);
        }
    }
    /** 初始化播放器UI */
    public final void initViews() {
        titleView = findViewById(R.id.title);
        subtitleView = findViewById(R.id.subtitle);
        coverView = findViewById(R.id.cover);
        playStateView = findViewById(R.id.playState);
        currentProgressView = findViewById(R.id.currentProgress);
        totalLengthView = findViewById(R.id.totalLength);
        seekBar = findViewById(R.id.seekBar);
        heartView = findViewById(R.id.heart);
        playModeView = findViewById(R.id.playMode);
        animatedLayout = findViewById(R.id.layoutAni);
        container = findViewById(R.id.bannerContainer);
        downloadView = findViewById(R.id.download);
        lrcView = findViewById(R.id.lrcView);
        playView = findViewById(R.id.playView);
        playerContainer = findViewById(R.id.playerContainer);

        findViewById(R.id.previous).setOnClickListener(this);
        findViewById(R.id.next).setOnClickListener(this);
        findViewById(R.id.addCollect).setOnClickListener(this);
        findViewById(R.id.overFlow).setOnClickListener(this);
        playStateView.setOnClickListener(this);
        heartView.setOnClickListener(this);
        playModeView.setOnClickListener(this);
        downloadView.setOnClickListener(this);
        playerContainer.setOnClickListener(this);

        // A seek happens only when the drag ends, not on every progress change. If seekTo fails,
        // the outer catch also skips the lyric update.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    PlayerManager.getInstance().seekTo(seekBar.getProgress());
                    try {
                        if (lrcView != null && lrcView.getVisibility() == View.VISIBLE) {
                            lrcView.updateProgress(seekBar.getProgress());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    // This fires for user drags and for setProgress calls from onProgress,
                    // so visible lyrics also track normal playback.
                    if (lrcView != null && lrcView.getVisibility() == View.VISIBLE) {
                        lrcView.updateProgress(seekBar.getProgress());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    public final void togglePlayMode() {
        // Steps cycle to single to random and back to cycle. Each step updates the icon, the
        // stored preference and PlayerManager together so the three stay in step. An unrecognised
        // stored value changes nothing.
        String playMode = SharedPrefs.getString(this, "_key_play_mode_", "_play_mode_cycle_");
        if (playMode.equals("_play_mode_cycle_")) {
            playModeView.setImageResource(R.mipmap.ic_single);
            SharedPrefs.putValue(this, "_key_play_mode_", "_play_mode_single_");
            PlayerManager.getInstance().setPlayMode("_play_mode_single_");
        } else if (playMode.equals("_play_mode_single_")) {
            playModeView.setImageResource(R.mipmap.ic_random);
            SharedPrefs.putValue(this, "_key_play_mode_", "_play_mode_random_");
            PlayerManager.getInstance().setPlayMode("_play_mode_random_");
        } else if (playMode.equals("_play_mode_random_")) {
            playModeView.setImageResource(R.mipmap.ic_cycle);
            SharedPrefs.putValue(this, "_key_play_mode_", "_play_mode_cycle_");
            PlayerManager.getInstance().setPlayMode("_play_mode_cycle_");
        }
    }

    /** 尝试下载歌词文件 */
    public final void loadLrc() {
        try {
            // The loading label goes up first. The no-track and no-lyric-URL cases replace it with
            // the plain label.
            lrcView.setLabel(this.getString(R.string.lrc_label_loading));
            if (music == null) {
                lrcView.setLabel(this.getString(R.string.lrc_label));
                return;
            }
            if (IntentUtil.isEmpty(music.lrc)) {
                lrcView.setLabel(this.getString(R.string.lrc_label));
                return;
            }
            // With no cached file, a download is queued under music.id, and onLrcDownloaded loads
            // the result later. A cached file is loaded at once and moved to the seek bar's
            // position.
            String path = getLrcCachePath(music.lrc);
            if (IntentUtil.isEmpty(path)) {
                LrcDownloader.getInstance().enqueue(new LrcDownloadTask(music.id, music.lrc));
            } else {
                lrcView.setLrcFile(new File(path));
                lrcView.updateProgress(seekBar.getProgress());
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a lyric URL to a file with the same last path segment in "offline/lrc/" on external
     * storage, creating that folder if needed. For example, ".../a/song.lrc" becomes
     * "<storage>/offline/lrc/song.lrc". It returns the path only if that file exists, and null
     * otherwise or on any error.
     */
    public final String getLrcCachePath(String url) {
        String path = null;
        try {
            File file = new File(Environment.getExternalStorageDirectory(), "offline/lrc/");
            if (!file.exists()) {
                file.mkdirs();
            }
            // If the URL has no "/", lastIndexOf gives -1, so the whole URL becomes the file name.
            String fileName = url.substring(url.lastIndexOf("/") + 1);
            path = file.getAbsolutePath() + File.separator + fileName;
            if (new File(path).exists()) {
                return path;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.previous:
                PlayerManager.getInstance().playPrevious();
                break;
            case R.id.next:
                PlayerManager.getInstance().playNext();
                break;
            case R.id.playState:
                // Acts on the last state that was received rather than asking PlayerManager again.
                // Paused and stopped both call play.
                if (playState.equals("_music_playing_")) {
                    PlayerManager.getInstance().pause();
                } else if (playState.equals("_music_paused_")) {
                    PlayerManager.getInstance().play();
                } else if (playState.equals("_music_stopped_")) {
                    PlayerManager.getInstance().play();
                }
                break;
            case R.id.heart:
                try {
                    // The heart's current selection decides between removing and adding. The icon
                    // is flipped without reading the database again, and the same default-list
                    // event is logged in both cases.
                    if (heartView.isSelected()) {
                        OfflineDatabase.getInstance().deleteCollectMusic(App.getInstance(), "0000000000000000", music.id);
                        heartView.setSelected(false);
                    } else {
                        OfflineDatabase.getInstance().addCollectMusic(App.getInstance(), "0000000000000000", music);
                        heartView.setSelected(true);
                    }
                    EventTracker.getInstance().trackAddToDefault();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                break;
            case R.id.addCollect:
                showAddCollectDialog();
                break;
            case R.id.overFlow:
                MoreMenuDialog menuDialog = new MoreMenuDialog(this, new MoreMenuDialog.MoreMenuListener() {
                    @Override
                    public void onOpenPrivacy() {
                        startActivity(new Intent(PlayerActivity.this, PrivacyActivity.class));
                    }
                });
                menuDialog.show();
                break;
            case R.id.playMode:
                togglePlayMode();
                break;
            case R.id.download:
                try {
                    // Uses the same http-only rule as the row menu's download. A null music or url
                    // is caught below.
                    if (!music.url.toLowerCase().startsWith("http")) {
                        return;
                    }
                    DownloadHelper.downloadMusic(this, music);
                    showToast(R.string.add_download);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.playerContainer:
                // Swaps the controls and the lyrics. The lyrics update progress only while
                // visible, so showing them first moves them to the current position.
                if (playView.getVisibility() == View.VISIBLE) {
                    playView.setVisibility(View.GONE);
                    lrcView.setVisibility(View.VISIBLE);
                    lrcView.updateProgress(seekBar.getProgress());
                } else {
                    playView.setVisibility(View.VISIBLE);
                    lrcView.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        initViews();
        initPlayModeIcon();
    }

    @Override
    public void onDestroy() {
        // Drops the seek listener, whose callbacks touch this activity's lrcView, before teardown.
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The lyric listener is registered before loadCurrentMusic, so a download that loadLrc
        // queues already has a listener when it finishes.
        LrcEventHelper.getInstance().register(this);
        loadCurrentMusic();
        EventBusHelper.getInstance().register(this);
        attachBanner();
        // The download button appears only in download mode; the null checks guard against an
        // unfound view.
        if (DataCache.getInstance().isDownloadMode()) {
            if (downloadView != null) downloadView.setVisibility(View.VISIBLE);
        } else {
            if (downloadView != null) downloadView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        // Stops the cover rotation and unregisters both listeners so no callbacks arrive while the
        // screen is stopped. onStart registers them again and reads the state afresh.
        super.onStop();
        try {
            if (animatedLayout.getAnimation() != null) {
                animatedLayout.getAnimation().cancel();
                animatedLayout.clearAnimation();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        EventBusHelper.getInstance().unregister(this);
        LrcEventHelper.getInstance().unregister(this);
    }

    /**
     * A selected button means playing; paused and stopped look the same. Any other state string
     * leaves the button and the rotation unchanged.
     */
    public final void refreshPlayButton() {
        try {
            if (playState.equals("_music_playing_")) {
                playStateView.setSelected(true);
                rotateCover(true);
            } else if (playState.equals("_music_paused_")) {
                playStateView.setSelected(false);
                rotateCover(false);
            } else if (playState.equals("_music_stopped_")) {
                playStateView.setSelected(false);
                rotateCover(false);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /** 旋转动画控制 */
    public final void rotateCover(boolean playing) throws NullPointerException {
        if (playing) {
            if (animatedLayout.getAnimation() == null) {
                Animation rotate = AnimationUtils.loadAnimation(this, R.anim.tag_rotate_ani_long);
                animatedLayout.setAnimation(rotate);
                animatedLayout.getAnimation().start();
            } else {
                animatedLayout.getAnimation().start();
            }
        } else {
            animatedLayout.getAnimation().cancel();
        }
    }

    @Override
    public void onMusicChanged(final Music music) {
        // On the UI thread it swaps the shown track, records it through addPlayerMusic and
        // redraws. The play state is left to onStateChanged.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlayerActivity.this.music = music;
                OfflineDatabase.getInstance().addPlayerMusic(PlayerActivity.this, music);
                refreshMusicInfo();
            }
        });
    }

    @Override
    public void onProgress(final int total, final int progress) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    seekBar.setMax(total);
                    seekBar.setProgress(progress);
                    totalLengthView.setText(IntentUtil.formatDuration(total));
                    currentProgressView.setText(IntentUtil.formatDuration(progress));
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStateChanged(final String state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlayerActivity.this.playState = state;
                refreshPlayButton();
            }
        });
    }

    @Override
    public void onButtonBack(View view) {
        finish();
    }

    @Override
    public void onLrcDownloaded(String path, String musicId) {
        try {
            // Results for other tracks are dropped. Hidden lyrics are loaded too, so a download
            // that ends before the cover is tapped still shows on the tap.
            if (music.id.equals(musicId)) {
                lrcView.setLrcFile(new File(path));
                lrcView.updateProgress(seekBar.getProgress());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
