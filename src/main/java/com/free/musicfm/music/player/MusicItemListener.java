/*
 * Reacts to taps on a row of the recent list. playMusic queues the whole items list and plays the
 * tapped position. onItemClick opens the action menu for that one track. items is the list the
 * adapter shows, so adapter positions index straight into it.
 */
package com.free.musicfm.music.player;

import android.view.WindowManager;

import app.player.adapter.MusicMenuListener;
import app.music.core.common.lib.dialog.MusicActionDialog;
import app.music.player.PlayerManager;

import com.android.process.player.Music;

import java.util.ArrayList;

/** <列表项点击监听> */
public class MusicItemListener implements MusicMenuListener {
    public final PlayerMusicActivity activity;
    public final ArrayList items;

    public MusicItemListener(PlayerMusicActivity activity, ArrayList items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void playMusic(int position, Music item) {
        addListAndPlay(position, item);
    }

    @Override
    public void onItemClick(int position, Music music) {
        try {
            MusicActionDialog actionDialog = new MusicActionDialog(activity);
            actionDialog.setListener(new MusicItemMenuListener(this, music));
            actionDialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    public void addListAndPlay(int position, Music music) {
        // The queue must be replaced before playAt, so that position refers to this list and not
        // the previous queue.
        PlayerManager.getInstance().setPlaylist(items, false);
        PlayerManager.getInstance().playAt(position);
    }
}
