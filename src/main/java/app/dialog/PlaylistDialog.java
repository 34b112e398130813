/*
 * Shows dialog_playlist with two fixed rows and a RecyclerView of the user's playlists, loaded
 * from OfflineDatabase once in the constructor. Each choice closes the dialog and then calls one
 * PlaylistPickerListener method: onCreateNew, onAddToDefault, or onPick with the tapped Slide.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.OfflineDatabase;
import app.model.Slide;
import app.player.adapter.CollectAdapter;
import app.player.adapter.ItemClickListener;

import com.free.musicfm.music.player.R;

/**
 * Picks where a song goes: a new playlist, the favourites or one of the user's playlists.
 */
public class PlaylistDialog extends Dialog implements View.OnClickListener {

    private PlaylistPickerListener listener;

    public PlaylistDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_playlist);
        findViewById(R.id.playlist_new).setOnClickListener(this);
        findViewById(R.id.playlist_default).setOnClickListener(this);
        // The list is read once here, so a playlist created while this dialog exists appears only
        // in a newly built dialog.
        CollectAdapter adapter = new CollectAdapter(OfflineDatabase.getInstance().getCollectMenus(activity), false);
        adapter.setOnItemClickListener(new ItemClickListener<Slide>() {
            @Override
            public void onItemClick(int position, Slide item) {
                // Same order as the fixed rows: close first, then report.
                dismiss();
                listener.onPick(item);
            }
        });
        RecyclerView listView = findViewById(R.id.playlist_list);
        listView.setLayoutManager(new LinearLayoutManager(activity));
        listView.setAdapter(adapter);
    }

    public void setListener(PlaylistPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // Only the new and default rows use this listener, so every id other than playlist_new
        // means the default row.
        if (v.getId() == R.id.playlist_new) {
            listener.onCreateNew();
        } else {
            listener.onAddToDefault();
        }
    }

    public interface PlaylistPickerListener {
        void onCreateNew();

        void onAddToDefault();

        void onPick(Slide playlist);
    }
}
