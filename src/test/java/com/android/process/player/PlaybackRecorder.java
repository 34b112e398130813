/*
 * Starts the player services, subscribes to EventBusHelper's playback events and records them.
 * Song changes are recorded as titles and state changes as strings, in one ordered list; for
 * progress only the latest values are kept. stop uses the service bound in start, so start must
 * run first.
 */
package com.android.process.player;

import app.music.player.PlayerManager;
import app.music.util.event.EventBusHelper;
import app.notification.MusicNotification;

import com.free.musicfm.music.player.Host;
import com.free.musicfm.music.player.player.BindService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Binds the player as the host would and records what reaches the playback bus, in order. */
public class PlaybackRecorder implements EventBusHelper.PlaybackListener {
    public final List<String> events = new ArrayList<>();
    /**
     * Latest progress seen, or -1 until the first progress event.
     */
    public int duration = -1, position = -1;
    public BindService bindService;

    /**
     * Song i gets id "s" + i, title "Song " + i and its own URL, so events can be matched by
     * title.
     */
    public static Music song(int i) {
        Music m = new Music();
        m.id = "s" + i;
        m.title = "Song " + i;
        m.artist = "Artist " + i;
        m.url = "http://media.example/" + i + ".mp3";
        return m;
    }

    /** Binds, sets a playlist of n songs through PlayerManager and plays the first. */
    public PlaybackRecorder start(int n) {
        // Clears the static notification field so this run works with a new notification object.
        MusicNotification.instance = null;
        bindService = Host.startServices();
        // Registered before the playlist is set, so the first song change and the playing state
        // are captured.
        EventBusHelper.getInstance().register(this);
        List<Music> list = new ArrayList<>();
        for (int i = 0; i < n; i++) list.add(song(i));
        PlayerManager.getInstance().setPlaylist(list, true);
        PlayerManager.getInstance().playAt(0);
        Host.idle();
        return this;
    }

    public void stop() {
        EventBusHelper.getInstance().unregister(this);
        bindService.onDestroy();
    }

    public String current() {
        // Throws a NullPointerException when no song is current.
        return PlayerManager.getInstance().getCurrentMusic().title;
    }

    public String state() {
        return PlayerManager.getInstance().getPlayState();
    }

    /**
     * Returns the events so far and empties the list, so each check sees only what happened since
     * the last take.
     */
    public List<String> take() {
        List<String> copy = new ArrayList<>(events);
        events.clear();
        return copy;
    }

    public static List<String> list(String... items) {
        return Arrays.asList(items);
    }

    @Override public void onMusicChanged(Music music) { events.add(music.title); }

    @Override public void onStateChanged(String state) { events.add(state); }

    @Override public void onProgress(int duration, int position) {
        this.duration = duration;
        this.position = position;
    }
}
