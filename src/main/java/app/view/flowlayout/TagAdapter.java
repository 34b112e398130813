/*
 * Holds the item list and a single OnDataChangedListener. getView builds one view per position,
 * and notifyDataChanged calls the listener, doing nothing when none is set.
 */
package app.view.flowlayout;

import android.view.View;

import com.free.musicfm.music.player.view.flowLayout.FlowLayout;

import java.util.List;

/**
 * Supplies the tag views of a TagFlowLayout, one per item.
 */
public abstract class TagAdapter<T> {

    public List<T> items;
    public OnDataChangedListener listener = null;

    public TagAdapter(List<T> items) {
        this.items = items;
    }

    public int getCount() {
        // A null list counts as 0 items.
        return items == null ? 0 : items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public void setOnDataChangedListener(OnDataChangedListener listener) {
        // Only one listener is held, and a later call replaces the earlier one.
        this.listener = listener;
    }

    /**
     * Makes the attached layout build its tag views again.
     */
    public void notifyDataChanged() {
        if (listener != null) {
            listener.onChanged();
        }
    }

    public interface OnDataChangedListener {
        void onChanged();
    }
}
