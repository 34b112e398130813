/*
 * Lists tracks handed over through DataCache. A row can play from its position with the whole list
 * as the playlist, or open a dialog that adds that one track to a playlist. The activity registers
 * with EventBusHelper in onCreate and unregisters in onDestroy. Its onStateChanged spins
 * playTagView while the state is "_music_playing_". onStart syncs the icon with the current player
 * state and shows the banner, onStop stops the spin, and onDestroy empties the cache.
 */
package com.free.musicfm.music.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.music.player.PlayerManager;
import app.music.util.DataCache;
import app.music.util.IntentUtil;
import app.music.util.event.EventBusHelper;
import app.util.event.EventTracker;
import app.data.OfflineDatabase;
import app.model.Slide;
import app.player.adapter.DailyAdapter;
import app.player.adapter.MusicMenuListener;
import app.player.adapter.SelectableAdapter;
import app.dialog.NameInputDialog;
import app.dialog.PlaylistDialog;

import com.android.process.player.Music;
import com.free.musicfm.music.player.base.App;
import com.free.musicfm.music.player.base.BaseActivity;
import com.free.musicfm.music.player.utils.MyLinearLayoutManager;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class LocalMusicActivity extends BaseActivity {
    public RecyclerView recyclerView;
    public SelectableAdapter adapter = null;
    public ImageView playTagView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contents);
        initViews();
        // Registered after initViews, so playTagView exists before any state event arrives.
        EventBusHelper.getInstance().register(this);
        try {
            loadLocalMusic();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void initViews() {
        playTagView = findViewById(R.id.playTag);
        recyclerView = findViewById(R.id.recyclerView);
        container = findViewById(R.id.bannerContainer);
        TextView titleView = findViewById(R.id.pageTitle);
        titleView.setText(R.string.local_music);
    }

    public final void loadLocalMusic() throws Exception {
        try {
            ArrayList<Music> models = DataCache.getInstance().getItems();
            // The cached list is used as is, not copied, so the adapter shares it with DataCache
            // until onDestroy clears it.
            adapter = new DailyAdapter(models, false);
            adapter.setOnItemClickListener(new MusicMenuListener() {
                @Override
                public void playMusic(int position, Music music) {
                    // The player's playlist is replaced with the adapter's items on every play,
                    // then playback starts at the tapped position.
                    PlayerManager.getInstance().setPlaylist(adapter.getItems(), false);
                    PlayerManager.getInstance().playAt(position);
                }

                @Override
                public void onItemClick(int position, Music music) {
                    PlaylistDialog d = new PlaylistDialog(LocalMusicActivity.this);
                    d.setListener(new PlaylistDialog.PlaylistPickerListener() {
                        @Override
                        public void onCreateNew() {
                            NameInputDialog d = new NameInputDialog(LocalMusicActivity.this);
                            d.setListener(new NameInputDialog.TextInputListener() {
                                @Override
                                public void onTextInput(String name) {
                                    if (IntentUtil.isEmpty(name)) {
                                        showToast(R.string.no_empty);
                                        return;
                                    }
                                    OfflineDatabase.getInstance().addCollectMenu(App.getInstance(), name);
                                    EventTracker.getInstance().trackNewPlaylist();
                                }
                            });
                            d.show();
                        }

                        @Override
                        public void onPick(Slide slide) {
                            // Unlike the download screen, a single track is added at once, with no
                            // loading overlay.
                            OfflineDatabase.getInstance().addCollectMusic(App.getInstance(), slide.id, music);
                            EventTracker.getInstance().trackAddToPlaylist(slide.id);
                        }

                        @Override
                        public void onAddToDefault() {
                            OfflineDatabase.getInstance().addCollectMusic(App.getInstance(), "0000000000000000", music);
                            EventTracker.getInstance().trackAddToDefault();
                        }
                    });
                    d.show();
                }
            });
            MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The icon is stopped in onStop, so each start resyncs it with the player's current state.
        onStateChanged(PlayerManager.getInstance().getPlayState());
        attachBanner();
    }

    @Override
    public void onStop() {
        super.onStop();
        setRotating(playTagView, false);
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
        } catch (IllegalArgumentException e) {
            // The exception is swallowed and the framework's flag set, so the activity keeps
            // running.
            markActivityCalled();
            e.printStackTrace();
        }
    }

    // Sets Activity.mCalled so the framework accepts the interrupted super.onResume() call.
    public final void markActivityCalled() {
        try {
            Field field = Activity.class.getDeclaredField("mCalled");
            field.setAccessible(true);
            field.setBoolean(this,true);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        try {
            if (adapter != null) {
                // The click listener is an inner class that holds this activity, so it is cleared
                // before the adapter is dropped.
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
        // Unregistering and clearing the cache happen after super.onDestroy.
        EventBusHelper.getInstance().unregister(this);
        DataCache.getInstance().clearItems();
    }

    @Override
    public void onStateChanged(final String state) {
        super.onStateChanged(state);
        // The view change is posted through runOnUiThread. Any state other than "_music_playing_"
        // stops the spin.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setRotating(playTagView, state.equals("_music_playing_"));
            }
        });
    }
}
