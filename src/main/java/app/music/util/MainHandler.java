/*
 * Lazily creates one Handler on the main looper, so anything posted to it runs on the UI thread.
 */
package app.music.util;

import android.os.Handler;
import android.os.Looper;

public class MainHandler {

    public static Handler handler;

    public static synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
