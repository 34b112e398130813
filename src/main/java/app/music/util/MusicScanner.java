/*
 * Reads audio entries from the device media store, sorted by title, into Music objects. Each track
 * gets its album's cover path from a second query. Tracks of one minute or less are skipped, and a
 * missing title or artist is replaced with a localized placeholder. Any exception stops the scan
 * and returns what was collected so far, and both cursors are closed in finally blocks.
 */
package app.music.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.process.player.Music;
import com.free.musicfm.music.player.R;

import java.io.File;
import java.util.ArrayList;

public final class MusicScanner {

    public static ArrayList<Music> scanMusic(Context context) {
        Cursor cursor = null;
        ContentResolver resolver;
        ArrayList<Music> items = new ArrayList<>();
        try {
            resolver = context.getContentResolver();
            cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null,
                    null, MediaStore.Audio.Media.TITLE);
            // ContentResolver.query may return null. The resulting NullPointerException is caught
            // below and yields an empty list.
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Music item = new Music();
                    item.id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)); //music id
                    item.title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)); //music title
                    item.album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM)); //album
                    item.artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)); //artist
                    item.url = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)); //url path
                    int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)); //music duration
                    int albumId = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)); //music album id
                    // This album query runs for every row before the duration filter, so skipped
                    // tracks also cost a lookup.
                    item.cover = getAlbumArt(resolver, albumId); //find uri cover image
                    // Durations are in milliseconds: a 45,000 ms clip is skipped, while a 61,000
                    // ms track is kept.
                    if (duration > (1000 * 60)) {
                        if(new File(item.url).exists()) {
                            // Placeholders are applied only when the file at item.url exists, but
                            // the item is added either way.
                            if (item.title.equals("<unknown>") || item.title.equals("")) {
                                item.title = context.getString(R.string.unknown);
                            }
                            if ("<unknown>".equals(item.artist) || "".equals(item.artist)) {
                                item.artist = context.getString(R.string.unknown);
                            }
                        }
                        items.add(item);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception ex) {
            // Rows read before the failure stay in items and are still returned.
            LogUtil.logError("read SD Card music failed e=" + ex.getMessage());
        } finally {
            if(null != cursor) {
                cursor.close();
            }
        }
        return items;
    }

    public static String getAlbumArt(ContentResolver contentResolver, int albumId) {
        String albumArt = "";
        Cursor cursor = null;
        try {
            final int albumArtId = 0;
            // Builds the single-album URI by appending the path separator and the album id to the
            // albums content URI.
            Uri uri = Uri.parse(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI.toString() + File.separator + albumId);
            String[] projection = new String[]{MediaStore.Audio.Albums.ALBUM_ART};
            cursor = contentResolver.query(uri, projection, null, null, null);
            // Index 0 is the only projected column, ALBUM_ART. When there is no row, the empty
            // string is returned.
            if (cursor.moveToNext()) {
                albumArt = cursor.getString(albumArtId);
            }
        } catch (Exception ex) {
            LogUtil.logError(albumId + " has no cover e=" + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return albumArt;
    }
}
