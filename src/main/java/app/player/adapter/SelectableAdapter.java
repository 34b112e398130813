/*
 * Base for the list adapters. It holds the item list, an optional click listener, a limited flag,
 * a select-mode flag and a list of selected items. Each setter replaces the stored reference and
 * redraws every row with notifyDataSetChanged. The listener is dropped when the adapter is
 * detached from its RecyclerView or when items are cleared, so callers must set it again before
 * taps reach them.
 */
package app.player.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public abstract class SelectableAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Stored by reference, so when a caller later changes the list, rows update only after a
     * setter call or the caller's own notify.
     */
    public ArrayList<T> items = null;
    public ItemClickListener onItemClickListener = null;

    /**
     * Read by subclasses; the count in this class ignores it.
     */
    public boolean limited = false;
    public boolean selectMode = false;
    /**
     * Null means nothing is selected. Subclasses test membership against this list.
     */
    public ArrayList<T> selectedItems = null;

    public SelectableAdapter(ArrayList<T> items) {
        this.items = items;
        this.limited = false;
    }

    public SelectableAdapter(ArrayList<T> items, boolean limited) {
        this.items = items;
        this.limited = limited;
    }

    public void setItems(ArrayList<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setSelectedItems(ArrayList<T> selectedItems) {
        this.selectedItems = selectedItems;
        notifyDataSetChanged();
    }

    public void setItemsAndSelected(ArrayList<T> items, ArrayList<T> selectedItems) {
        this.items = items;
        this.selectedItems = selectedItems;
        notifyDataSetChanged();
    }

    public ArrayList<T> getItems() {
        return this.items;
    }

    public void clearItems() {
        this.onItemClickListener = null;
        try {
            if (this.items != null) {
                // Empties the caller's own list but sends no notifyDataSetChanged. Any exception
                // from clear is swallowed.
                this.items.clear();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Subclasses that override detach reach this through super, so the listener is cleared for
        // them too.
        this.onItemClickListener = null;
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.onItemClickListener = itemClickListener;
    }

    public void clearOnItemClickListener() {
        this.onItemClickListener = null;
    }

    public boolean getSelectMode() {
        return this.selectMode;
    }

    /**
     * Turning it on is ignored when there are no items, so select mode can only be turned on for a
     * non-empty list. Turning it off always works.
     */
    public void setSelectMode(boolean selectMode) {
        if (selectMode && this.items == null) {
            return;
        }
        if (selectMode && this.items.size() <= 0) {
            return;
        }
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }
}
