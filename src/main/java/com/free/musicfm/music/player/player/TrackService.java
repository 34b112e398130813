/*
 * Foreground service that rolls over two daily counters. When the date-changed broadcast arrives,
 * it reads the download and playlist counts from SharedPrefs, resets each to 0 and reports the old
 * count as part of an event name to both Firebase Analytics and EventTracker. It uses the same
 * notification channel and id 2 as BindService. The receiver is registered in onCreate and removed
 * in onDestroy, so the rollover happens only while the service exists.
 */
package com.free.musicfm.music.player.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import app.analytics.EventTracker;
import app.music.util.SharedPrefs;

import com.free.musicfm.music.player.MainActivity;
import com.free.musicfm.music.player.R;
import com.google.firebase.analytics.FirebaseAnalytics;

public class TrackService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; it only runs as a started service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // foreground service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists, for example one made by BindService,
            // leaves the channel in place.
            String channelId = "musicfm_channel_02";
            String channelName = "musicfm";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);

            Intent intent = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pending = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification = new Notification.Builder(this, channelId)
                    .setSmallIcon(R.drawable.ic_small_icon)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.app_subtxt))
                    .setContentIntent(pending)
                    .setAutoCancel(false)
                    .setOngoing(false)
                    .build();

            startForeground(2, notification);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Before API 26 a failure is printed and the service stays in the background. Below
            // JELLY_BEAN no foreground notification is posted.
            try {
                Intent intent = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pending = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                Notification notification = new Notification.Builder(this)
                        .setSmallIcon(R.drawable.ic_small_icon)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(getString(R.string.app_subtxt))
                        .setContentIntent(pending)
                        .setAutoCancel(false)
                        .setOngoing(false)
                        .build();

                startForeground(2, notification);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // register date-changed receiver
        IntentFilter filter = new IntentFilter();
        // ACTION_DATE_CHANGED is sent when the date changes. A day that passes while this service
        // is not running gets no rollover.
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        registerReceiver(dateChangedReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // unregister date-changed receiver
        unregisterReceiver(dateChangedReceiver);
        // Pairs with the registration in onCreate; unregisterReceiver throws for a receiver that
        // is not registered.
        super.onDestroy();
    }

    public BroadcastReceiver dateChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter holds only this action, so this check passes for every delivered
            // broadcast.
            if (intent.getAction().equals(Intent.ACTION_DATE_CHANGED)) {

                // The counter is reset before it is reported. For example, a stored 7 becomes 0
                // and logs "download 7". A missing key reads as 0, so "download 0" is still
                // logged.
                int _down = SharedPrefs.getInt(context, "_key_download_", 0);
                SharedPrefs.putValue(context, "_key_download_", 0);
                FirebaseAnalytics.getInstance(context).logEvent("download " + _down, null);
                EventTracker.sendEvent(context, "download " + _down);

                // The playlist counter goes through the same read, reset and report steps. Since
                // the count is part of the event name, each different count shows up as its own
                // event.
                int _playlist = SharedPrefs.getInt(context, "_key_playlist_", 0);
                SharedPrefs.putValue(context, "_key_playlist_", 0);
                FirebaseAnalytics.getInstance(context).logEvent("playlist " + _playlist, null);
                EventTracker.sendEvent(context, "playlist " + _playlist);
            }
        }
    };
}
