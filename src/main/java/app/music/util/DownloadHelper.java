/*
 * Starts a music download and records it in the offline database. A stored counter limits how many
 * downloads happen before the reward screen opens instead. It also counts playlist additions in a
 * separate counter.
 */
package app.music.util;

import android.app.Activity;
import android.content.Intent;

import app.data.OfflineDatabase;

import com.android.process.player.Music;
import com.free.musicfm.music.player.RewardActivity;
import com.free.musicfm.music.player.base.App;

import org.wlf.filedownloader.FileDownloader;

public class DownloadHelper {

    public static void downloadMusic(Activity activity, Music music) {
        try {
            boolean isDownloaded = OfflineDatabase.getInstance().isDownloaded(App.getContext(), music.id);
            // Already downloaded tracks return here and leave the counter unchanged.
            if (isDownloaded) { return; }

            int downCount = SharedPrefs.getInt(App.getContext(), "_key_download_", 0);
            int downLimit = SharedPrefs.getInt(activity, "_key_downloaded_", 20); //default 20
            // With the default limit of 20, a count of 19 still downloads and becomes 20; the next
            // call opens RewardActivity instead.
            if (downCount < downLimit) {
                FileDownloader.start(music.url);
                OfflineDatabase.getInstance().addDownload(App.getContext(), music);
                downCount ++;
                SharedPrefs.putValue(App.getContext(), "_key_download_", downCount);
            } else {
                //show Rewarded Video
                Intent intent = new Intent(activity, RewardActivity.class);
                activity.startActivity(intent);
            }

        } catch (NullPointerException e) {
        }
    }

    public static void incrementPlaylistCount() {
        try {
            int addCount = SharedPrefs.getInt(App.getContext(), "_key_playlist_", 0);
            addCount ++;
            SharedPrefs.putValue(App.getContext(), "_key_playlist_", addCount);
        } catch (NullPointerException e) {
        }
    }

}
