/*
 * Carries out the actions in one track's menu: play, add to a playlist, download and delete. It
 * keeps the row's MusicItemListener, which gives it the activity and the shared items list. Adding
 * and deleting are handed to AddToCollectListener and DeleteConfirmListener, which read music and
 * listener back from this object.
 */
package com.free.musicfm.music.player;

import app.music.core.common.lib.dialog.ConfirmDialog;
import app.music.core.common.lib.dialog.MusicActionDialog;
import app.dialog.PlaylistDialog;
import app.music.util.DownloadHelper;
import app.music.util.IntentUtil;

import com.android.process.player.Music;
import com.free.musicfm.music.player.base.App;

/** <列表项菜单监听> */
public class MusicItemMenuListener implements MusicActionDialog.MusicActionListener {
    public final MusicItemListener listener;
    public final Music music;

    public MusicItemMenuListener(MusicItemListener listener, Music music) {
        this.listener = listener;
        this.music = music;
    }

    @Override
    public void onPlayMusic() {
        // Queues the list and plays this track, then opens the player with the application context.
        listener.addListAndPlay(listener.items.indexOf(music), music);
        IntentUtil.launch(App.getInstance());
    }

    @Override
    public void onAddToPlaylist() {
        PlaylistDialog pickerDialog = new PlaylistDialog(listener.activity);
        pickerDialog.setListener(new AddToCollectListener(this));
        pickerDialog.show();
    }

    @Override
    public void onDownload() {
        try {
            if (!music.url.toLowerCase().startsWith("http")) {
                return;
            }
            DownloadHelper.downloadMusic(listener.activity, music);
            listener.activity.showToast(R.string.add_download);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDelete() {
        ConfirmDialog confirmDialog = new ConfirmDialog(listener.activity);
        // music.title fills the confirm text. The delete itself runs in DeleteConfirmListener.
        confirmDialog.setMessage(String.format(listener.activity.getString(R.string.confirm_delete_music), music.title));
        confirmDialog.setCallback(new DeleteConfirmListener(this));
        confirmDialog.show();
    }
}
