/*
 * Converts between dp and pixels using the display density, and reads the screen width in pixels.
 */
package app.music.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public final class DensityUtil {

    public static float dpToPx(Context context, int dp) {
        float px = dp;
        if(null != context) {
            float scale = context.getResources().getDisplayMetrics().density;
            // For example, dp 10 at density 2.75 gives 27.5 + 0.5 = 28.0. With a null context, the
            // dp value is returned unchanged.
            px = (dp * scale + 0.5f);
        }
        return px;
    }

    public static float pxToDp(Context context, int px) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (px / scale);
    }

    public static int getScreenWidth(Context context) {
        WindowManager windowManager =  (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

}
