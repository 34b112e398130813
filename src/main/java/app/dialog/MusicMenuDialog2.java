/*
 * Always passes null music and zero flags, so there is no title, refresh or delete row.
 */
package app.dialog;

import android.app.Activity;

/**
 * The song menu without a title or extra rows: share, add to a playlist and download.
 */
public class MusicMenuDialog2 extends MusicMenuDialog {

    public MusicMenuDialog2(Activity activity) {
        super(activity, null);
    }
}
