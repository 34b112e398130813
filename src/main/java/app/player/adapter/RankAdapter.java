/*
 * Shows artists as rows with picture and name and forwards row taps to the click listener with the
 * bound position and artist. In limited mode it caps the row count at four, overriding the base
 * count, which ignores the flag.
 */
package app.player.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Artist;
import app.music.util.image.ImageLoader;

import com.free.musicfm.music.player.R;

import java.util.ArrayList;

public final class RankAdapter extends SelectableAdapter<Artist> {


    public RankAdapter(ArrayList<Artist> items, boolean limited) {
        super(items, limited);
    }

    @Override
    public int getItemCount() {
        // Example: with limited on, 10 artists show 4 rows and 2 artists show 2. With it off, all
        // 10 show. A null list gives 0 in either mode.
        if (limited) {
            if (items == null) {
                return 0;
            }
            if (items.size() >= 4) {
                return 4;
            } else {
                return items.size();
            }
        } else {
            return items == null ? 0 : items.size();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_dis_rank_item, parent, false);
        return new RankHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        RankHolder holder = (RankHolder) viewHolder;
        final Artist artist = items.get(position);
        holder.titleView.setText(artist.name);
        ImageLoader.load(holder.coverView.getContext(), artist.pic, holder.coverView);
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens on tap once the listener has been cleared, which the base class
                // does on detach and in clearItems.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position, artist);
                }
            }
        });

    }

    public class RankHolder extends RecyclerView.ViewHolder {

        public LinearLayout rootView;
        public ImageView coverView;
        public TextView titleView;

        public RankHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);
            coverView = itemView.findViewById(R.id.cover);
            titleView = itemView.findViewById(R.id.title);
        }
    }
}
