/*
 * Shows the song lists held in DataCache as a spaced vertical list; tapping one stores it as
 * DataCache's selected item and opens SongsetItemActivity, which reads it from there. onCreate
 * inflates the layout, binds views, registers with the event bus and then builds the list. onStart
 * syncs the spinning play tag with the player's current state and attaches the banner, and onStop
 * stops the spin. onDestroy detaches the adapter, unregisters and clears the cached items, so that
 * shared list lasts only as long as this screen.
 */
package com.free.musicfm.music.player;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.player.adapter.ItemClickListener;
import app.player.adapter.SelectableAdapter;
import app.player.adapter.SongListAdapter;
import app.model.SongList;
import app.music.util.DataCache;
import app.music.util.DensityUtil;
import app.music.util.SpaceItemDecoration;
import app.music.util.event.EventBusHelper;
import app.music.player.PlayerManager;

import com.free.musicfm.music.player.base.BaseActivity;
import com.free.musicfm.music.player.utils.MyLinearLayoutManager;

public class SongsetContentsActivity extends BaseActivity {

    public ImageView playTag;
    public RecyclerView recyclerView;

    public final void initViews() {
        playTag = findViewById(R.id.playTag);
        recyclerView = findViewById(R.id.recyclerView);
        // container is a BaseActivity field, set here before onStart calls attachBanner.
        container = findViewById(R.id.bannerContainer);
        ((TextView) findViewById(R.id.pageTitle)).setText(R.string.discovery_song_list);
    }


    public final void setupRecyclerView() {
        SelectableAdapter<SongList> adapter = new SongListAdapter(DataCache.getInstance().getItems(), false);
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position, Object item) {
                try {
                    // The selection travels through DataCache rather than the Intent, so
                    // SongsetItemActivity must read it in its own onCreate before anything resets
                    // it.
                    DataCache.getInstance().setSelected(item);
                    Intent intent = new Intent(SongsetContentsActivity.this, SongsetItemActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // 16dp is converted to pixels once and passed for three of SpaceItemDecoration's four
        // sides, with 0 as the second argument.
        int offset = (int) DensityUtil.dpToPx(this, 16);
        recyclerView.addItemDecoration(new SpaceItemDecoration(offset, 0, offset, offset));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contents);
        initViews();
        EventBusHelper.getInstance().register(this);
        setupRecyclerView();
    }

    @Override
    public void onDestroy() {
        try {
            if (recyclerView != null) {
                // Detaching the adapter first lets the list release its views before the cached
                // items are cleared below.
                recyclerView.setAdapter(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
        EventBusHelper.getInstance().unregister(this);
        // Cleared after super.onDestroy, this empties the shared list that the adapter was built
        // on.
        DataCache.getInstance().clearItems();
    }

    @Override
    public void onStart() {
        super.onStart();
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
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the exact "_music_playing_" state spins the tag, and every other state
                // stops it. Posting through runOnUiThread keeps the view change on the UI thread,
                // whichever thread delivers the state.
                setRotating(playTag, state.equals("_music_playing_"));
            }
        });
    }
}
