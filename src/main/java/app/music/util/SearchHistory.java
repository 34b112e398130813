/*
 * Keeps recent search keywords as a JSON array string under one preference key, newest first.
 * Adding a keyword puts it at the front, drops duplicates and caps the list. Removing rewrites the
 * array without the matching entries, and reading parses the array back into a list.
 */
package app.music.util;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public final class SearchHistory {

    /**
     * A linear scan by string equality. A null array is caught and reported as not found.
     */
    public static boolean containsString(JSONArray array, String str) {
        try {
            for (int i = 0, len = array.length(); i < len; i++) {
                if (array.optString(i).equals(str)) {
                    return true;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void addSearchKeyword(Context context, String keyword) {
        if (null == keyword) {
            return;
        }
        if (keyword.length() == 0) {
            return;
        }
        try {
            // The new keyword goes in first, so it ends up at the front and any older copy of it
            // is skipped as a duplicate.
            JSONArray array = new JSONArray();
            array.put(keyword);

            String stored = SharedPrefs.getString(context, "_search_history_", null);
            if (null == stored) {
                SharedPrefs.putValue(context, "_search_history_", array.toString());
            } else {
                JSONArray history = new JSONArray(stored);
                for (int i = 0, len = history.length(); i < len; i++) {
                    // containsString checks the array being built, so duplicates already in the
                    // stored history are also collapsed.
                    if (!containsString(array, history.optString(i))) {
                        array.put(history.opt(i));
                        // Stops once the array exceeds 8 entries, so at most 9 are kept. With 9
                        // distinct older entries, 8 are copied and the oldest is dropped.
                        if (array.length() > 8) {
                            break;
                        }
                    }
                }
                SharedPrefs.putValue(context, "_search_history_", array.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Writes back the history without any entry equal to keyword and returns it. A null or empty
     * keyword leaves it unchanged and returns the current history.
     */
    public static ArrayList<String> removeSearchKeyword(Context context, String keyword) {
        if (null == keyword) {
            return getSearchHistory(context);
        }
        if (keyword.length() == 0) {
            return getSearchHistory(context);
        }
        ArrayList<String> histories = new ArrayList<>();
        try {
            // With no stored history, nothing is written and an empty list is returned.
            String stored = SharedPrefs.getString(context, "_search_history_", null);
            if (null != stored) {
                JSONArray history = new JSONArray(stored);
                JSONArray array = new JSONArray();

                for (int i = 0, len = history.length(); i < len; i++) {
                    String entry = history.optString(i);
                    if (!entry.equals(keyword)) {
                        array.put(entry);
                        histories.add(entry);
                    }
                }

                SharedPrefs.putValue(context, "_search_history_", array.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return histories;
    }
    
    public static ArrayList<String> getSearchHistory(Context context) {
        ArrayList<String> histories = new ArrayList<>();
        try {
            String stored = SharedPrefs.getString(context, "_search_history_", null);
            if (null != stored) {
                // A malformed stored string throws JSONException here, and an empty list is
                // returned.
                JSONArray history = new JSONArray(stored);
                for (int i = 0, len = history.length(); i < len; i++) {
                    histories.add(history.optString(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return histories;
    }

    public static void clearSearchHistory(Context context) {
        SharedPrefs.removeValue(context, "_search_history_");
    }

}
