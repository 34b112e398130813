/*
 * Holds the playback listeners under the object's lock. Each post takes a snapshot under the lock
 * and then calls the listeners outside it. So a listener may register or unregister from its
 * callback, and one added mid-post first hears the next event.
 */
package app.music.util.event;

import com.android.process.player.Music;

import java.util.ArrayList;
import java.util.List;

/**
 * Relays what PlayerManager hears from the play service to the registered screens, on the caller's
 * thread; listeners move to the UI thread themselves.
 */
public class EventBusHelper {

    public interface PlaybackListener {
        void onMusicChanged(Music music);

        void onStateChanged(String state);

        void onProgress(int duration, int position);
    }

    private static EventBusHelper instance;

    private final List<PlaybackListener> listeners = new ArrayList<>();

    public static synchronized EventBusHelper getInstance() {
        if (instance == null) {
            instance = new EventBusHelper();
        }
        return instance;
    }

    public synchronized void register(PlaybackListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregister(PlaybackListener listener) {
        listeners.remove(listener);
    }

    /**
     * The copy is made while locked, so a concurrent register cannot change the list being
     * iterated.
     */
    private synchronized List<PlaybackListener> snapshot() {
        return new ArrayList<>(listeners);
    }

    public void postMusicChanged(Music music) {
        for (PlaybackListener listener : snapshot()) {
            listener.onMusicChanged(music);
        }
    }

    /**
     * Duration comes first here, unlike BroadcastListener.broadcastProgressValues, which takes
     * progress then duration; keep the order straight when relaying.
     */
    public void postProgress(int duration, int position) {
        for (PlaybackListener listener : snapshot()) {
            listener.onProgress(duration, position);
        }
    }

    public void postStateChanged(String state) {
        for (PlaybackListener listener : snapshot()) {
            listener.onStateChanged(state);
        }
    }
}
