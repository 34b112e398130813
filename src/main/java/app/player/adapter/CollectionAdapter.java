/*
 * Backs a RecyclerView of playlists (Slide items) that switches between a browse look and a select
 * look through getSelectMode. Binding sets each row's title, starts an asynchronous
 * cover-and-count query through RxUtil, and wires row taps to onItemClickListener and toggle taps
 * to checkedItems. Toggle taps also report a select-all label through
 * CatalogClickListener.onNameClick. deleteSelected and toggleSelectAll work on checkedItems as a
 * whole. moveItem swaps two rows in the list and in OfflineDatabase, so the stored order follows a
 * drag.
 */
package app.player.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.OfflineDatabase;
import app.model.Slide;
import app.music.util.image.ImageLoader;
import app.repo.RxUtil;
import app.task.loader.SheetSongsLoader;

import com.android.process.player.Music;
import com.free.musicfm.music.player.R;
import com.free.musicfm.music.player.base.App;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;

public final class CollectionAdapter extends SelectableAdapter<Slide> {

    public CollectionAdapter(ArrayList<Slide> items, boolean limited) {
        super(items, limited);
    }

    /**
     * Holds the selected Slide objects. contains and remove rely on Slide's equals, and each
     * toggle's selected state is rebuilt from this list on every bind.
     */
    public ArrayList<Slide> checkedItems = new ArrayList<>();
    /**
     * For each selected slide, deletes its database rows and drops it from the list, then empties
     * the selection. Does nothing when nothing is selected.
     */
    public void deleteSelected() {
        if (checkedItems != null && checkedItems.size() > 0) {
            for (Slide item: checkedItems) {
                OfflineDatabase.getInstance().deleteCollectMenu(App.getInstance(), item.id);
                OfflineDatabase.getInstance().clearCollectMenu(App.getInstance(), item.id);
                // Each removal is followed by a full refresh, so N selected rows cause N
                // notifyDataSetChanged calls. The database rows are deleted even when items is
                // null.
                if (items != null) {
                    items.remove(item);
                    notifyDataSetChanged();
                }
            }
            checkedItems.clear();
        }
    }

    /**
     * Flips between nothing selected and everything selected, notifies a full rebind so every
     * toggle redraws, and returns true only when everything ends up selected.
     */
    public boolean toggleSelectAll() {
        boolean isAllSelected = false;
        // All-selected is judged by size alone. With 5 items and 5 checked, the list is cleared
        // and false is returned; with 3 checked, it is refilled with all 5 and true is returned.
        // An empty adapter has 0 == 0, so it clears and returns false.
        if (checkedItems.size() == items.size()) {
            checkedItems.clear();
            isAllSelected = false;
        } else {
            checkedItems.clear();
            checkedItems.addAll(items);
            isAllSelected = true;
        }
        notifyDataSetChanged();
        return isAllSelected;
    }
    @SuppressWarnings("ConstantConditions")

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The click handlers below act on the item bound to this row and report the row's current
        // position, so a drag that moves the row without a rebind keeps them right.
        final Slide item = items.get(position);
        final CollectionViewHolder viewHolder = (CollectionViewHolder) holder;

        viewHolder.titleView.setText(item.title);
        loadCoverAndCount(item.id, viewHolder.coverView, viewHolder.subtitleView);
        // Select mode shows deleteButton and swipeButton, hides the cover and makes the background
        // transparent; browse mode reverses this and restores the item background drawable.
        if (getSelectMode()) {
            viewHolder.deleteButton.setVisibility(View.VISIBLE);
            viewHolder.swipeButton.setVisibility(View.VISIBLE);
            viewHolder.coverView.setVisibility(View.GONE);
            viewHolder.backgroundLayout.setBackgroundColor(Color.parseColor("#00000000"));
        } else {
            viewHolder.deleteButton.setVisibility(View.GONE);
            viewHolder.swipeButton.setVisibility(View.GONE);
            viewHolder.coverView.setVisibility(View.VISIBLE);
            viewHolder.backgroundLayout.setBackgroundResource(R.drawable.collection_item_bg);
        }

        viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // getAdapterPosition is read at click time and can be RecyclerView.NO_POSITION
                    // while an update is pending.
                    onItemClickListener.onItemClick(viewHolder.getAdapterPosition(), item);
                }
            }
        });

        // A row's toggle shows whether its own item is selected.
        if (checkedItems.contains(item)) {
            viewHolder.deleteButton.setSelected(true);
        } else {
            viewHolder.deleteButton.setSelected(false);
        }
        // 切换单项选中状态，并更新全选按钮文字
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The view's selected state decides whether this row is being added to or removed
                // from checkedItems.
                if (v.isSelected()) {
                    checkedItems.remove(item);
                } else {
                    checkedItems.add(item);
                }

                // The flip comes after the list update because the branch above reads the old
                // state; flipping first would invert it.
                v.setSelected(!v.isSelected());

                // The label compares sizes after the change. With 4 items, selecting the fourth
                // makes 4 == 4 and sends all_not_select; any other count sends all_select. A
                // listener that is not a CatalogClickListener throws ClassCastException here.
                if (onItemClickListener != null) {
                    ((CatalogClickListener)onItemClickListener).onNameClick(v.getContext().getResources()
                            .getString(items.size() == checkedItems.size() ? R.string.all_not_select : R.string.all_select));
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_library_collect_item, parent, false);
        return new CollectionViewHolder(view);
    }

    /**
     * Shows the first song's cover and the number of songs. A null or empty result shows the
     * placeholder and a count of 0. An exception while starting the query is printed and
     * swallowed, and the views keep whatever they showed. A result that arrives after the row was
     * bound to another playlist is dropped.
     */
    public final void loadCoverAndCount(final String playlistId, final ImageView cover, final TextView subtitle) {
        // The subtitle's tag marks which playlist this row now shows. Rebinding overwrites it, and
        // the callback compares against it before touching the views.
        subtitle.setTag(playlistId);
        try {
            RxUtil.subscribe(playlistId, new Consumer<ArrayList<Music>>() {
                    @SuppressLint({"SetTextI18n", "StringFormatInvalid"})
                    @Override
                    public void accept(ArrayList<Music> musics) throws Exception {
                        // playlistId must be non-null, because equals is called on it.
                        if (!playlistId.equals(subtitle.getTag())) {
                            return;
                        }
                        if (musics != null) {
                            if (musics.size() > 0) {
                                ImageLoader.load(cover.getContext(), musics.get(0).cover, cover);
                                subtitle.setText(String.format(subtitle.getContext().getString(R.string.musics), musics.size()));
                            } else {
                                cover.setImageResource(R.mipmap.ic_place);
                                subtitle.setText(String.format(subtitle.getContext().getString(R.string.musics), 0));
                            }
                        } else {
                            cover.setImageResource(R.mipmap.ic_place);
                            subtitle.setText(String.format(subtitle.getContext().getString(R.string.musics), 0));
                        }
                    }
                }, new SheetSongsLoader());


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void moveItem(int fromPosition, int toPosition, Context context) {
        // After the swap, items.get(fromPosition) holds the slide that was at toPosition. Dragging
        // row 2 onto row 3 swaps slides A and B, then passes B and A to swapMenuOrder so the
        // stored order matches the list.
        Collections.swap(items, fromPosition, toPosition);
        OfflineDatabase.getInstance().swapMenuOrder(context, items.get(fromPosition), items.get(toPosition));
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * ViewHolder class
     */
    public class CollectionViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rootLayout;
        public ImageView coverView;
        public TextView titleView;
        public TextView subtitleView;
        public RelativeLayout backgroundLayout;
        public ImageView deleteButton, swipeButton;

        public CollectionViewHolder(View view) {
            super(view);
            rootLayout = view.findViewById(R.id.rootView);
            coverView = view.findViewById(R.id.cover);
            titleView = view.findViewById(R.id.title);
            subtitleView = view.findViewById(R.id.subtitle);
            deleteButton = view.findViewById(R.id.deleteButton);
            swipeButton = view.findViewById(R.id.swipdeButton);
            backgroundLayout = view.findViewById(R.id.bg_layout);
        }
    }
}
