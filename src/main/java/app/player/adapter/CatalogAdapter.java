/*
 * Lists catalogs as one-line text rows and highlights exactly one of them through the title view's
 * selected state. The highlight follows selectedItem, matched by id; while nothing is selected,
 * the first row is highlighted. Taps on a title go to the shared click listener from
 * SelectableAdapter with the bound position and catalog.
 */
package app.player.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Catalog;

import com.free.musicfm.music.player.R;

import java.util.ArrayList;

public final class CatalogAdapter extends SelectableAdapter<Catalog> {

    /**
     * Null until setSelectedItem is called, and while null the row at position 0 counts as
     * selected.
     */
    public Catalog selectedItem = null;

    public CatalogAdapter(ArrayList<Catalog> items, boolean limited) {
        super(items, limited);
    }

    public void setSelectedItem(Catalog item) {
        this.selectedItem = item;
        notifyDataSetChanged();
    }

    @Override
    public void setItems(ArrayList<Catalog> items) {
        super.setItems(items);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_catalog_item, parent, false);
        return new CatalogHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        CatalogHolder holder = (CatalogHolder) viewHolder;
        final Catalog catalog = items.get(position);
        holder.titleView.setText(catalog.name);

        // Every branch sets selected to true or false explicitly, so a recycled holder never keeps
        // the highlight of the row it showed before. Matching is by id, so a different Catalog
        // object with the same id still counts as selected.
        if (selectedItem != null) {
            if (selectedItem.id.equals(catalog.id)) {
                holder.titleView.setSelected(true);
            } else {
                holder.titleView.setSelected(false);
            }
        }else {
            if (position == 0) {
                holder.titleView.setSelected(true);
            }else {
                holder.titleView.setSelected(false);
            }
        }

        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener can be null here because the base class clears it on detach and in
                // clearItems.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position, catalog);
                }
            }
        });
    }

    public class CatalogHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public CatalogHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.catalogItem);
        }
    }
}
