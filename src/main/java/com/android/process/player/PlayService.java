/*
 * Runs music playback in a bound service. Remote clients use the IPlayer binder to set a playlist,
 * choose a mode and control playback, and they get state, track and progress updates through
 * registered IPlayerStateCallback objects. Track changes go through playAt, which looks up the
 * track by index, hands its url to a lazily created MusicPlayer and announces the new track. The
 * player's listener updates playState and starts or stops a progress loop on the service Handler
 * that repeats about once a second. On completion or error the listener moves on with playNext
 * according to playMode. playlist, playIndex, currentMusic and playState are shared fields read
 * and written by both the binder methods and the listener.
 */
package com.android.process.player;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import lib.audio.core.player.MusicPlayer;
import lib.audio.core.player.PlayerListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PlayService extends Service {

    /**
     * Each IPlayer method maps directly onto a service field or method. The getters return the
     * live fields rather than tracked snapshots.
     */
    public final IPlayer.Stub binder = new IPlayer.Stub() {
        @Override
        public void setPlaylist(List<Music> musicList, boolean isPlay) throws RemoteException {
            // playing is stored even when the list is rejected. A null or empty list keeps the
            // previous playlist, so this call can never clear it, and it never starts playback
            // itself.
            playing = isPlay;
            if (musicList != null && musicList.size() > 0) {
                playlist.clear();
                playlist.addAll(musicList);
            }
        }

        @Override
        public void setPlayMode(String mode) throws RemoteException {
            // Any string is accepted. playNext and playPrevious treat every value other than the
            // single and random modes as cycle mode.
            playMode = mode;
        }

        @Override
        public void next() throws RemoteException {
            playNext();
        }

        @Override
        public Music getCurrentMusic() throws RemoteException {
            return currentMusic;
        }

        @Override
        public boolean isPlaying() throws RemoteException {
            return playing;
        }

        @Override
        public String getPlayState() throws RemoteException {
            return playState;
        }

        @Override
        public List<Music> getPlaylist() throws RemoteException {
            return playlist;
        }

        @Override
        public int getPosition() throws RemoteException {
            // This is -1 before any track has been chosen, or an out-of-range value that playAt
            // could not play.
            return playIndex;
        }

        @Override
        public void pause() throws RemoteException {
            getPlayer().pause();
        }

        @Override
        public void play() throws RemoteException {
            getPlayer().start();
        }

        @Override
        public void stop() throws RemoteException {
            getPlayer().pause();
        }

        @Override
        public void seekTo(int msec) throws RemoteException {
            // A seek is forwarded only while the last listener state was playing. Seeks made while
            // paused or stopped are dropped.
            if ("_music_playing_".equals(playState)) {
                getPlayer().seekTo(msec);
            }
        }

        @Override
        public void previous() throws RemoteException {
            playPrevious();
        }

        @Override
        public void playAt(int index) throws RemoteException {
            // playIndex is stored before playAt runs. An out-of-range index is caught in
            // playAt, which stops the player, and playIndex keeps the out-of-range value.
            playIndex = index;
            PlayService.this.playAt(playIndex);
        }

        @Override
        public void removeCallback(IPlayerStateCallback callback) throws RemoteException {
            // Null callbacks are ignored rather than passed to the RemoteCallbackList.
            if (callback != null) callbacks.unregister(callback);
        }

        @Override
        public void addCallback(IPlayerStateCallback callback) throws RemoteException {
            if (callback != null) callbacks.register(callback);
        }
    };

    /**
     * Holds the client callbacks. The three broadcast methods walk this list between
     * beginBroadcast and finishBroadcast.
     */
    public RemoteCallbackList<IPlayerStateCallback> callbacks
            = new RemoteCallbackList<IPlayerStateCallback>();
    public List<Music> playlist = new ArrayList<>();

    public Music currentMusic = null;
    public MusicPlayer player = null;
    /**
     * Holds _music_stopped_, _music_playing_ or _music_paused_. Only the player listener sets it
     * after start; seekTo reads it.
     */
    public String playState = "_music_stopped_";
    /**
     * -1 means no track has been chosen yet. In cycle mode the first playNext moves it to 0.
     */
    public int playIndex = -1;
    public String playMode = "_play_mode_cycle_";
    public Random random = new Random();
    /**
     * Built during service construction on the main thread, so the progress loop runs on the main
     * looper.
     */
    public Handler handler = new Handler();
    /**
     * Changed only by setPlaylist. The player listener never updates it.
     */
    public boolean playing = false;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Starts KeepService each time this service is created.
        startService(new Intent(this, KeepService.class));
    }

    @Override
    public void onDestroy() {
        // Releases and drops the player so getPlayer would build a fresh one. Kills the callback
        // list so clients are unregistered, then stops the progress loop so it stops reposting.
        try {
            if (player != null) {
                player.release();
                player = null;
            }
            if (callbacks != null) {
                callbacks.kill();
            }
            removeProgressCallback();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    // Reports the playback progress once a second while playing
    public Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable reposts itself every 1000 ms even when not playing; only
            // removeProgressCallback ends the loop. Calling getPlayer here can create a player if
            // none exists.
            if (getPlayer().isPlaying()) {
                broadcastProgressValues(getPlayer().getCurrentPosition(), getPlayer().getDuration());
            }
            if (handler != null) {
                handler.postDelayed(progressRunnable, 1000);
            }
        }
    };

    /**
     * Runs progressRunnable at once, after which it keeps rescheduling itself. Called from the
     * listener's onPlaying.
     */
    public void startProgressUpdates() {
        if (handler != null) {
            handler.post(progressRunnable);
        }
    }

    /**
     * removeCallbacks drops every pending post of progressRunnable, so one call ends the loop.
     */
    public final void removeProgressCallback() throws NullPointerException {
        if (handler != null && progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
        }
    }

    /**
     * In cycle mode with 3 tracks, playIndex 2 becomes 3 and wraps to 0, and -1 becomes 0. Single
     * mode replays the same index. Random mode picks any index from 0 to size-1, which can repeat
     * the current one.
     */
    public void playNext() {
        if (playMode.equals("_play_mode_single_")) {
            playAt(playIndex);
        } else if (playMode.equals("_play_mode_random_")) {
            playIndex = random.nextInt(playlist.size());
            playAt(playIndex);
        } else {
            playIndex++;
            if (playIndex >= playlist.size()) {
                playIndex = 0;
            }
            playAt(playIndex);
        }
    }

    /**
     * Unlike playNext, cycle mode does not wrap here. Index 0 becomes -1 and is clamped back to 0,
     * so the first track replays.
     */
    public void playPrevious() {
        if (playMode.equals("_play_mode_single_")) {
            playAt(playIndex);
        } else if (playMode.equals("_play_mode_random_")) {
            playIndex = random.nextInt(playlist.size());
            playAt(playIndex);
        } else {
            playIndex--;
            if (playIndex < 0) {
                playIndex = 0;
            }
            playAt(playIndex);
        }
    }

    /**
     * Creates the player on first use and attaches its listener. The listener is where playState
     * changes, where the progress loop starts and stops, and where completion or error advance the
     * track.
     */
    public MusicPlayer getPlayer() {
        if (player == null) {
            player = new MusicPlayer();
            player.setListener(new PlayerListener() {
                @Override
                public void onPlaying() {
                    playState = "_music_playing_";
                    startProgressUpdates();
                    broadcastState(playState);
                }

                @Override
                public void onCompletion() {
                    removeProgressCallback();
                    playNext();
                }

                @Override
                public void onStopped() {
                    playState = "_music_stopped_";
                    removeProgressCallback();
                    broadcastState(playState);
                }

                @Override
                public void onPaused() {
                    playState = "_music_paused_";
                    removeProgressCallback();
                    broadcastState(playState);
                }

                @Override
                public void onError() {
                    removeProgressCallback();
                    playNext();
                }
            });
        }
        return player;
    }

    /**
     * currentMusic is assigned only after the lookup succeeds, so a bad index leaves the previous
     * track in place and stops the player instead. Clients are sent a clone of the track, not the
     * field itself.
     */
    public void playAt(int pos) {
        try {
            currentMusic = playlist.get(pos);
            getPlayer().play(this, currentMusic.url);
            broadcastMusic(currentMusic.clone());
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            getPlayer().stop();
        }
    }

    /**
     * All three broadcast methods synchronize on the service because a RemoteCallbackList
     * broadcast cannot be nested. A RemoteException from one client is caught per item so the
     * others still get the event. finishBroadcast sits in finally so the broadcast is closed even
     * if the loop throws.
     */
    public final synchronized void broadcastState(String state) {
        try {
            final int N = callbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    callbacks.getBroadcastItem(i).onStateChanged(state);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (callbacks != null) {
                callbacks.finishBroadcast();
            }
        }
    }

    /**
     * Same pattern as broadcastState, delivering onMusicChanged with the track playAt just
     * started.
     */
    public final synchronized void broadcastMusic(Music music) {
        try {
            final int N = callbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    callbacks.getBroadcastItem(i).onMusicChanged(music);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (callbacks != null) {
                callbacks.finishBroadcast();
            }
        }
    }


    /**
     * Same pattern, sent by progressRunnable with the player's current position and duration while
     * it is playing.
     */
    public final synchronized void broadcastProgressValues(int position, int duration) {
        try {
            final int N = callbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    callbacks.getBroadcastItem(i).onProgress(position, duration);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (callbacks != null) {
                callbacks.finishBroadcast();
            }
        }
    }

}
