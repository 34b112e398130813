/*
 * Wraps a single MediaPlayer with three flags: prepared, preparing, and startWhenPrepared, which
 * marks a pending start. Every query and seek checks prepared first, so before preparation the
 * position and duration read 0 and seeks are dropped. MediaPlayer's own callbacks update the same
 * flags, and play, pause, stop and errors are reported through PlayerListener.
 */
package lib.audio.core.player;

import android.content.Context;
import android.media.MediaPlayer;

import app.music.util.MainHandler;

/**
 * One MediaPlayer reused for every track. play() prepares asynchronously and starts once prepared;
 * a pause or start while preparing decides whether it starts then.
 */
public class MusicPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    private MediaPlayer mediaPlayer = new MediaPlayer();
    private PlayerListener listener;
    private boolean prepared = false;
    private boolean preparing = false;
    private boolean startWhenPrepared = false;

    public MusicPlayer() {
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void play(Context context, String url) {
        prepared = false;
        try {
            // reset() puts a used player back into the idle state that setDataSource needs.
            // preparing is set only after the source was accepted.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            preparing = true;
            startWhenPrepared = true;
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Reported later, like MediaPlayer's own errors, so a listener that moves on to the
            // next track does not recurse.
            e.printStackTrace();
            preparing = false;
            MainHandler.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onError();
                }
            });
        }
    }

    public void start() {
        if (prepared) {
            mediaPlayer.start();
            if (listener != null) listener.onPlaying();
        } else if (preparing) {
            // A start during preparation only restores the pending start; with no track loaded it
            // does nothing.
            startWhenPrepared = true;
        }
    }

    public void pause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            if (listener != null) listener.onPaused();
        } else if (preparing && startWhenPrepared) {
            startWhenPrepared = false;
            if (listener != null) listener.onPaused();
        }
    }

    public void stop() {
        mediaPlayer.reset();
        prepared = false;
        preparing = false;
        // onStopped fires even when no track was loaded.
        if (listener != null) listener.onStopped();
    }

    public void seekTo(int msec) {
        if (prepared) mediaPlayer.seekTo(msec);
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public void release() {
        mediaPlayer.release();
        prepared = false;
        preparing = false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        preparing = false;
        // start() now sees prepared as true, so it both starts playback and reports onPlaying.
        if (startWhenPrepared) start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (listener != null) listener.onCompletion();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        prepared = false;
        preparing = false;
        if (listener != null) listener.onError();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion and the listener hears only onError.
        return true;
    }
}
