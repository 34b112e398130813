/*
 * Shows SongList items as rows, with a cover loaded from item.pic through ImageLoader and
 * item.name as the title. Tapping a row sends the bound position and item to the
 * onItemClickListener held by SelectableAdapter. The limited flag only goes to the base
 * constructor.
 */
package app.player.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.SongList;
import app.music.util.image.ImageLoader;

import com.free.musicfm.music.player.R;

import java.util.ArrayList;

public final class SongListAdapter extends SelectableAdapter<SongList> {

    public SongListAdapter(ArrayList<SongList> items, boolean limited) {
        super(items, limited);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final SongListViewHolder viewHolder = (SongListViewHolder) holder;
        final SongList item = items.get(position);

        ImageLoader.load(viewHolder.coverView.getContext(), item.pic, viewHolder.coverView);
        viewHolder.titleView.setText(item.name);
        // Each bind replaces the recycled row's old listener with a new one. It reports the
        // position captured at bind time, not where the row is at click time.
        viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position, item);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_songset_content_item, parent, false);
        return new SongListViewHolder(view);
    }

    /**
     * Looks up the row's views once per inflation, so binding does not search the view tree again.
     */
    public class SongListViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rootLayout;
        public ImageView coverView;
        public TextView titleView;

        public SongListViewHolder(View view) {
            super(view);
            rootLayout = view.findViewById(R.id.rootView);
            coverView = view.findViewById(R.id.cover);
            titleView = view.findViewById(R.id.title);
        }
    }
}
