/*
 * Binds and drives the home library screen: the local, collected and recently played music
 * entries, a download entry, a rotating play tag and a reorderable list of collections. bindViews
 * must run first to look up the views. The setters then update counts and install click listeners
 * that put the chosen data into the DataCache singleton before starting the matching activity,
 * which reads it from there. The collection list adapter is created on the first setCollectList
 * call and reused afterwards, and release tears it down so the next call builds a fresh one.
 */
package app.ui.library;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Slide;
import app.music.util.DataCache;
import app.music.util.SharedPrefs;
import app.player.adapter.CatalogClickListener;
import app.player.adapter.CollectionAdapter;
import app.ui.callback.FragmentContract;

import com.android.process.player.Music;
import com.free.musicfm.music.player.CollectItemActivity;
import com.free.musicfm.music.player.LocalMusicActivity;
import com.free.musicfm.music.player.PlayerMusicActivity;
import com.free.musicfm.music.player.R;
import com.free.musicfm.music.player.base.App;
import com.free.musicfm.music.player.utils.MyLinearLayoutManager;

import java.util.ArrayList;

/**
 * Every view field is null until bindViews runs, and the methods that touch views either check for
 * null or catch the NullPointerException, so calls made before binding change nothing.
 */
public class HomeMusicView implements FragmentContract {
    public TextView localMusicCountView;
    public TextView collectMusicCountView;
    public RecyclerView recyclerView;
    public LinearLayout localMusicLayout;
    public RelativeLayout collectMusicLayout;
    public RelativeLayout downloadLayout;
    public LinearLayout playerMusicLayout;
    public ImageView playTagView;

    /**
     * Null until the first setCollectList after binding; the touch callback and refreshItem treat
     * null as having no list.
     */
    public CollectionAdapter adapter = null;

    @Override
    public void bindViews(View rootView, View.OnClickListener listener) {
        localMusicCountView = rootView.findViewById(R.id.numLocalMusic);
        collectMusicCountView = rootView.findViewById(R.id.numCollectMusic);

        recyclerView = rootView.findViewById(R.id.recyclerView);
        localMusicLayout = rootView.findViewById(R.id.layoutLocalMusic);
        collectMusicLayout = rootView.findViewById(R.id.layoutCollectMusic);
        playerMusicLayout = rootView.findViewById(R.id.layoutPlayerMusic);
        downloadLayout = rootView.findViewById(R.id.layoutDownload);
        playTagView = rootView.findViewById(R.id.playTag);

        rootView.findViewById(R.id.createSongList).setOnClickListener(listener);
        rootView.findViewById(R.id.editSongList).setOnClickListener(listener);
        playTagView.setOnClickListener(listener);
        downloadLayout.setOnClickListener(listener);
    }

    /**
     * The count is filled into the localized musics format string, with a null list counted as 0;
     * for example, 12 items give that format filled with 12.
     */
    public void setLocalMusics(final ArrayList<Music> items) {
        if (null != localMusicCountView)
            localMusicCountView.setText(
                    String.format(localMusicCountView.getContext().getString(R.string.musics), items == null ? 0 : items.size()));

        if (null != localMusicLayout) {
            // The listener captures this list, so a later call replaces it with a listener holding
            // the newer list.
            localMusicLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list is handed over through the DataCache singleton before the activity
                    // starts, because the Intent carries no extras.
                    DataCache.getInstance().setItems(items);
                    localMusicLayout.getContext().startActivity(new Intent(localMusicLayout.getContext(), LocalMusicActivity.class));
                }
            });
        }

    }

    /**
     * Only the count comes from items; the click opens the collected list through a Slide built
     * here rather than by passing these items.
     */
    public void setCollectMusics(final ArrayList<Music> items) {
        if (null != collectMusicCountView)
            collectMusicCountView.setText(
                    String.format(collectMusicCountView.getContext().getString(R.string.musics), items == null ? 0 : items.size()));

        if (null != collectMusicLayout) {
            collectMusicLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Slide slide = new Slide();
                    // A Slide with a fixed id and the localized collect-music title is stored as
                    // the selection that CollectItemActivity is then opened for.
                    slide.id = "0000000000000000";
                    slide.title = collectMusicLayout.getContext().getString(R.string.collect_music);
                    DataCache.getInstance().setSelected(slide);
                    collectMusicLayout.getContext().startActivity(new Intent(collectMusicLayout.getContext(), CollectItemActivity.class));
                }
            });
        }

    }

    public void setPlayerMusics(final ArrayList<Music> items) {
        if (null != playerMusicLayout) {
            playerMusicLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Played items go into the secondary slot of DataCache, kept apart from the
                    // slot that setLocalMusics fills.
                    DataCache.getInstance().setSecondaryItems(items);
                    playerMusicLayout.getContext().startActivity(new Intent(playerMusicLayout.getContext(), PlayerMusicActivity.class));
                }
            });
        }
    }

    /**
     * Once download_state is saved as true the entry stays visible; until then it follows
     * DataCache download mode, and the first time that mode is on while the view is bound the flag
     * is saved. Example: flag false and mode on gives VISIBLE and saves true, so a later call with
     * mode off still shows it.
     */
    public void updateDownloadVisibility() {
        if (!SharedPrefs.getBoolean(App.getInstance(), "download_state", false)) {
            if (DataCache.getInstance().isDownloadMode()) {
                if (downloadLayout != null) {
                    downloadLayout.setVisibility(View.VISIBLE);
                    SharedPrefs.putValue(App.getInstance(), "download_state", true);
                }
            } else {
                if (downloadLayout != null) {
                    downloadLayout.setVisibility(View.GONE);
                }
            }
        } else {
            if (downloadLayout != null)
                downloadLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void release() {
        try {
            if (null != playTagView.getAnimation()) {
                playTagView.getAnimation().cancel();
                playTagView.clearAnimation();
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

        // Dropping the adapter makes the next setCollectList build a new adapter, layout manager
        // and drag helper.
        if (null != adapter) {
            adapter.clearItems();
            adapter = null;
        }
        if (null != recyclerView)
            recyclerView.setAdapter(null);
    }


    /**
     * The first call after binding builds the adapter, layout manager and drag helper; later calls
     * only swap the adapter's items. Without bound views the call returns and nothing is built.
     */
    public void setCollectList(ArrayList<Slide> items) throws NullPointerException {
        if (recyclerView == null)
            return;
        if (null == adapter) {
            adapter = new CollectionAdapter(items, false);
            adapter.setOnItemClickListener(new CatalogClickListener() {

                @Override
                public void onItemClick(int position, Slide slide) {
                    // Taps are ignored in select mode, where long-press drag is enabled instead,
                    // so reordering never opens a collection.
                    if (adapter.getSelectMode()) return;
                    DataCache.getInstance().setSelected(slide);
                    recyclerView.getContext().startActivity(new Intent(recyclerView.getContext(), CollectItemActivity.class));
                }

                @Override
                public void onNameClick(String name) {

                }
            });

            MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(recyclerView.getContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(adapter);

            // The drag helper is attached only here, once per new adapter, so repeated calls do
            // not stack helpers on the list.
            new ItemTouchHelper(itemTouchCallback).attachToRecyclerView(recyclerView);
        } else {
            adapter.setItems(items);
        }
    }

    /**
     * Redraws only the first collection whose id equals slideId, found by a linear scan; an
     * unknown id, an empty list or no adapter changes nothing.
     */
    public void refreshItem(String slideId) {
        if (null != adapter) {
            ArrayList<Slide> collections = adapter.getItems();
            if (null != collections && collections.size() > 0) {
                int size = collections.size();
                for (int i = 0; i < size; ++i) {
                    Slide slide = collections.get(i);
                    if (slide.id.equals(slideId)) {
                        adapter.notifyItemChanged(i);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Items can be dragged up and down but not swiped, and dragging starts only while the adapter
     * is in select mode, as isLongPressDragEnabled reports.
     */
    public ItemTouchHelper.Callback itemTouchCallback = new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // drag up and down, no swipe
            return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public boolean isLongPressDragEnabled() {
            if (null != adapter)
                return adapter.getSelectMode();
            return false;
        }

        // Each step of a drag passes the current source and target positions to the adapter along
        // with the application instance; true is returned even when no adapter exists.
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder srcViewHolder, RecyclerView.ViewHolder targetViewHolder) {
            if (null != adapter)
                adapter.moveItem(srcViewHolder.getAdapterPosition(), targetViewHolder.getAdapterPosition(), App.getInstance());
            return true;
        }
    };

    /**
     * Playing selects the tag and rotates it, loading the animation only once and restarting the
     * attached one on later calls; stopping drops the selection and cancels it. If no animation
     * was ever attached, the cancel call dereferences null and the empty catch swallows it, so
     * stopping first does nothing more.
     */
    public void setTagPlaying(boolean playing) {
        try {
            if (null != playTagView) {
                playTagView.setSelected(playing);
                if (playing) {
                    if (null == playTagView.getAnimation()) {
                        Animation rotate = AnimationUtils.loadAnimation(playTagView.getContext(), R.anim.tag_rorate_anim);
                        playTagView.startAnimation(rotate);
                        playTagView.getAnimation().start();
                    } else {
                        playTagView.getAnimation().start();
                    }
                } else {
                    playTagView.getAnimation().cancel();
                }
            }
        } catch (NullPointerException ex) {
        }
    }

}
