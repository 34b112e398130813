/*
 * Lists the songs that DataCache holds for the daily page and lets the user play them, share the
 * app, add a song to a collection or queue a download. onCreate binds the views, registers with
 * EventBusHelper, then builds the adapter once in loadDailyMusic over the cached list. The click
 * listener captures that list object, so playback always uses the list read at creation. onDestroy
 * detaches the adapter and clears the cached items, so the list must be put in DataCache before
 * this activity starts. The play tag spins only while PlayerManager reports playing, between
 * onStart and onStop.
 */
package com.free.musicfm.music.player;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.music.player.PlayerManager;
import app.music.util.DataCache;
import app.music.util.DownloadHelper;
import app.music.util.IntentUtil;
import app.music.util.event.EventBusHelper;
import app.util.event.EventTracker;
import app.data.OfflineDatabase;
import app.model.Slide;
import app.player.adapter.DailyAdapter;
import app.player.adapter.MusicMenuListener;
import app.player.adapter.SelectableAdapter;
import app.dialog.MusicMenuDialog2;
import app.dialog.NameInputDialog;
import app.dialog.PlaylistDialog;

import com.android.process.player.Music;
import com.free.musicfm.music.player.base.App;
import com.free.musicfm.music.player.base.BaseActivity;
import com.free.musicfm.music.player.utils.MyLinearLayoutManager;

import java.util.ArrayList;

public class DailyMusicActivity extends BaseActivity {

    /**
     * Built once in loadDailyMusic and set to null in onDestroy.
     */
    public SelectableAdapter adapter = null;

    public ImageView playTagView;
    public RecyclerView recyclerView;

    /**
     * recyclerView must be bound here before loadDailyMusic attaches the adapter. The page title
     * is fixed to the daily string, and its view is not kept in a field.
     */
    public final void initViews() {
        playTagView = findViewById(R.id.playTag);
        recyclerView = findViewById(R.id.recyclerView);
        container = findViewById(R.id.bannerContainer);

        TextView pageTitle = findViewById(R.id.pageTitle);
        pageTitle.setText(R.string.discovery_daily);
    }

    public final void loadDailyMusic() {
        // The adapter and the player both receive the list object that DataCache returned, without
        // a copy.
        final ArrayList<Music> items = DataCache.getInstance().getItems();
        this.adapter = new DailyAdapter(items, false);
        this.adapter.setOnItemClickListener(new MusicMenuListener() {
            @Override
            public void playMusic(int position, Music music) {
                // The captured list becomes the playlist, and position is the adapter position
                // of the tapped item.
                PlayerManager.getInstance().setPlaylist(items, false);
                PlayerManager.getInstance().playAt(position);
            }

            @Override
            public void onItemClick(final int position, final Music music) {
                // This menu is built from the activity alone, without the tapped song; the song
                // reaches its actions only through the captured music variable.
                MusicMenuDialog2 dialog = new MusicMenuDialog2(DailyMusicActivity.this);
                dialog.setListener(new MusicMenuDialog2.MenuActionListener() {
                    @Override
                    public void onShare() {
                        IntentUtil.shareApp(App.getInstance());
                    }

                    @Override
                    public void onAddToPlaylist() {
                        PlaylistDialog dialog = new PlaylistDialog(DailyMusicActivity.this);
                        dialog.setListener(new PlaylistDialog.PlaylistPickerListener() {
                            @Override
                            public void onCreateNew() {
                                NameInputDialog dialog = new NameInputDialog(DailyMusicActivity.this);
                                dialog.setListener(new NameInputDialog.TextInputListener() {
                                    @Override
                                    public void onTextInput(String text) {
                                        // An empty name only shows a toast. A valid name creates a
                                        // new, empty collection; the tapped song is not added to
                                        // it here.
                                        if (IntentUtil.isEmpty(text)) {
                                            showToast(R.string.no_empty);
                                        } else {
                                            OfflineDatabase.getInstance()
                                                    .addCollectMenu(App.getInstance(), text);
                                            EventTracker.getInstance().trackNewPlaylist();
                                        }
                                    }
                                });
                                dialog.show();
                            }

                            @Override
                            public void onAddToDefault() {
                                // This is the same fixed id that CollectItemActivity checks before
                                // sending trackAddToDefault.
                                OfflineDatabase.getInstance()
                                        .addCollectMusic(App.getInstance(), "0000000000000000", music);
                                EventTracker.getInstance().trackAddToDefault();
                            }

                            @Override
                            public void onPick(Slide item) {
                                // item is the collection picked in PlaylistDialog, and its id keys
                                // both the insert and the tracked event.
                                OfflineDatabase.getInstance()
                                        .addCollectMusic(App.getInstance(), item.id, music);
                                EventTracker.getInstance().trackAddToPlaylist(item.id);
                            }
                        });
                        dialog.show();
                    }

                    @Override
                    public void onDownload() {
                        try {
                            // Only items whose url starts with "http", ignoring case, are queued. A
                            // null url throws and is caught below.
                            if (!music.url.toLowerCase().startsWith("http")) {
                                return;
                            }
                            DownloadHelper.downloadMusic(DailyMusicActivity.this, music);
                            showToast(R.string.add_download);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                });
                dialog.show();
            }
        });
        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contents);
        initViews();
        EventBusHelper.getInstance().register(this);
        loadDailyMusic();
    }

    @Override
    public void onDestroy() {
        // Detaching is wrapped so that a failure there is logged and the rest of the teardown
        // still runs.
        try {
            if (recyclerView != null) {
                recyclerView.setAdapter(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter = null;
        super.onDestroy();
        EventBusHelper.getInstance().unregister(this);
        // Resets the DataCache items that loadDailyMusic read, after the adapter has been dropped.
        DataCache.getInstance().clearItems();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Syncs the tag with the player's current state, because onStop left it not rotating.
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
        super.onStateChanged(state);
        // The play tag only spins while music is playing
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // runOnUiThread runs the block at once when called on the main thread and posts it
                // otherwise, so the view is touched only from the main thread.
                setRotating(playTagView, state.equals("_music_playing_"));
            }
        });
    }

}
