/*
 * Binds Rank entries into the same row layout that SongListAdapter inflates. Each bind loads
 * item.pic into the cover through ImageLoader, sets item.name and wires the row tap to
 * onItemClickListener.
 */
package app.player.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Rank;
import app.music.util.image.ImageLoader;

import com.free.musicfm.music.player.R;

import java.util.ArrayList;

/**
 * Adapter for ranking entries (Rank), showing a cover picture and a name. The limited flag
 * goes to the base class, and these rows do not change with it.
 */
public final class SongSetAdapter extends SelectableAdapter<Rank> {

    public SongSetAdapter(ArrayList<Rank> items, boolean limited) {
        super(items, limited);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final SongSetViewHolder viewHolder = (SongSetViewHolder) holder;
        final Rank item = items.get(position);

        ImageLoader.load(viewHolder.coverView.getContext(), item.pic, viewHolder.coverView);
        viewHolder.titleView.setText(item.name);
        // The row listener is rebuilt on every bind, so a recycled row reports its new Rank rather
        // than the one it showed before.
        viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // position is the value captured at bind time, so if rows shift without a
                    // rebind, the reported position can lag behind the row's place.
                    onItemClickListener.onItemClick(position, item);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Because the layout is shared, the ids rootView, cover and title must exist in
        // layout_songset_content_item for both adapters.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_songset_content_item, parent, false);
        return new SongSetViewHolder(view);
    }

    public class SongSetViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rootLayout;
        public ImageView coverView;
        public TextView titleView;

        public SongSetViewHolder(View view) {
            super(view);
            rootLayout = view.findViewById(R.id.rootView);
            coverView = view.findViewById(R.id.cover);
            titleView = view.findViewById(R.id.title);
        }
    }
}
