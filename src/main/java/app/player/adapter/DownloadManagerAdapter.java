/*
 * Lists songs by title and artist, with a tag showing whether each song is in the adapter's
 * selectedItems list. Callers change the marks by passing a new list to setSelectedItems or
 * setItemsAndSelected, which redraw every row. Taps on a row go to the click listener with the
 * bound position and song.
 */
package app.player.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.process.player.Music;
import com.free.musicfm.music.player.R;

import java.util.ArrayList;

public final class DownloadManagerAdapter extends SelectableAdapter<Music> {

    public DownloadManagerAdapter(ArrayList<Music> items) {
        // The one-argument base constructor leaves limited false.
        super(items);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_download_manager_item, parent, false);
        return new DownloadManagerHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        final Music music = items.get(position);
        DownloadManagerHolder dHolder = (DownloadManagerHolder) viewHolder;
        dHolder.titleView.setText(music.title);
        dHolder.subtitleView.setText(music.artist);

        // Membership is tested with contains, which relies on Music.equals. Every branch sets the
        // tag explicitly, so recycled rows drop their old marks. A null or empty selection clears
        // the tag on every row.
        if (selectedItems != null && selectedItems.size() > 0) {
            if (selectedItems.contains(music)) {
                dHolder.selectTagView.setSelected(true);
            } else {
                dHolder.selectTagView.setSelected(false);
            }
        } else {
            dHolder.selectTagView.setSelected(false);
        }

        dHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The adapter never changes selectedItems on a tap; marking is left to the
                    // listener and a later setter call.
                    onItemClickListener.onItemClick(position, music);
                }
            }
        });
    }

    public class DownloadManagerHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rootView;
        public ImageView selectTagView;
        public TextView titleView;
        public TextView subtitleView;

        public DownloadManagerHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);
            selectTagView = itemView.findViewById(R.id.selectTag);
            titleView = itemView.findViewById(R.id.title);
            subtitleView = itemView.findViewById(R.id.subtitle);
        }
    }
}
