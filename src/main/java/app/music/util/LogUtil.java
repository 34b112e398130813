/*
 * Writes error messages to the Android log under the fixed tag "MUSIC".
 */
package app.music.util;

import android.util.Log;

public final class LogUtil {

    public static void logError(String message) {
        final String LOG_TAG = "MUSIC";
        Log.e(LOG_TAG, message);
    }

}
