/*
 * Shows dialog_confirm with a message set through either setMessage overload, a string or a string
 * resource id. After closing itself, it reports the tapped button through DialogCallback.
 */
package app.music.core.common.lib.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.free.musicfm.music.player.R;

/**
 * A message with confirm and cancel; the callback hears which one was chosen.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private final TextView messageView;
    private DialogCallback callback;

    public ConfirmDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        messageView = findViewById(R.id.dialog_message);
        findViewById(R.id.dialog_ok).setOnClickListener(this);
        findViewById(R.id.dialog_cancel).setOnClickListener(this);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setMessage(int resId) {
        messageView.setText(resId);
    }

    /**
     * Set this before the dialog is shown, since onClick calls it for both buttons.
     */
    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // Any other click comes from the cancel button, the only other view with this listener;
        // back or an outside touch calls neither method.
        if (v.getId() == R.id.dialog_ok) {
            callback.onConfirm();
        } else {
            callback.onCancel();
        }
    }

    public interface DialogCallback {
        void onConfirm();

        void onCancel();
    }
}
