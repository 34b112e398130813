/*
 * Shows dialog_forced_update with a message from setMessage. Its button passes the stored package
 * name to IntentUtil.openUrl and leaves the dialog open.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.music.util.IntentUtil;

import com.free.musicfm.music.player.R;

/**
 * Tells the user to update. The button opens the given package's store page; the dialog cannot be
 * closed, so the app goes no further than the splash screen.
 */
public class ForcedUpdateDialog extends Dialog {

    private final TextView messageView;
    private String packageName;

    public ForcedUpdateDialog(final Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_forced_update);
        // Back and outside touches do nothing, and the button never dismisses, so nothing in this
        // class closes the dialog.
        setCancelable(false);
        messageView = findViewById(R.id.dialog_message);
        findViewById(R.id.dialog_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field at tap time, so setPackageName must run before the user taps;
                // until then it is null.
                IntentUtil.openUrl(activity, packageName);
            }
        });
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
