/*
 * Sends three change signals to registered Listener objects: trackNewPlaylist calls
 * onPlaylistChanged, trackAddToDefault calls onSongsChanged, and trackAddToPlaylist passes its id
 * to onItemChanged.
 */
package app.util.event;

import java.util.ArrayList;

/**
 * Library-refresh bus: tells the library tab when the playlist table, the favourites or the songs
 * of one playlist changed. Listeners are called on the sender's thread.
 */
public final class EventTracker {

    /**
     * Built when the class loads, so getInstance needs no lock and never returns null.
     */
    private static final EventTracker instance = new EventTracker();

    private final ArrayList<Listener> listeners = new ArrayList<>();

    public static EventTracker getInstance() {
        return instance;
    }

    public void register(Listener listener) {
        // A listener already present is not added again, so it hears each event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(Listener listener) {
        listeners.remove(listener);
    }

    /** A playlist was created, reordered or deleted. */
    public void trackNewPlaylist() {
        // Each post loops over a copy, so a listener may unregister while it is being called.
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onPlaylistChanged();
        }
    }

    /** The favourites ("0000000000000000") changed. */
    public void trackAddToDefault() {
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onSongsChanged();
        }
    }

    /** The songs of playlist id changed. */
    public void trackAddToPlaylist(String id) {
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onItemChanged(id);
        }
    }

    public interface Listener {
        void onPlaylistChanged();

        void onSongsChanged();

        void onItemChanged(String id);
    }
}
