/*
 * Deletes the menu's track once the user accepts the confirm dialog. Cancelling leaves everything
 * as it was.
 */
package com.free.musicfm.music.player;

import app.data.OfflineDatabase;
import app.music.core.common.lib.dialog.ConfirmDialog;

import com.free.musicfm.music.player.base.App;

public class DeleteConfirmListener implements ConfirmDialog.DialogCallback {
    public final MusicItemMenuListener menuListener;

    public DeleteConfirmListener(MusicItemMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onConfirm() {
        // The database goes first, then the shared items list, then the adapter. items is the same
        // ArrayList that MusicItemListener plays from, so later play positions shift with the
        // removal.
        OfflineDatabase.getInstance().deletePlayerMenu(App.getInstance(), menuListener.music.id);
        menuListener.listener.items.remove(menuListener.music);
        menuListener.listener.activity.adapter.setItems(menuListener.listener.items);
    }

    @Override
    public void onCancel() {
    }
}
