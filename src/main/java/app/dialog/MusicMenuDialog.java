/*
 * Builds a one-song action menu from dialog_music_menu. The title row appears only for a non-null
 * Music, and the refresh and delete rows appear only for the matching bits in extraRows. Every
 * row, hidden or not, routes to onClick, which closes the dialog and then calls the matching
 * MenuActionListener method, so setListener must run before the user can tap.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.music.util.DataCache;

import com.android.process.player.Music;
import com.free.musicfm.music.player.R;

/**
 * Actions for one song: share, add to a playlist and (in download mode) download, plus the extra
 * rows the caller asks for (ROW_REFRESH, ROW_DELETE). The song's title heads the menu when a song is given.
 */
public class MusicMenuDialog extends Dialog implements View.OnClickListener {

    /**
     * Bit flags combined with |: passing ROW_REFRESH | ROW_DELETE, which is 3, shows both rows,
     * and 0 shows neither.
     */
    public static final int ROW_REFRESH = 1;
    public static final int ROW_DELETE = 2;

    private MenuActionListener listener;

    public MusicMenuDialog(Context context, Music music) {
        // Same as asking for no extra rows.
        this(context, music, 0);
    }

    public MusicMenuDialog(Context context, Music music, int extraRows) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_music_menu);
        if (music != null) {
            TextView titleView = findViewById(R.id.menu_title);
            titleView.setText(music.title);
            titleView.setVisibility(View.VISIBLE);
        }
        // Each test masks one bit, so other bits are ignored; with extraRows 2 this test gives 0
        // and only the delete row is shown.
        if ((extraRows & ROW_REFRESH) != 0) {
            findViewById(R.id.menu_refresh).setVisibility(View.VISIBLE);
        }
        if ((extraRows & ROW_DELETE) != 0) {
            findViewById(R.id.menu_delete).setVisibility(View.VISIBLE);
        }
        // Download is offered only in download mode, as PlayerActivity shows its button.
        findViewById(R.id.menu_download).setVisibility(DataCache.getInstance().isDownloadMode() ? View.VISIBLE : View.GONE);
        // Rows left hidden also get this listener, which does no harm because a view that is not
        // visible receives no taps.
        findViewById(R.id.menu_refresh).setOnClickListener(this);
        findViewById(R.id.menu_share).setOnClickListener(this);
        findViewById(R.id.menu_add).setOnClickListener(this);
        findViewById(R.id.menu_download).setOnClickListener(this);
        findViewById(R.id.menu_delete).setOnClickListener(this);
    }

    public void setListener(MenuActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Closing first lets a callback open another dialog without this one still on screen.
        dismiss();
        switch (v.getId()) {
            case R.id.menu_refresh:
                listener.onRefresh();
                break;
            case R.id.menu_share:
                listener.onShare();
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

    /** onRefresh and onDelete are called only from the rows asked for with ROW_REFRESH and ROW_DELETE. */
    public interface MenuActionListener {
        void onShare();

        void onAddToPlaylist();

        void onDownload();

        default void onRefresh() {
        }

        default void onDelete() {
        }
    }
}
