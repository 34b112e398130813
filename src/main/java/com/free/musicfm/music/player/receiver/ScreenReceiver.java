/*
 * Opens the lock-screen activity when the screen turns off, but only if the "key_lock_screen"
 * preference is on and the player manager has a current track.
 */
package com.free.musicfm.music.player.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.music.player.PlayerManager;
import app.music.util.SharedPrefs;

import com.free.musicfm.music.player.LockActivity;

public class ScreenReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            if ((action.equals(Intent.ACTION_SCREEN_OFF) | action.equals(Intent.ACTION_USER_PRESENT) | action.equals(Intent
                    .ACTION_POWER_CONNECTED)) && SharedPrefs.getBoolean(context, "key_lock_screen", false) && PlayerManager.getInstance
                    ().getCurrentMusic() != null) {
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's
                // context, and SINGLE_TOP reuses the lock activity if it is already on top.
                context.startActivity(new Intent(context, LockActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                        .FLAG_ACTIVITY_SINGLE_TOP));
            }
        }
    }
}
