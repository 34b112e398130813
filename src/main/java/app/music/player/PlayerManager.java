/*
 * Wraps a remote player interface so the rest of the app can control playback and read player
 * state through one shared instance. bind stores the interface and registers mStateCallback with
 * it. The callback then forwards each music, progress and state change to the event bus, and sends
 * music and state changes to the notification as well. Every control and query call runs only
 * while remoteService is non-null and bound is true; otherwise it does nothing or returns a
 * fallback value. unbind removes the callback and clears the shared instance, so the next
 * getInstance builds a new manager.
 */
package app.music.player;

import android.os.RemoteException;

import app.music.util.event.EventBusHelper;
import app.notification.MusicNotification;

import com.android.process.player.IPlayer;
import com.android.process.player.IPlayerStateCallback;
import com.android.process.player.Music;
import com.free.musicfm.music.player.base.App;

import java.util.List;

public final class PlayerManager {

    /**
     * Set by bind and cleared by unbind. Together with a non-null remoteService, it gates every
     * remote call below.
     */
    public boolean bound = false;
    public IPlayer remoteService = null;
    /**
     * Receives updates from the player side. It is registered in bind and removed in unbind, which
     * then sets this field to null.
     */
    public IPlayerStateCallback.Stub mStateCallback = new IPlayerStateCallback.Stub() {
        @Override
        public void onMusicChanged(Music music) throws RemoteException {
            EventBusHelper.getInstance().postMusicChanged(music);
            // The notification is updated alongside the bus post so that it shows the new track.
            MusicNotification.getInstance().updateMusic(App.getContext(), music);
        }

        @Override
        public void onProgress(int progress, int duration) throws RemoteException {
            EventBusHelper.getInstance().postProgress(duration, progress);
        }

        @Override
        public void onStateChanged(String state) throws RemoteException {
            EventBusHelper.getInstance().postStateChanged(state);
            // The notification is refreshed on every state change so that it reflects the new
            // state.
            MusicNotification.getInstance().refresh(App.getContext());
        }

    };
    public static PlayerManager instance = null;

    /**
     * Lazily creates the shared manager. The second null check inside the lock stops a thread that
     * waited on the lock from creating another instance.
     */
    public static PlayerManager getInstance() {
        if(instance == null) {
            synchronized (PlayerManager.class) {
                if(instance == null) {
                    instance = new PlayerManager();
                }
            }
        }
        return instance;
    }

    /**
     * The interface is stored and the callback registered whenever musicPlayer is non-null, even
     * if isBound is false. A RemoteException from registration is only printed, and bound keeps
     * the value passed in.
     */
    public void bind(IPlayer musicPlayer, boolean isBound) {
        this.remoteService = musicPlayer;
        this.bound = isBound;
        if (null != remoteService) {
            try {
                remoteService.addCallback(mStateCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when not bound or when the remote call fails, so callers must handle a null
     * list.
     */
    public List<Music> getPlaylist() {
        if(null != this.remoteService && bound) {
            try {
                return this.remoteService.getPlaylist();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns the "_music_stopped_" marker when unbound or the remote call fails, so callers get a
     * non-null state to compare against.
     */
    public String getPlayState() {
        if(null != this.remoteService && bound) {
            try {
                return this.remoteService.getPlayState();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return "_music_stopped_";
    }

    /**
     * Returns null when not bound or when the remote call throws.
     */
    public Music getCurrentMusic() {
        Music current = null;
        if(null != this.remoteService && bound) {
            try {
                current = remoteService.getCurrentMusic();
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return current;
    }

    public boolean isBound() {
        return this.bound;
    }

    /**
     * Catches any Exception, not only RemoteException, so any failure reads as not playing.
     */
    public boolean isPlaying() {
        boolean playing = false;
        try {
            if(null != remoteService && bound) {
                playing = remoteService.isPlaying();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return playing;
    }

    /**
     * Does nothing when not bound. A remote failure is printed and swallowed, as in the other
     * control calls below.
     */
    public void pause() {
        try {
            if(null != this.remoteService && bound) {
                this.remoteService.pause();
            }
        } catch(RemoteException ex) {
            ex.printStackTrace();
        }
    }

    public void play() {
        try {
            if(null != this.remoteService && bound) {
                this.remoteService.play();
            }
        } catch(RemoteException ex) {
            ex.printStackTrace();
        }
    }

    public void playNext() {
        try {
            if(null != this.remoteService && bound) {
                this.remoteService.next();
            }
        } catch(RemoteException ex) {
            ex.printStackTrace();
        }
    }

    public void playPrevious() {
        try {
            if(null != this.remoteService && bound) {
                this.remoteService.previous();
            }
        } catch(RemoteException ex) {
            ex.printStackTrace();
        }
    }

    public void stop() {
        try {
            if(null != this.remoteService && bound) {
                this.remoteService.stop();
            }
        } catch(RemoteException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The index goes to the remote playAt unchanged. A NullPointerException raised during the call
     * is swallowed as well.
     */
    public void playAt(int index) {
        try {
            if(null != this.remoteService && bound) {
                this.remoteService.playAt(index);
            }
        } catch(RemoteException ex) {
            ex.printStackTrace();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The callback is removed from the remote side before the field is nulled, because
     * removeCallback must receive the same stub that addCallback got.
     */
    public void unbind() {
        if (null != remoteService) {
            try {
                remoteService.removeCallback(mStateCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        this.remoteService = null;
        this.bound = false;
        this.mStateCallback = null;
        // Clearing the static reference means the next getInstance returns a fresh manager with a
        // new callback stub.
        instance = null;
    }

    /**
     * The mode is handed to the remote setPlayMode call unchanged.
     */
    public void setPlayMode(String mode) {
        try {
            if(null != this.remoteService && bound) {
                this.remoteService.setPlayMode(mode);
            }
        } catch(RemoteException ex) {
            ex.printStackTrace();
        }
    }

    public void setPlaylist(List<Music> playlist, boolean push) {
        try {
            if(null != this.remoteService && bound) {
                this.remoteService.setPlaylist(playlist, push);
            }
        } catch(RemoteException ex) {
            ex.printStackTrace();
        }
    }

    public void seekTo(int msec) {
        try {
            if (null != this.remoteService && bound) {
                this.remoteService.seekTo(msec);
            }
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
    }

}
