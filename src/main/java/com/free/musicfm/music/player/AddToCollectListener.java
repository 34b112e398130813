/*
 * Handles the choices in the playlist picker opened from a track's row menu, and saves
 * menuListener.music through OfflineDatabase. Picking an existing list or the default list stores
 * the track there and logs an event. Choosing to create a new list opens a name dialog whose
 * result goes to CollectNameListener, which creates an empty list; the track is not added to it.
 */
package com.free.musicfm.music.player;

import app.data.OfflineDatabase;
import app.dialog.NameInputDialog;
import app.dialog.PlaylistDialog;
import app.model.Slide;
import app.util.event.EventTracker;

import com.free.musicfm.music.player.base.App;

public class AddToCollectListener implements PlaylistDialog.PlaylistPickerListener {
    public final MusicItemMenuListener menuListener;

    public AddToCollectListener(MusicItemMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onCreateNew() {
        NameInputDialog inputDialog = new NameInputDialog(menuListener.listener.activity);
        inputDialog.setListener(new CollectNameListener(this));
        inputDialog.show();
    }

    @Override
    public void onAddToDefault() {
        // Uses the same key as PlayerActivity's default list. The default list fires
        // trackAddToDefault, while a named playlist fires trackAddToPlaylist with its id.
        OfflineDatabase.getInstance().addCollectMusic(App.getInstance(), "0000000000000000", menuListener.music);
        EventTracker.getInstance().trackAddToDefault();
    }

    @Override
    public void onPick(Slide playlist) {
        // The list's own id is used both as the storage key and in the logged event.
        OfflineDatabase.getInstance().addCollectMusic(App.getInstance(), playlist.id, menuListener.music);
        EventTracker.getInstance().trackAddToPlaylist(playlist.id);
    }
}
