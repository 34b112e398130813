/*
 * Shows dialog_download_menu with share, add and delete rows; each tap closes the dialog and then
 * calls the matching MenuActionListener method. Unlike the other song menus, it has no download
 * row and no download-mode check.
 */
package app.music.core.lib.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.free.musicfm.music.player.R;

/**
 * Actions for one downloaded song: share, add to a playlist and delete.
 */
public class DownloadMenuDialog extends Dialog implements View.OnClickListener {

    private MenuActionListener listener;

    public DownloadMenuDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_download_menu);
        findViewById(R.id.menu_share).setOnClickListener(this);
        findViewById(R.id.menu_add).setOnClickListener(this);
        findViewById(R.id.menu_delete).setOnClickListener(this);
    }

    /**
     * Set this before show, since every row's tap calls it.
     */
    public void setListener(MenuActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Closing before the callback lets it open another dialog in this one's place.
        dismiss();
        switch (v.getId()) {
            case R.id.menu_share:
                listener.onShare();
                break;
            case R.id.menu_add:
                listener.onAddToCollect();
                break;
            case R.id.menu_delete:
                listener.onDelete();
                break;
        }
    }

    public interface MenuActionListener {
        void onShare();

        void onAddToCollect();

        void onDelete();
    }
}
