/*
 * Shows a player screen over the lock screen with the current track's title, album, cover,
 * progress bar and play/pause, previous and next buttons. onStart reads the current track and play
 * state from PlayerManager and then registers for EventBusHelper playback callbacks, which keep
 * the views current until onStop unregisters. Button taps and seek-bar releases are sent back to
 * PlayerManager. Back presses are ignored, and a rightward swipe past half the screen width closes
 * the screen.
 */
package com.free.musicfm.music.player;

import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.music.player.PlayerManager;
import app.music.util.DensityUtil;
import app.music.util.IntentUtil;
import app.music.util.event.EventBusHelper;
import app.music.util.image.ImageLoader;

import com.android.process.player.Music;

public class LockActivity extends AppCompatActivity implements View.OnClickListener, EventBusHelper.PlaybackListener, View.OnTouchListener {
  public TextView             titleView;
  public TextView             subtitleView;
  public ImageView            coverView;
  public SeekBar              seekBar;
  public TextView             currentProgressView;
  public TextView             totalLengthView;
  public ImageView            playStateView;
  
  public Music                music      = null;
  /**
   * Play state is kept as one of the literal strings "_music_playing_", "_music_paused_" or
   * "_music_stopped_", compared with equals in updatePlayButton and onClick.
   */
  public String               musicState = "_music_stopped_";

  public float                touchStartX = 0;
  public int                  screenWidth = 0;
  public boolean              swipeDismissed = false;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Build.VERSION_CODES.O is API 26, so only API 27 and up use the setShowWhenLocked and
    // setTurnScreenOn calls; older versions use window flags instead.
    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      setShowWhenLocked(true);
      setTurnScreenOn(true);
    } else {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    setContentView(R.layout.activity_lock);

    bindViews();

    screenWidth = DensityUtil.getScreenWidth(this);

    // Attaching the listener to the decor view makes the whole window follow the finger during a
    // swipe.
    getWindow().getDecorView().setOnTouchListener(this);
  }

  /**
   * Left empty so the back key cannot close the lock screen; only the swipe or the player controls
   * change what is shown.
   */
  @Override public void onBackPressed() {
    // DO NOTHING
  }

  // Swiping right past half the screen width dismisses the lock screen.
  @Override public boolean onTouch(View v, MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        touchStartX = event.getX();
      break;
      case MotionEvent.ACTION_MOVE:
        float x = event.getX();
        // Only rightward movement is handled. The view slides by the distance and fades by
        // distance/1000: with a 1080 px screen, a 300 px drag gives alpha 0.7, and any drag past
        // 540 px (integer half width) finishes the activity.
        if(x > touchStartX) {
          float distance = x - touchStartX;
          v.setTranslationX(distance);
          v.setAlpha(1.0f - distance / 1000);

          if(distance > (screenWidth / 2)) {
            swipeDismissed = true;
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            finish();
          } else {
            swipeDismissed = false;
          }
        }
      break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        // A drag released before the threshold snaps back to full opacity and zero offset; after a
        // dismissal the view is left where it is while it finishes.
        if(!swipeDismissed) {
          v.setAlpha(1.0f);
          v.setTranslationX(0);
        }
      break;
    }
    // Returning false leaves the event unconsumed, so the view's own touch handling still runs.
    return false;
  }

  @Override public void onStart() {
    super.onStart();
    // The UI is filled from PlayerManager before registering, so it shows the current track even
    // if no event arrives.
    refreshState();
    EventBusHelper.getInstance().register(this);
  }

  @Override public void onStop() {
    super.onStop();
    EventBusHelper.getInstance().unregister(this);
  }

  @Override public void onDestroy() {
    if(seekBar != null) seekBar.setOnSeekBarChangeListener(null);
    super.onDestroy();
  }

  public final void refreshState() {
    music = PlayerManager.getInstance().getCurrentMusic();
    musicState = PlayerManager.getInstance().getPlayState();
    showMusicInfo();
    updatePlayButton();
  }
  
  public final void bindViews() {
    titleView = findViewById(R.id.title);
    subtitleView = findViewById(R.id.subtitle);
    coverView = findViewById(R.id.cover);
    seekBar = findViewById(R.id.seekBar);
    currentProgressView = findViewById(R.id.currentProgress);
    totalLengthView = findViewById(R.id.totalLength);
    playStateView = findViewById(R.id.playState);

    findViewById(R.id.previous).setOnClickListener(this);
    findViewById(R.id.next).setOnClickListener(this);
    playStateView.setOnClickListener(this);
    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
      @Override public void onStartTrackingTouch(SeekBar seekBar) {}
      // The seek is sent only when the thumb is released, not on each progress change. The bar's
      // units are the same as the total and progress values given to onProgress.
      @Override public void onStopTrackingTouch(SeekBar seekBar) {
        try {
          PlayerManager.getInstance().seekTo(seekBar.getProgress());
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    });
  }

  public final void showMusicInfo() {
    try {
      if(music == null) {
        return;
      }
      titleView.setText(music.title);
      subtitleView.setText(music.album);
      ImageLoader.load(this, music.cover, coverView);
    } catch (NullPointerException ex) {
      ex.printStackTrace();
    }
  }
  
  public final void updatePlayButton() {
    try {
      if(musicState.equals("_music_playing_")) {
        playStateView.setSelected(true);
      } else if(musicState.equals("_music_paused_") || musicState.equals("_music_stopped_")) {
        playStateView.setSelected(false);
      }
    } catch (NullPointerException ex) {
      ex.printStackTrace();
    }
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.next:
        PlayerManager.getInstance().playNext();
      break;
      case R.id.playState:
        if(musicState.equals("_music_playing_")) {
          PlayerManager.getInstance().pause();
        } else if(musicState.equals("_music_paused_")) {
          PlayerManager.getInstance().play();
        } else if(musicState.equals("_music_stopped_")) {
          PlayerManager.getInstance().play();
        }
      break;
      case R.id.previous:
        PlayerManager.getInstance().playPrevious();
      break;
    }
  }
  
  @Override public void onMusicChanged(final Music music) {
    // runOnUiThread moves the field update and view changes onto the main thread, where Android
    // requires view changes to happen; onProgress and onStateChanged do the same.
    runOnUiThread(new Runnable() {
      @Override public void run() {
        LockActivity.this.music = music;
        showMusicInfo();
      }
    });
  }

  @Override public void onProgress(final int total, final int progress) {
    runOnUiThread(new Runnable() {
      @Override public void run() {
        try {
          seekBar.setMax(total);
          seekBar.setProgress(progress);
          totalLengthView.setText(IntentUtil.formatDuration(total));
          currentProgressView.setText(IntentUtil.formatDuration(progress));
        } catch (NullPointerException ex) {
          ex.printStackTrace();
        }
      }
    });
  }

  @Override public void onStateChanged(final String state) {
    runOnUiThread(new Runnable() {
      @Override public void run() {
        musicState = state;
        updatePlayButton();
      }
    });
  }
  
}
