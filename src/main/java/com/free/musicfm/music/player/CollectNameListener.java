/*
 * Receives the name typed for a new playlist, creates that playlist through OfflineDatabase and
 * logs the creation. An empty name shows a toast and returns before anything is stored.
 */
package com.free.musicfm.music.player;

import app.data.OfflineDatabase;
import app.dialog.NameInputDialog;
import app.music.util.IntentUtil;
import app.util.event.EventTracker;

import com.free.musicfm.music.player.base.App;

public class CollectNameListener implements NameInputDialog.TextInputListener {
    public final AddToCollectListener addListener;

    public CollectNameListener(AddToCollectListener addListener) {
        this.addListener = addListener;
    }

    @Override
    public void onTextInput(String text) {
        if (IntentUtil.isEmpty(text)) {
            // The toast reaches the list screen by going from addListener to menuListener, then
            // listener, then activity.
            addListener.menuListener.listener.activity.showToast(R.string.no_empty);
            return;
        }
        OfflineDatabase.getInstance().addCollectMenu(App.getInstance(), text);
        EventTracker.getInstance().trackNewPlaylist();
    }
}
