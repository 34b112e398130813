/*
 * Shows dialog_more_menu with one privacy row; tapping it closes the dialog and then calls the
 * listener given to the constructor.
 */
package app.music.core.common.lib.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.free.musicfm.music.player.R;

/**
 * The player's overflow menu; its one row opens the privacy policy.
 */
public class MoreMenuDialog extends Dialog {

    /**
     * The listener is final because the anonymous click handler captures it, and there is no
     * setter to replace it.
     */
    public MoreMenuDialog(Activity activity, final MoreMenuListener listener) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_more_menu);
        findViewById(R.id.menu_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onOpenPrivacy();
            }
        });
    }

    public interface MoreMenuListener {
        void onOpenPrivacy();
    }
}
