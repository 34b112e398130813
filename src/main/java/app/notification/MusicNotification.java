/*
 * Keeps one ongoing notification that shows the current track with play/pause, next and close
 * buttons, each of which sends a broadcast. updateMusic stores the track and refresh keeps the
 * current one; both post a new notification through showNotification when none exists, and
 * otherwise rewrite the existing custom view in updateContentView. Cover art loads asynchronously
 * through Glide and is applied only if its track is still current. cancel clears the notification
 * field, so the next update builds it again.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.music.player.PlayerManager;
import app.music.util.IntentUtil;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import com.android.process.player.Music;
import com.free.musicfm.music.player.MainActivity;
import com.free.musicfm.music.player.R;

public class MusicNotification {

    public static MusicNotification instance = null;
    /**
     * Null until showNotification runs and again after cancel; updateMusic and refresh use it to
     * choose between building and updating.
     */
    public Notification notification = null;
    /**
     * notify and cancel share this id, so each post replaces the previous notification instead of
     * adding another.
     */
    public int notificationId = 1;
    public NotificationManager manager = null;
    /**
     * createChannel registers this id and createBuilder posts to it.
     */
    public String channelId = "musicfm_channel_02";
    public String channelName = "musicfm";
    /**
     * The track shown; set by updateMusic and compared by the cover loader to drop covers that
     * arrive for an earlier track.
     */
    public Music currentMusic = null;

    public final void createChannel(Context context)
    {
        // Low importance, so the notification appears without sound; creating a channel whose id
        // already exists does not add a duplicate.
        NotificationChannel noticeChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);

        NotificationManager manager = getManager(context);
        manager.createNotificationChannel(noticeChannel);
    }

    public final NotificationManager getManager(Context context)
    {
        if(manager==null) manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return manager;
    }

    /**
     * Requires notification to be built and currentMusic set; a failure such as a null track is
     * printed and leaves the notification without its custom layout, though showNotification still
     * posts it.
     */
    public final void fillRemoteViews(Context context) throws NullPointerException {
        try{
            RemoteViews mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_notification);

            // Tapping the button sends this broadcast action; request codes 2 to 4 keep these
            // pending intents apart from each other and from the content intent, which uses 1.
            PendingIntent playStatus = PendingIntent.getBroadcast(context, 2, new Intent("com.android.musicfm.process.player.state"), PendingIntent.FLAG_UPDATE_CURRENT);
            mRemoteViews.setOnClickPendingIntent(R.id.playStatus, playStatus);

            PendingIntent next = PendingIntent.getBroadcast(context, 3, new Intent("com.android.musicfm.process.player.next"), PendingIntent.FLAG_UPDATE_CURRENT);
            mRemoteViews.setOnClickPendingIntent(R.id.playNext, next);

            PendingIntent cancel = PendingIntent.getBroadcast(context, 4, new Intent("com.android.musicfm.process.player.cancel"), PendingIntent.FLAG_UPDATE_CURRENT);
            mRemoteViews.setOnClickPendingIntent(R.id.cancel, cancel);
            mRemoteViews.setTextViewText(R.id.title,currentMusic.title);
            mRemoteViews.setTextViewText(R.id.singer,currentMusic.artist);
            // Shows a placeholder until loadCover delivers the real image.
            mRemoteViews.setImageViewResource(R.id.cover,R.mipmap.ic_place);
            // The play/pause icon depends only on the suffix of the play state.
            int resid = PlayerManager.getInstance().getPlayState().endsWith("_music_playing_") ?R.mipmap.ic_notification_playing: R.mipmap.ic_notification_paused;
            mRemoteViews.setImageViewResource(R.id.playStatus,resid);
            loadCover(context,currentMusic.cover,currentMusic.id,mRemoteViews);
            notification.contentView = mRemoteViews;

        }catch (RuntimeException e) {
            e.printStackTrace();
            return;
        }catch (Exception e){
            e.printStackTrace();
            return;
        }
    }

    public final void showNotification(Context context) throws NullPointerException {

        // Tapping the notification body reopens MainActivity, reusing an existing instance at the
        // top of the task rather than stacking a new one.
        Intent mIntent = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Android 8 (API 26) and later need a channel before posting; older versions use the
        // compat builder without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(context);
            Notification.Builder builder = createBuilder(context,contentIntent);
            notification = builder.build();
            fillRemoteViews(context);
            getManager(context).notify(notificationId, notification);
        } else {
            NotificationCompat.Builder builder = newCompatBuilder(context,contentIntent);
            notification = builder.build();
            fillRemoteViews(context);
            getManager(context).notify(notificationId, notification);
        }
    }

    /**
     * Redraws with the stored track, picking up a changed play state icon; any
     * NullPointerException thrown here is printed and ignored.
     */
    public void refresh(Context context){
        try {
            if (notification == null) {
                showNotification(context);
                return;
            }
            updateContentView(context);
        }catch (NullPointerException e){
            e.printStackTrace();
            return;
        }
    }

    public final void updateContentView(Context context){
        try {
            // Edits the same RemoteViews that fillRemoteViews attached, then posts the
            // notification again so the change shows.
            RemoteViews  remoteViews = notification.contentView;
            remoteViews.setTextViewText(R.id.title,currentMusic.title);
            remoteViews.setTextViewText(R.id.singer,currentMusic.artist);
            remoteViews.setImageViewResource(R.id.cover,R.mipmap.ic_place);
            // Same play state rule as in fillRemoteViews.
            int resid = PlayerManager.getInstance().getPlayState().endsWith("_music_playing_")?R.mipmap.ic_notification_playing:R.mipmap.ic_notification_paused;
            remoteViews.setImageViewResource(R.id.playStatus,resid);
            loadCover(context, currentMusic.cover, currentMusic.id, remoteViews);
            getManager(context).notify(notificationId, notification);
        }catch (OutOfMemoryError e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static MusicNotification getInstance()
    {
        if(instance==null)
        {
            synchronized (MusicNotification.class)
            {
                instance = new MusicNotification();
            }
        }
        return instance;
    }

    /**
     * Builder for versions before Android 8, which have no channels; setOngoing keeps the
     * notification from being swiped away, and setAutoCancel(false) keeps it after a tap.
     */
    public final NotificationCompat.Builder newCompatBuilder(Context context, PendingIntent mPendingIntent)
    {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_small_icon);
        builder.setContentIntent(mPendingIntent);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(false);
        builder.setOngoing(true);
        return builder;
    }

    /**
     * Same settings as newCompatBuilder, but bound to channelId for Android 8 and later.
     */
    public final Notification.Builder createBuilder(Context context,PendingIntent mPendingIntent)
    {
        return new Notification.Builder(context,channelId).setSmallIcon(R.drawable.ic_small_icon)
                .setContentIntent(mPendingIntent).setWhen(System.currentTimeMillis()).setAutoCancel(false).setOngoing(true);
    }

    /**
     * Stores the track first so both paths below draw it.
     */
    public void updateMusic(Context context,Music music)
    {
        currentMusic = music;
        try {
            if (notification == null) {
                showNotification(context);
                return;
            }
            updateContentView(context);
        }catch (NullPointerException e){
            e.printStackTrace();
            return;
        }
    }

    public final void loadCover(final Context context, String url, final String musicId,final RemoteViews views){
        try{
            // With no URL, the placeholder cover stays.
            if(IntentUtil.isEmpty(url)) return;
            BitmapTypeRequest<String> builder=Glide.with(context).load(url).asBitmap();
            builder.override(144,144);
            builder.into(new SimpleTarget<Bitmap>()
            {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                    try {
                        // A cover that arrives after the track changed or after cancel is dropped,
                        // so a slow load cannot overwrite the newer track's art or bring back a
                        // cancelled notification.
                        if(musicId.equals(currentMusic.id)&&notification!=null) {
                            views.setImageViewBitmap(R.id.cover, bitmap);
                            getManager(context).notify(notificationId, notification);
                        }
                    }catch (NullPointerException e){
                        e.printStackTrace();
                    }catch (OutOfMemoryError e){
                        e.printStackTrace();
                    }catch (RuntimeException e){
                        e.printStackTrace();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Looks up the manager afresh; clearing notification makes the next updateMusic or refresh
     * rebuild it through showNotification.
     */
    public void cancel(Context context)
    {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notificationId);
        notification = null;
    }
}
