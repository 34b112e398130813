/*
 * Long-running service that keeps the app in the foreground and binds to PlayService over its
 * IPlayer interface, handing the remote player to the shared PlayerManager. onCreate also hooks up
 * headset media buttons, the notification control broadcasts, screen and power broadcasts and
 * download status events, and onDestroy undoes them. When the connection is made, the saved play
 * mode is pushed to the remote player. Completed downloads are written to the offline database and
 * announced on DownloadEventBus.
 */
package com.free.musicfm.music.player.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import app.data.OfflineDatabase;
import app.music.player.PlayerManager;
import app.music.util.LogUtil;
import app.music.util.SharedPrefs;
import app.music.util.event.DownloadEventBus;

import com.android.process.player.IPlayer;
import com.android.process.player.PlayService;
import com.free.musicfm.music.player.MainActivity;
import com.free.musicfm.music.player.R;
import com.free.musicfm.music.player.notification.MusicNotificationReceiver;
import com.free.musicfm.music.player.receiver.ScreenReceiver;
import com.free.musicfm.music.player.utils.headset.HeadSet;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;

public class BindService extends Service {

    /**
     * Set when the play service connects; null before that and after a disconnect or onDestroy.
     */
    public IPlayer player = null;
    /**
     * Created with the service so that the same instances can be unregistered in onDestroy.
     */
    public MusicNotificationReceiver notificationReceiver = new MusicNotificationReceiver();
    public ScreenReceiver screenReceiver = new ScreenReceiver();

    @Override
    public IBinder onBind(Intent intent) {
        // Returns no binder, so the service is only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service after killing it, and onCreate then
        // redoes all registrations.
        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // From API 26 a notification needs a channel, so the channel is created first. It is the
        // same channel and notification id 2 that TrackService uses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "musicfm_channel_02";
            String channelName = "musicfm";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);

            Intent intent = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 1 with FLAG_UPDATE_CURRENT reuses any existing matching PendingIntent
            // and replaces its extras.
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
            // Before API 26 no channel is needed; a failure here leaves the service running
            // without foreground status. Below JELLY_BEAN the service is not made foreground at
            // all.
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

        // Skipped when PlayerManager is already bound; otherwise the rest of the setup goes on
        // while the connection completes asynchronously.
        bindPlayService();

        // Headset events are ignored unless the "key_head_set" preference is true.
        registerHeadSetListener();

        // register download listener
        FileDownloader.registerDownloadStatusListener(downloadListener);

        // Pairs with the unregisterReceiver calls in onDestroy.
        registerPlayStateReceiver();

        // Screen on and off broadcasts reach only receivers registered in code, which is why this
        // is not declared statically.
        registerScreenReceiver();
    }

    @Override
    public void onDestroy() {
        LogUtil.logError("---Bride Service onDestroy");

        // unbindService throws when no binding exists; that is caught so the PlayerManager unbind
        // and the unregistrations below still run.
        try {
            unbindService(playConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PlayerManager.getInstance().unbind();
        player = null;

        // unregister for HeadSet
        unregisterHeadSetListener();

        //  unregister download listener
        FileDownloader.unregisterDownloadStatusListener(downloadListener);

        // The receivers are unregistered after super.onDestroy; each was registered in onCreate.
        super.onDestroy();

        playConnection = null;

        unregisterReceiver(notificationReceiver);

        unregisterReceiver(screenReceiver);

    }

    public ServiceConnection playConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the binder in an IPlayer proxy and passes it to PlayerManager before the play
            // mode is sent.
            player = IPlayer.Stub.asInterface(service);
            PlayerManager.getInstance().bind(player, true);

            // pass the saved play mode to the player
            String mode = SharedPrefs.getString(BindService.this, "_key_play_mode_", "_play_mode_cycle_");
            try {
                // The saved play-mode string, "_play_mode_cycle_" by default, is sent through
                // setPlayMode. A failed remote call is only logged and the binding stays.
                player.setPlayMode(mode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Runs when the play service's process dies. With BIND_AUTO_CREATE the binding
            // remains, so onServiceConnected runs again once the service restarts and sends the
            // play mode again.
            PlayerManager.getInstance().unbind();
            player = null;
        }
    };

    public final void bindPlayService() {
        // Stops a second binding while PlayerManager still holds a player.
        if (PlayerManager.getInstance().isBound()) {
            System.out.println("return bind");
            return;
        }
        Intent intent = new Intent(this, PlayService.class);
        bindService(intent, playConnection, Context.BIND_AUTO_CREATE);
    }

    public final void registerHeadSetListener() {
        try {
            // Unregistering first keeps repeated calls from registering the media button twice.
            HeadSet.getInstance().unregisterMediaButton(this);
            HeadSet.getInstance().setCallback(headSetListener);
            HeadSet.getInstance().registerMediaButton(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 耳机的中控按钮管理
     */
    public HeadSet.HeadSetCallback headSetListener = new HeadSet.HeadSetCallback() {

        // Playing pauses, paused resumes and stopped starts the next track; any other state does
        // nothing. Errors are printed and the click is dropped.
        @Override
        public void onSingleClick() {
            try {
                boolean isPlayOnKeyDown = SharedPrefs.getBoolean(BindService.this,
                        "key_head_set", false);
                if (isPlayOnKeyDown) {
                    String playState = PlayerManager.getInstance().getPlayState();
                    if (playState.equals("_music_playing_")) {
                        PlayerManager.getInstance().pause();
                    } else if (playState.equals("_music_paused_")) {
                        PlayerManager.getInstance().play();
                    } else if (playState.equals("_music_stopped_")) {
                        PlayerManager.getInstance().playNext();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTripleClick() {
            try {
                boolean isPlayOnKeyDown = SharedPrefs.getBoolean(BindService.this,
                        "key_head_set", false);
                if (isPlayOnKeyDown) {
                    PlayerManager.getInstance().playPrevious();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDoubleClick() {
            try {
                boolean isPlayOnKeyDown = SharedPrefs.getBoolean(BindService.this,
                        "key_head_set", false);
                if (isPlayOnKeyDown) {
                    PlayerManager.getInstance().playNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public final void unregisterHeadSetListener() {
        try {
            // Only a NullPointerException is caught here; other failures propagate into onDestroy.
            HeadSet.getInstance().unregisterMediaButton(this);
            HeadSet.getInstance().clearCallback();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public OnFileDownloadStatusListener downloadListener = new OnFileDownloadStatusListener() {
        @Override
        public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {

        }

        @Override
        public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {

        }

        @Override
        public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {

        }

        @Override
        public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
            // Progress is announced with no payload, so listeners must read the state themselves.
            DownloadEventBus.getInstance().onProgress();
        }

        @Override
        public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {

        }

        @Override
        public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
            // Both rows are found by the remote URL; the url column then points at the local file.
            // Listeners are told only after both have run.
            OfflineDatabase.getInstance().updateDownloadState(BindService.this, "1", downloadFileInfo.getUrl());
            OfflineDatabase.getInstance().updateDownloadUrl(BindService.this, downloadFileInfo.getFilePath(), downloadFileInfo.getUrl());
            DownloadEventBus.getInstance().onComplete();
        }

        @Override
        public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason) {

        }
    };

    public final void registerPlayStateReceiver() {
        IntentFilter filter = new IntentFilter();
        // These three actions are the ones MusicNotificationReceiver handles.
        filter.addAction("com.android.musicfm.process.player.state");
        filter.addAction("com.android.musicfm.process.player.next");
        filter.addAction("com.android.musicfm.process.player.cancel");
        registerReceiver(notificationReceiver, filter);
    }

    public final void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        registerReceiver(screenReceiver, filter);
    }

}
