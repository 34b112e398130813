/*
 * Keeps a list of LrcListener objects without duplicates and calls each one with a downloaded
 * lyric's path and musicId; LrcDownloader calls postLrcDownloaded on the main thread.
 */
package app.music.core.common.lib.util.event;

import java.util.ArrayList;

/** Tells the registered listeners (on the main thread) that a lyric file has been downloaded. */
public class LrcEventHelper {
    public static LrcEventHelper instance;
    public ArrayList<LrcListener> listeners = new ArrayList<>();

    public interface LrcListener {
        void onLrcDownloaded(String path, String musicId);
    }

    public static synchronized LrcEventHelper getInstance() {
        if (instance == null) {
            instance = new LrcEventHelper();
        }
        return instance;
    }

    public void register(LrcListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(LrcListener listener) {
        listeners.remove(listener);
    }

    public void postLrcDownloaded(String path, String musicId) {
        // Loops over a copy so a listener may unregister itself, or others, while it is being
        // called without breaking the loop.
        for (LrcListener listener : new ArrayList<>(listeners)) {
            listener.onLrcDownloaded(path, musicId);
        }
    }
}
