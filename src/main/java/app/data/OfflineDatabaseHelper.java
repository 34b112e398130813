/*
 * Defines the offline database file and its schema for OfflineDatabase, which opens it through
 * getWritableDatabase. At version 1, onCreate runs once, when the file does not yet exist.
 * onUpgrade does nothing, so raising the version number would leave existing tables unchanged.
 */
package app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OfflineDatabaseHelper extends SQLiteOpenHelper {

    public OfflineDatabaseHelper(Context context) {
        super(context, "OFFLINE.db", null, 1);
    }

    // Creates the tables and the built-in favourites menu.
    @Override
    public void onCreate(SQLiteDatabase db) {
        // menu_id is UNIQUE, so insert or ignore cannot add a second menu with the same id.
        db.execSQL("create table if not exists COLLECT_MENU(menu_id varchar(100) UNIQUE, menu_title varchar(100),mobile varchar(100))");
        db.execSQL("create table if not exists COLLECT(menu_id varchar(100), music_id varchar(100), title varchar(100), artist varchar(100), url varchar(100), cover varchar(100), lrc varchar(100))");
        // The favourites row uses the id that getCollectMenus filters out, at position "0".
        db.execSQL("insert or ignore into COLLECT_MENU(menu_id, menu_title, mobile) values(?,?,?)", new String[]{"0000000000000000", "love_collect", "0"});
        db.execSQL("create table if not exists DOWNLOAD(music_id varchar(100) UNIQUE, title varchar(100), artist varchar(100), url varchar(100), origin_url varchar(100), cover varchar(100), lrc varchar(100), state varchar(20))");
        db.execSQL("create table if not exists PLAYER_MENU(music_id varchar(100) UNIQUE, title varchar(100), artist varchar(100), url varchar(100), origin_url varchar(100), cover varchar(100), lrc varchar(100))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
