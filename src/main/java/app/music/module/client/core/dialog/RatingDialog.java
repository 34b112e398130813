/*
 * Shows dialog_rating. Both buttons close it, and only rate_now passes this app's package name to
 * IntentUtil.openUrl.
 */
package app.music.module.client.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import app.music.util.IntentUtil;

import com.free.musicfm.music.player.R;

/**
 * Asks for a rating. "Rate now" opens this app's store page; "Later" only closes.
 */
public class RatingDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept for openUrl, which is given the Activity itself, and for its package name.
     */
    private final Activity activity;

    public RatingDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rating);
        findViewById(R.id.rate_now).setOnClickListener(this);
        findViewById(R.id.rate_later).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissed first, so the dialog is already closed when the user leaves for the link.
        dismiss();
        if (v.getId() == R.id.rate_now) {
            IntentUtil.openUrl(activity, activity.getPackageName());
        }
    }
}
