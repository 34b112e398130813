/*
 * Shows a two-column grid of items taken from the shared DataCache. Tapping an item stores it as
 * the selected item in DataCache and opens ArtistItemActivity, which reads that selection in its
 * onCreate. A play indicator icon rotates while the player state is _music_playing_. It is
 * refreshed from PlayerManager on start and on each onStateChanged, and stopped on stop. The
 * cached items are cleared from DataCache when this screen is destroyed.
 */
package com.free.musicfm.music.player;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.player.adapter.ItemClickListener;
import app.player.adapter.RankAdapter;
import app.player.adapter.SelectableAdapter;
import app.music.player.PlayerManager;
import app.music.util.DataCache;
import app.music.util.DensityUtil;
import app.music.util.SpaceItemDecoration;
import app.music.util.event.EventBusHelper;

import com.free.musicfm.music.player.base.BaseActivity;
import com.free.musicfm.music.player.utils.MyGridLayoutManager;

/**
 * 目录集合
 */
public class ArtistContentsActivity extends BaseActivity {

    public ImageView playTag;
    public RecyclerView recyclerView;
    public SelectableAdapter adapter;

    public final void initViews() {
        playTag = findViewById(R.id.playTag);
        recyclerView = findViewById(R.id.recyclerView);
        // container is a field inherited from BaseActivity. It must be set here before
        // attachBanner runs in onStart.
        container = findViewById(R.id.bannerContainer);

        TextView title = findViewById(R.id.pageTitle);
        title.setText(R.string.discovery_artist);
    }

    public final void initAdapter() {
        // The adapter, grid layout and spacing are built only once. Later calls only swap in the
        // current cache items, so the item decoration is never added twice.
        if (adapter == null) {
            adapter = new RankAdapter(DataCache.getInstance().getItems(), false);
            adapter.setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position, Object obj) {
                    try {
                        // The selection must be stored before ArtistItemActivity starts, because
                        // that screen reads it during creation. Any failure here is caught and the
                        // tap is ignored.
                        DataCache.getInstance().setSelected(obj);

                        Intent intent = new Intent(ArtistContentsActivity.this,
                                ArtistItemActivity.class);
                        startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            MyGridLayoutManager manager = new MyGridLayoutManager(this, 2);
            recyclerView.setLayoutManager(manager);

            // The 16 dp gap is converted to pixels and used for the first, third and fourth
            // insets, with 0 for the second.
            int space = (int) DensityUtil.dpToPx(this, 16);
            SpaceItemDecoration decoration = new SpaceItemDecoration(space, 0, space, space);
            recyclerView.addItemDecoration(decoration);

            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(DataCache.getInstance().getItems());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contents);

        initViews();

        EventBusHelper.getInstance().register(this);

        initAdapter();
    }

    @Override
    public void onDestroy() {
        // Any exception while detaching or clearing the adapter is caught, so the remaining
        // teardown still runs.
        try {
            if (recyclerView != null) {
                recyclerView.setAdapter(null);
            }
            adapter.clearItems();
            adapter = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();

        EventBusHelper.getInstance().unregister(this);

        // Clearing the shared items here means they do not outlive this screen.
        DataCache.getInstance().clearItems();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The indicator was stopped in onStop, so it is resynced from the player's current state
        // each time the screen becomes visible.
        onStateChanged(PlayerManager.getInstance().getPlayState());

        attachBanner();
    }

    @Override
    public void onStop() {
        super.onStop();

        setRotating(playTag, false);
    }

    @Override
    public void onStateChanged(final String state) {
        super.onStateChanged(state);

        // state can be delivered off the main thread, so the rotation change is posted with
        // runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setRotating(playTag, state.equals("_music_playing_"));
            }
        });
    }

}
