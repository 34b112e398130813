/*
 * Handles the notification's control broadcasts: the state action toggles play and pause, next
 * skips ahead, and cancel stops playback and removes the notification. BindService registers it
 * for these three actions.
 */
package com.free.musicfm.music.player.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.music.player.PlayerManager;
import app.notification.MusicNotification;

import com.free.musicfm.music.player.base.App;

public class MusicNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            if (action.equals("com.android.musicfm.process.player.state")) {
                // Any state other than "_music_playing_", such as paused or stopped, leads to
                // play().
                if (PlayerManager.getInstance().getPlayState().equals("_music_playing_")) {
                    PlayerManager.getInstance().pause();
                } else {
                    PlayerManager.getInstance().play();
                }
            } else if (action.equals("com.android.musicfm.process.player.next")) {
                PlayerManager.getInstance().playNext();
            } else if (action.equals("com.android.musicfm.process.player.cancel")) {
                PlayerManager.getInstance().stop();
                MusicNotification.getInstance().cancel(App.getInstance());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
