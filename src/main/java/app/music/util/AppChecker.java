/*
 * Decides whether downloads are turned on from which packages the device reports as installed. The
 * package in LINE_PACKAGE must be present, and none of conflictingPackages may be.
 */
package app.music.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class AppChecker {

    private static final String LINE_PACKAGE = "jp.naver.line.android";
    public static final String[] conflictingPackages = {
            "com.gugu.music",
            "com.musicfm.android",
            "com.musiczplayer.fm",
            "com.music.freemusic.musicfm.musicbox.musicplayer.musicj",
            "com.yy.musicfm.tw",
            "com.tencent.mm",
            "com.qihoo.appstore",
            "com.wandoujia.phoenix2",
            "com.sina.weibo",
            "com.tencent.android.qqdownloader",
    };

    // True only when LINE is installed and none of the listed packages is.
    public static boolean hasLineWithoutConflictingApps(Context context) {
        boolean hasLine = false;
        final PackageManager packageManager = context.getPackageManager();
        try {
            // getApplicationInfo throws NameNotFoundException when the package is not installed,
            // so reaching the next line means it is present.
            packageManager.getApplicationInfo(LINE_PACKAGE, 0);
            hasLine = true;
        } catch (PackageManager.NameNotFoundException ex) {
            hasLine = false;
        }
        if(hasLine) {
            for (int i = 0; i < conflictingPackages.length; i++) {
                try {
                    // Any single package found here makes the result false at once, and the rest
                    // of the list is not checked.
                    packageManager.getApplicationInfo(conflictingPackages[i], 0);
                    return false;
                } catch (PackageManager.NameNotFoundException | IllegalArgumentException ex) {
                }
            }
            // Reached only after every listed package threw, meaning none of them was found.
            return true;
        }
        return false;
    }

    /**
     * Downloads are enabled exactly when hasLineWithoutConflictingApps returns true.
     */
    public static boolean shouldEnableDownload(Context context) {
        return hasLineWithoutConflictingApps(context);
    }

}
