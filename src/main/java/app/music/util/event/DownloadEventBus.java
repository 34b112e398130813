/*
 * Keeps a de-duplicated list of DownloadStateListener objects; onProgress sends
 * onDownloadingChanged to each one, and onComplete sends onDownloadedChanged.
 */
package app.music.util.event;

import java.util.ArrayList;

/**
 * The download bus: BindService posts progress and completion, the downloads screen listens.
 * Listeners are called on the poster's thread (the downloader reports on the main thread).
 */
public class DownloadEventBus {
    public static DownloadEventBus instance;
    public ArrayList<DownloadStateListener> listeners = new ArrayList<>();

    public interface DownloadStateListener {
        void onDownloadingChanged();

        void onDownloadedChanged();
    }

    public static synchronized DownloadEventBus getInstance() {
        if (instance == null) {
            instance = new DownloadEventBus();
        }
        return instance;
    }

    /**
     * contains uses equals, so adding the same listener twice keeps one entry and it is called
     * once per event.
     */
    public void addListener(DownloadStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Removing a listener that was never added does nothing.
     */
    public void removeListener(DownloadStateListener listener) {
        listeners.remove(listener);
    }

    public void onProgress() {
        // Iterates a copy so a listener can remove itself during the call.
        for (DownloadStateListener listener : new ArrayList<>(listeners)) {
            listener.onDownloadingChanged();
        }
    }

    public void onComplete() {
        for (DownloadStateListener listener : new ArrayList<>(listeners)) {
            listener.onDownloadedChanged();
        }
    }
}
