/*
 * Shows each Slide as a one-line row with its title and forwards taps on the title to the shared
 * click listener, with the bound position and slide. Storage, row count and the listener come from
 * SelectableAdapter, whose count ignores the limited flag passed here.
 */
package app.player.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Slide;

import com.free.musicfm.music.player.R;

import java.util.ArrayList;

public final class CollectAdapter extends SelectableAdapter<Slide> {

    public CollectAdapter(ArrayList<Slide> items, boolean limited) {
        super(items, limited);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_collect_item, parent, false);
        return new CollectHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        CollectHolder collectHolder = (CollectHolder) holder;
        final Slide slide = items.get(position);

        collectHolder.titleView.setText(slide.title);

        collectHolder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at click time because the base class clears the listener on detach and
                // in clearItems.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position, slide);
                }
            }
        });
    }

    public class CollectHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public CollectHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item);
        }
    }
}
