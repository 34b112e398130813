/*
 * Shows dialog_music_action with play, add, download and delete rows. All of them route to one
 * onClick, which closes the dialog and calls the matching MusicActionListener method.
 */
package app.music.core.common.lib.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import app.music.util.DataCache;

import com.free.musicfm.music.player.R;

/**
 * Actions for one song of a list: play, add to a playlist, download (in download mode only) and
 * delete.
 */
public class MusicActionDialog extends Dialog implements View.OnClickListener {

    private MusicActionListener listener;

    public MusicActionDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_music_action);
        // Download mode is read once here; if it changes while this dialog object lives, the row
        // keeps its old visibility until a new dialog is made.
        findViewById(R.id.menu_download).setVisibility(DataCache.getInstance().isDownloadMode() ? View.VISIBLE : View.GONE);
        findViewById(R.id.menu_play).setOnClickListener(this);
        findViewById(R.id.menu_add).setOnClickListener(this);
        findViewById(R.id.menu_download).setOnClickListener(this);
        findViewById(R.id.menu_delete).setOnClickListener(this);
    }

    /**
     * Must be set before show, since every row calls it.
     */
    public void setListener(MusicActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Closing first means the callback may open another dialog in this one's place.
        dismiss();
        switch (v.getId()) {
            case R.id.menu_play:
                listener.onPlayMusic();
                break;
            case R.id.menu_add:
                listener.onAddToPlaylist();
                break;
            case R.id.menu_download:
                listener.onDownload();
                break;
            case R.id.menu_delete:
                listener.onDelete();
                break;
        }
    }

    public interface MusicActionListener {
        void onPlayMusic();

        void onAddToPlaylist();

        void onDownload();

        void onDelete();
    }
}
