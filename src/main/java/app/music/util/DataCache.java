/*
 * Holds shared in-memory data in one lazily created instance: a main item list, a secondary list,
 * a selected item, and the mode and download flags. Download mode is on when a stored test
 * preference is set, or when the mode is "2" and downloads were enabled. Enabling downloads also
 * records a one-time analytics event.
 */
package app.music.util;

import app.analytics.EventTracker;

import com.free.musicfm.music.player.base.App;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public final class DataCache<T> {

    public ArrayList<T> items = null;
    public T selected = null;
    public String mode = "1";
    public ArrayList<T> secondaryItems = null;

    public boolean downloadEnabled = false; //down feature OFF
    public static DataCache instance = null;

    public static DataCache getInstance() {
        if(null == instance) {
            synchronized (DataCache.class) {
                if(null == instance) {
                    instance = new DataCache();
                }
            }
        }
        return instance;
    }

    public ArrayList<T> getItems() { return this.items; }

    public void setItems(ArrayList<T> items) {
        if(null != items) {
            // Keeps a copy, so later changes to the caller's list don't show here. A null argument
            // leaves the current list in place.
            this.items = new ArrayList<>(items);
        }
    }

    public void clearItems() {
        if(null != this.items) {
            this.items.clear();
            this.items = null;
        }
    }

    public T getSelected() {
        return this.selected;
    }

    public void setSelected(T selected) {
        this.selected = selected;
    }

    public void release() {
        if(null != this.items) {
            this.items.clear();
            this.items = null;
        }
        // Clearing the static reference makes the next getInstance build a new cache with default
        // values.
        instance = null;
    }

    public String getMode() {
        // When the test preference is set, the mode reads as "2" whatever setMode stored.
        return SharedPrefs.getBoolean(App.getContext(), "_download_test_", false) ? "2" : this.mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public boolean isDownloadMode() {
        return SharedPrefs.getBoolean(App.getContext(), "_download_test_", false)  || (this.mode.equals("2") && downloadEnabled);
    }

    public void setDownloadEnabled(boolean enabled) {
        this.downloadEnabled = enabled;
        // download_key defaults to true and is set to false right after, so the events are sent
        // only the first time downloads are enabled.
        if(enabled && SharedPrefs.getBoolean(App.getContext(), "download_key", true)) {
            EventTracker.sendEvent(App.getContext(), "开启下载");
            SharedPrefs.putValue(App.getContext(), "download_key", false);
            FirebaseAnalytics.getInstance(App.getContext()).logEvent("user_open_dowload", null);
        }
    }

    public ArrayList<T> getSecondaryItems() {
        return this.secondaryItems;
    }

    public void setSecondaryItems(ArrayList<T> items) {
        if (null != items) {
            // Unlike setItems, this stores the caller's list itself rather than a copy, and a null
            // argument is ignored.
            this.secondaryItems = items;
        }
    }

}
