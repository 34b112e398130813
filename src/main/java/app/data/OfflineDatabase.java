/*
 * Keeps the app's offline lists in one SQLite database: user collection menus in COLLECT_MENU and
 * their songs in COLLECT, downloads in DOWNLOAD with a state column, and the play list in
 * PLAYER_MENU. A process-wide singleton holds one writable connection, which getDatabase opens
 * lazily and which every query and update here goes through. Reads copy each cursor row into a
 * Slide or Music and close the cursor; when an Exception occurs during a list read, it is printed
 * and the rows read so far are returned. close drops both the connection and the singleton.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model.Slide;
import app.music.util.DownloadHelper;
import app.music.util.IntentUtil;

import com.android.process.player.Music;

import java.util.ArrayList;

public class OfflineDatabase {
    /**
     * Public and cleared by close, so getInstance builds a fresh instance afterwards.
     */
    public static OfflineDatabase sInstance = null;
    /**
     * Opened on first use by getDatabase and kept open until close.
     */
    public SQLiteDatabase database = null;

    /**
     * The second null check inside the class lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static OfflineDatabase getInstance() {
        if (sInstance == null) {
            synchronized (OfflineDatabase.class) {
                if (sInstance == null) {
                    sInstance = new OfflineDatabase();
                }
            }
        }
        return sInstance;
    }

    /**
     * The closed connection stays in this object's field, so after close callers must obtain a new
     * instance through getInstance rather than keep using this one.
     */
    public void close() {
        SQLiteDatabase db = this.database;
        if (db != null) {
            db.close();
        }
        sInstance = null;
    }

    /**
     * The Context is used only when the connection is first opened. On a new database file,
     * opening runs OfflineDatabaseHelper.onCreate, which creates the tables and the favourites
     * menu row.
     */
    public SQLiteDatabase getDatabase(Context context) {
        if (this.database == null) {
            this.database = new OfflineDatabaseHelper(context).getWritableDatabase();
        }
        return this.database;
    }

    /**
     * mobile holds the menu's sort position as text, read back as Slide.pic. Example: user menus
     * at 0, 1 and 2 give the new menu 3; with no user menus it gets 0, since the favourites row is
     * not in the list. The id comes from IntentUtil.generateRandomString, and insert or ignore
     * adds nothing if that id already exists, because menu_id is UNIQUE.
     */
    public void addCollectMenu(Context context, String menuTitle) {
        int order;
        ArrayList<Slide> collectMenus = getCollectMenus(context);
        // A new menu is ordered after the last existing one.
        if (collectMenus == null || collectMenus.size() == 0) {
            order = 0;
        } else {
            // Integer.parseInt throws NumberFormatException, not caught here, if the last position
            // is not a number.
            order = Integer.parseInt(collectMenus.get(collectMenus.size() - 1).pic) + 1;
        }
        String num = String.valueOf(order);
        DownloadHelper.incrementPlaylistCount();
        getDatabase(context).execSQL("insert or ignore into COLLECT_MENU(menu_id, menu_title, mobile) values(?,?,?)", new String[]{IntentUtil.generateRandomString(), menuTitle, num});
    }

    /**
     * Removes only the menu row; its songs stay in COLLECT until clearCollectMenu is called with
     * the same id.
     */
    public void deleteCollectMenu(Context context, String menuID) {
        getDatabase(context).execSQL("delete from COLLECT_MENU where menu_id = ?", new String[]{menuID});
    }


    // Lists the user's menus, leaving out the built-in favourites menu.
    public ArrayList<Slide> getCollectMenus(Context context) {
        ArrayList<Slide> collectMenus = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The excluded id is the favourites row that OfflineDatabaseHelper.onCreate inserts.
            cursor = getDatabase(context).rawQuery("select * from COLLECT_MENU where menu_id != ? order by mobile asc", new String[]{"0000000000000000"});
            while (cursor.moveToNext()) {
                Slide menu = new Slide();
                menu.id = cursor.getString(cursor.getColumnIndex("menu_id"));
                menu.title = cursor.getString(cursor.getColumnIndex("menu_title"));
                menu.pic = cursor.getString(cursor.getColumnIndex("mobile"));
                collectMenus.add(menu);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        // Reached after a normal end or a caught Exception, so the list holds whatever rows were
        // read before any failure; any other Throwable closed the cursor above and was rethrown.
        if (cursor != null) {
            cursor.close();
        }
        return collectMenus;
    }

    /**
     * Exchanges the mobile values of the two menus in the table and in the Slides' pic, so a
     * following swap of the same drag reads the current order.
     */
    public void swapMenuOrder(Context context, Slide slide1, Slide slide2) {
        // mobile saves slide1's old position so both updates use the values from before the swap.
        // Example: slide1 at "2" and slide2 at "5" end at "5" and "2".
        String mobile = slide1.pic;
        getDatabase(context).execSQL("update COLLECT_MENU set mobile=? where menu_id=?", new String[]{slide2.pic, slide1.id});
        getDatabase(context).execSQL("update COLLECT_MENU set mobile=? where menu_id=?", new String[]{mobile, slide2.id});
        slide1.pic = slide2.pic;
        slide2.pic = mobile;
    }

    /**
     * COLLECT has no UNIQUE column, so this lookup on menu_id and music_id, not insert or ignore,
     * is what keeps a song from being added twice to one menu. The same song may still be in
     * several menus.
     */
    public void addCollectMusic(Context context, String menuID, Music music) {
        Cursor cursor = null;
        try {
            cursor = getDatabase(context).rawQuery("select * from COLLECT where menu_id=? and music_id=?", new String[]{menuID, music.id});
            // A null cursor counts as no match, so the insert still runs.
            if (cursor == null || cursor.getCount() <= 0) {
                getDatabase(context).execSQL("insert or ignore into COLLECT(menu_id, music_id, title, artist, url, cover, lrc) values (?,?,?,?,?,?,?)", new String[]{menuID, music.id, music.title, music.artist, music.url, music.cover, music.lrc});
                if (cursor == null) {
                    return;
                }
            } else if (cursor == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    public void deleteCollectMusic(Context context, String menuID, String musicID) {
        getDatabase(context).execSQL("delete from COLLECT where menu_id=? and music_id=?", new String[]{menuID, musicID});
    }

    /**
     * No order by is given, so songs come in the order SQLite returns the rows.
     */
    public ArrayList<Music> getCollectMusics(Context context, String menuID) {
        Music music;
        ArrayList<Music> musics = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getDatabase(context).rawQuery("select * from COLLECT where menu_id=?", new String[]{menuID});
            while (cursor.moveToNext()) {
                music = new Music();
                music.id = cursor.getString(cursor.getColumnIndex("music_id"));
                music.title = cursor.getString(cursor.getColumnIndex("title"));
                music.artist = cursor.getString(cursor.getColumnIndex("artist"));
                music.url = cursor.getString(cursor.getColumnIndex("url"));
                music.cover = cursor.getString(cursor.getColumnIndex("cover"));
                music.lrc = cursor.getString(cursor.getColumnIndex("lrc"));
                musics.add(music);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        if (cursor != null) {
            cursor.close();
        }
        return musics;
    }

    /**
     * Returns false when no row matches and also when the query throws an Exception.
     */
    public boolean isCollected(Context context, String menuID, String musicID) {
        boolean collected = false;
        Cursor cursor = null;
        try {
            cursor = getDatabase(context).rawQuery("select * from COLLECT where menu_id=? and music_id=?", new String[]{menuID, musicID});
            if (cursor.getCount() > 0) {
                collected = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        if (cursor != null) {
            cursor.close();
        }
        return collected;
    }

    /**
     * Removes every song of the menu and keeps the menu row.
     */
    public void clearCollectMenu(Context context, String menuID) {
        getDatabase(context).execSQL("delete from COLLECT where menu_id=?", new String[]{menuID});
    }

    // The url is stored as both url and origin_url; state "0" marks a new download.
    public void addDownload(Context context, Music music) {
        // music_id is UNIQUE, so adding a song that is already present is ignored, and its
        // existing row and state stay.
        getDatabase(context).execSQL("insert or ignore into DOWNLOAD(music_id, title, artist, url, origin_url, cover, lrc, state) values(?,?,?,?,?,?,?,?)", new String[]{music.id, music.title, music.artist, music.url, music.url, music.cover, music.lrc, "0"});
    }

    /**
     * Downloads are keyed by origin_url, which keeps the first url while updateDownloadUrl may
     * replace url.
     */
    public void deleteDownload(Context context, String originUrl) {
        getDatabase(context).execSQL("delete from DOWNLOAD where origin_url=?", new String[]{originUrl});
    }

    /**
     * Looks up by music_id, not origin_url. The finally block closes the cursor on every return
     * path, and an Exception gives false.
     */
    public boolean isDownloaded(Context context, String musicID) {
        Cursor cursor = null;
        try {
            cursor = getDatabase(context).rawQuery("select music_id from DOWNLOAD where music_id=?", new String[]{musicID});
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    public void updateDownloadUrl(Context context, String url, String originUrl) {
        getDatabase(context).execSQL("update DOWNLOAD set url=? where origin_url=?", new String[]{url, originUrl});
    }

    /**
     * state is free text: addDownload writes "0", and getDownloadMusics selects rows by exact
     * match on it.
     */
    public void updateDownloadState(Context context, String state, String originUrl) {
        getDatabase(context).execSQL("update DOWNLOAD set state=? where origin_url=?", new String[]{state, originUrl});
    }

    /**
     * Unlike the other music reads, this one also fills originUrl, the key that the download
     * update and delete methods take.
     */
    public ArrayList<Music> getDownloadMusics(Context context, String state) {
        Music music;
        ArrayList<Music> musics = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getDatabase(context).rawQuery("select * from DOWNLOAD where state=?", new String[]{state});
            while (cursor.moveToNext()) {
                music = new Music();
                music.id = cursor.getString(cursor.getColumnIndex("music_id"));
                music.title = cursor.getString(cursor.getColumnIndex("title"));
                music.artist = cursor.getString(cursor.getColumnIndex("artist"));
                music.url = cursor.getString(cursor.getColumnIndex("url"));
                music.originUrl = cursor.getString(cursor.getColumnIndex("origin_url"));
                music.cover = cursor.getString(cursor.getColumnIndex("cover"));
                music.lrc = cursor.getString(cursor.getColumnIndex("lrc"));
                musics.add(music);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        if (cursor != null) {
            cursor.close();
        }
        return musics;
    }

    // Re-adding a song removes its old entry first so it moves to the end.
    public void addPlayerMusic(Context context, Music music) {
        Cursor cursor = null;
        try {
            // PLAYER_MENU.music_id is UNIQUE, so without this delete the insert or ignore would
            // skip the song and leave its old row in place.
            cursor = getDatabase(context).rawQuery("select * from PLAYER_MENU where music_id=?", new String[]{music.id});
            if (cursor != null && cursor.getCount() > 0) {
                deletePlayerMenu(context, music.id);
            }
            getDatabase(context).execSQL("insert or ignore into PLAYER_MENU(music_id, title, artist, url, cover, lrc)values (?,?,?,?,?,?)", new String[]{music.id, music.title, music.artist, music.url, music.cover, music.lrc});
            if (cursor == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    public void deletePlayerMenu(Context context, String musicID) {
        getDatabase(context).execSQL("delete from PLAYER_MENU where music_id=?", new String[]{musicID});
    }

    // Returns the play list newest first.
    public ArrayList<Music> getPlayerMenus(Context context) {
        Music music;
        ArrayList<Music> musics = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getDatabase(context).rawQuery("select * from PLAYER_MENU", new String[0]);
            while (cursor.moveToNext()) {
                music = new Music();
                music.id = cursor.getString(cursor.getColumnIndex("music_id"));
                music.title = cursor.getString(cursor.getColumnIndex("title"));
                music.artist = cursor.getString(cursor.getColumnIndex("artist"));
                music.url = cursor.getString(cursor.getColumnIndex("url"));
                music.cover = cursor.getString(cursor.getColumnIndex("cover"));
                music.lrc = cursor.getString(cursor.getColumnIndex("lrc"));
                // Inserting at index 0 reverses the order the cursor gives, so the last row read
                // ends up first.
                musics.add(0, music);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        if (cursor != null) {
            cursor.close();
        }
        return musics;
    }
}
