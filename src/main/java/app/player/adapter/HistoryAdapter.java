package app.player.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.free.musicfm.music.player.R;

import java.util.ArrayList;

/**
 * Search history rows. Tapping the text reports onItemSelected, tapping delete onItemClick.
 */
public final class HistoryAdapter extends SelectableAdapter<String> {

    public HistoryAdapter(ArrayList<String> items, boolean limited) {
        super(items, limited);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final HistoryViewHolder viewHolder = (HistoryViewHolder) holder;
        final String text = items.get(position);

        viewHolder.historyText.setText(text);
        // Reports the position captured at bind time.
        viewHolder.historyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    ((StringItemListener)onItemClickListener).onItemSelected(position, text);
                }
            }
        });
        // Delete reads getLayoutPosition at click time, so it reports where the row is laid out
        // now. The casts require a StringItemListener; any other listener type throws
        // ClassCastException when a row is tapped.
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (onItemClickListener != null) {
                    ((StringItemListener)onItemClickListener).onItemClick(viewHolder.getLayoutPosition(), text);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_search_history_item, parent, false);
        return new HistoryViewHolder(view);
    }

    /**
     * ViewHolder class
     */
    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        public TextView historyText;
        public ImageView deleteButton;
        public HistoryViewHolder(View view) {
            super(view);
            historyText = view.findViewById(R.id.history);
            deleteButton = view.findViewById(R.id.delete);
        }
    }
}
