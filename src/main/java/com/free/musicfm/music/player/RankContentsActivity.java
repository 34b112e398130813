/*
 * Shows the cached list of rankings and opens RankItemActivity for a tapped one, passing the
 * choice through DataCache's selected item rather than the Intent. The list is read from DataCache
 * when the screen is built. onDestroy clears those cached items, so the list must be filled again
 * elsewhere before this screen is reopened. A playing indicator follows the player state from the
 * event bus and from PlayerManager on each start, and rotates only while the state string is the
 * playing one.
 */
package com.free.musicfm.music.player;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.player.adapter.ItemClickListener;
import app.player.adapter.SelectableAdapter;
import app.player.adapter.SongSetAdapter;
import app.model.Rank;
import app.music.player.PlayerManager;
import app.music.util.DataCache;
import app.music.util.DensityUtil;
import app.music.util.SpaceItemDecoration;
import app.music.util.event.EventBusHelper;

import com.free.musicfm.music.player.base.BaseActivity;
import com.free.musicfm.music.player.utils.MyLinearLayoutManager;

import java.util.ArrayList;

public class RankContentsActivity extends BaseActivity {
    public RecyclerView recyclerView;
    public SelectableAdapter adapter = null;
    public ImageView playTag;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contents);
        initViews();
        EventBusHelper.getInstance().register(this);
        initRecyclerView();
    }
    public final void initViews(){
        playTag= findViewById(R.id.playTag);
        recyclerView=findViewById(R.id.recyclerView);
        // container is inherited from BaseActivity and is assigned here, before onStart calls
        // attachBanner.
        container = findViewById(R.id.bannerContainer);
        ((TextView)findViewById(R.id.pageTitle)).setText(R.string.discovery_rank);
    }
    public final void initRecyclerView(){
        // Any failure here, including a missing list, is swallowed and leaves the view without an
        // adapter, so the screen stays empty.
        try {
            ArrayList<Rank> list = DataCache.getInstance().getItems();
            adapter=new SongSetAdapter(list,false);
            adapter.setOnItemClickListener(new ItemClickListener<Rank>() {
                @Override
                public void onItemClick(int pos, Rank item) {
                    // The selection must be stored before the new screen starts, because
                    // RankItemActivity's loadHeader reads it from DataCache.
                    DataCache.getInstance().setSelected(item);
                    startActivity(new Intent(RankContentsActivity.this,RankItemActivity.class));
                }
            });
            MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            // The spacing is 16 dp converted to pixels for this device, and it fills three of the
            // four decoration arguments.
            int spacing=(int) DensityUtil.dpToPx(this,16);
            recyclerView.addItemDecoration(new SpaceItemDecoration(spacing,0,spacing,spacing));
            recyclerView.setAdapter(adapter);
        }catch (Exception e){

        }

    }
    @Override
    public void onStateChanged(final String status) {
        super.onStateChanged(status);
        // Player state can arrive off the main thread, so the view change is posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setRotating(playTag, status.equals("_music_playing_"));
            }
        });
    }
    @Override
    public void onDestroy() {
        try {
            if(recyclerView!=null){
                recyclerView.setAdapter(null);
            }
            if(adapter!=null){
                adapter.clearItems();
                adapter=null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
        EventBusHelper.getInstance().unregister(this);
        DataCache.getInstance().clearItems();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStop stops the rotation, so each start restores it from the player's current state.
        onStateChanged(PlayerManager.getInstance().getPlayState());
        attachBanner();
    }

    @Override
    public void onStop() {
        super.onStop();
        setRotating(playTag,false);
    }
}
