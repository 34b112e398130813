package lib.audio.core.player;

/**
 * The five events MusicPlayer reports: playback started, paused, stopped, track finished, and
 * failure.
 */
public interface PlayerListener {
    void onPlaying();

    void onPaused();

    void onStopped();

    void onCompletion();

    void onError();
}
