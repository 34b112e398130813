/*
 * Lists the recently played tracks from DataCache's secondary items, with a play tag icon that
 * spins while playback runs. The adapter and its MusicItemListener share one ArrayList, so menu
 * deletes and play positions act on the rows that are shown. On destroy it detaches the adapter
 * and its listener, unregisters from events and releases DataCache.
 */
package com.free.musicfm.music.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.player.adapter.DailyAdapter;
import app.player.adapter.SelectableAdapter;
import app.music.player.PlayerManager;
import app.music.util.DataCache;
import app.music.util.event.EventBusHelper;

import com.free.musicfm.music.player.base.BaseActivity;
import com.free.musicfm.music.player.utils.MyLinearLayoutManager;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class PlayerMusicActivity extends BaseActivity {
    public RecyclerView recyclerView;
    /**
     * Null until loadRecentList succeeds, and set back to null in onDestroy.
     */
    public SelectableAdapter adapter = null;
    public ImageView playTagView;


    public final void initViews() {
        playTagView = findViewById(R.id.playTag);
        recyclerView = findViewById(R.id.recyclerView);
        container = findViewById(R.id.bannerContainer);
        TextView titleView = findViewById(R.id.pageTitle);
        titleView.setText("最近播放");
    }

    /**
     * Any failure while building the list is caught inside, so the screen simply has no adapter
     * and onCreate's catch is never reached.
     */
    public final void loadRecentList() throws Exception {
        try {
            final ArrayList items = DataCache.getInstance().getSecondaryItems();
            adapter = new DailyAdapter(items, false);
            adapter.setOnItemClickListener(new MusicItemListener(this, items));
            MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contents);
        initViews();
        // Registered before the list loads, and unregistered only in onDestroy, not in onStop.
        EventBusHelper.getInstance().register(this);
        try {
            loadRecentList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // The click listener and the RecyclerView's adapter are cleared before super.onDestroy.
        // The event unregister and DataCache.release come after it.
        try {
            if (adapter != null) {
                adapter.clearOnItemClickListener();
                adapter = null;
            }
            if (recyclerView != null) {
                recyclerView.setAdapter(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
        EventBusHelper.getInstance().unregister(this);
        DataCache.getInstance().release();
    }

    @Override
    public void onResume() {
        // If super.onResume throws IllegalArgumentException, markActivityCalled sets Activity's
        // private mCalled flag, so the framework's check that super.onResume ran still passes.
        try {
            super.onResume();
        } catch (IllegalArgumentException e) {
            markActivityCalled();
            e.printStackTrace();
        }
    }

    /** 反射设置 mCalled，标记 super.onResume() 已调用 */
    public final void markActivityCalled() {
        // A missing field or refused access is only logged, and the flag keeps its previous value.
        try {
            Field mCalled = Activity.class.getDeclaredField("mCalled");
            mCalled.setAccessible(true);
            mCalled.setBoolean(this, true);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Syncs the play tag with the current state on each start, because onStop stops its
        // rotation.
        onStateChanged(PlayerManager.getInstance().getPlayState());
        attachBanner();
    }

    @Override
    public void onStop() {
        super.onStop();
        setRotating(playTagView, false);
    }

    @Override
    public void onStateChanged(final String state) {
        // The base handling runs first. The tag spins only for "_music_playing_"; every other
        // state stops it.
        super.onStateChanged(state);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setRotating(playTagView, state.equals("_music_playing_"));
            }
        });
    }
}
