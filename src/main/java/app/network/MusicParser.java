/*
 * Converts JSON array text from server responses into lists of model objects for songs, playlists,
 * charts, artists and song lists, plus plain string lists. Each method uses org.json and reads
 * fields with optString, so a missing key becomes an empty string. Every exception is caught and
 * printed, and the method returns whatever was collected so far; invalid or null input therefore
 * gives an empty list rather than an error.
 */
package app.network;

import app.model.Artist;
import app.model.Catalog;
import app.model.Rank;
import app.model.SongList;

import com.android.process.player.Music;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MusicParser {
  /**
   * Each element is turned into text with optString, so numbers or nested values come back in
   * their string form.
   */
  public static ArrayList<String> parseStringList(String jsonStr) {
    ArrayList<String> result = new ArrayList<String>();
    try {
      // Text that is not a JSON array throws here, leaving the list empty.
      JSONArray array = new JSONArray(jsonStr);
      int len = array.length();
      for (int i = 0; i < len; i++) {
        String value = array.optString(i);
        result.add(value);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Takes an already parsed array; a null array gives an empty list. The field mapping matches
   * parseMusicList.
   */
  public static ArrayList<Music> parseMusicArray(JSONArray array) {
    ArrayList<Music> result = new ArrayList<Music>();
    try {
      int len = array.length();
      for (int i = 0; i < len; i++) {
        JSONObject obj = array.optJSONObject(i);
        Music m = new Music();
        m.id = obj.optString("id");
        m.title = obj.optString("title");
        m.artist = obj.optString("author");
        m.cover = obj.optString("pic");
        m.url = obj.optString("url");
        m.lrc = obj.optString("lrc");
        result.add(m);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  public static ArrayList<Music> parseMusicList(String jsonStr) {
    ArrayList<Music> result = new ArrayList<Music>();
    try {
      JSONArray array = new JSONArray(jsonStr);
      int len = array.length();
      for (int i = 0; i < len; i++) {
        // The same stop rule as parsePlaylistList applies to an element that is not an object.
        JSONObject obj = array.optJSONObject(i);
        Music m = new Music();
        m.id = obj.optString("id");
        m.title = obj.optString("title");
        // Server keys differ from model fields: "author" fills artist and "pic" fills cover.
        m.artist = obj.optString("author");
        m.cover = obj.optString("pic");
        m.url = obj.optString("url");
        m.lrc = obj.optString("lrc");
        result.add(m);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  public static ArrayList<Catalog> parsePlaylistList(String jsonStr) {
    ArrayList<Catalog> result = new ArrayList<Catalog>();
    try {
      JSONArray array = new JSONArray(jsonStr);
      int len = array.length();
      for (int i = 0; i < len; i++) {
        // An element that is not a JSON object makes optJSONObject return null and the next line
        // throw, so parsing stops there and keeps only the items before it; for example,
        // [{..},5,{..}] yields one Catalog.
        JSONObject obj = array.optJSONObject(i);
        Catalog p = new Catalog();
        p.id = obj.optString("id");
        p.name = obj.optString("name");
        p.pic = obj.optString("pic");
        // The server's "desc" field becomes the catalog subtitle.
        p.subtitle = obj.optString("desc");
        result.add(p);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  /** The charts list; same stop rule as parsePlaylistList. */
  public static ArrayList<Rank> parseRankList(String jsonStr) {
    ArrayList<Rank> result = new ArrayList<Rank>();
    try {
      JSONArray array = new JSONArray(jsonStr);
      for (int i = 0; i < array.length(); i++) {
        JSONObject obj = array.optJSONObject(i);
        Rank r = new Rank();
        r.id = obj.optString("id");
        r.name = obj.optString("name");
        r.pic = obj.optString("pic");
        // Rank reads "subtitle" directly, unlike Catalog's "desc".
        r.subtitle = obj.optString("subtitle");
        result.add(r);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  /** The artists list; same stop rule as parsePlaylistList. */
  public static ArrayList<Artist> parseArtistList(String jsonStr) {
    ArrayList<Artist> result = new ArrayList<Artist>();
    try {
      JSONArray array = new JSONArray(jsonStr);
      for (int i = 0; i < array.length(); i++) {
        JSONObject obj = array.optJSONObject(i);
        Artist a = new Artist();
        // Artists carry no id; only the name and picture are read.
        a.name = obj.optString("name");
        a.pic = obj.optString("pic");
        result.add(a);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  /** The song lists; same stop rule as parsePlaylistList. */
  public static ArrayList<SongList> parseSongListList(String jsonStr) {
    ArrayList<SongList> result = new ArrayList<SongList>();
    try {
      JSONArray array = new JSONArray(jsonStr);
      for (int i = 0; i < array.length(); i++) {
        JSONObject obj = array.optJSONObject(i);
        SongList l = new SongList();
        l.id = obj.optString("id");
        l.name = obj.optString("name");
        l.pic = obj.optString("pic");
        result.add(l);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }
}
