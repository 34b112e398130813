/*
 * Shows the songs of one saved collection and lets the user play them, share the app, add a song
 * to another collection, download it or delete it from this collection. The collection is a Slide
 * taken from DataCache's selected item. onCreate binds the views, then loadCollectItem sets
 * collectItem and the title, and then loadData reads the songs from OfflineDatabase into musicList
 * before setupRecyclerView and updateCover use that list. The order matters: loadData dereferences
 * collectItem, and updateCover reads musicList. The click callbacks read the musicList and
 * collectItem fields when a tap happens, so a delete or a reload is seen by later taps. The play
 * tag follows PlayerManager's state from onStart until onStop, and onDestroy resets the DataCache
 * selection that loadCollectItem read.
 */
package com.free.musicfm.music.player;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.OfflineDatabase;
import app.model.Slide;
import app.music.player.PlayerManager;
import app.music.util.DataCache;
import app.music.util.DownloadHelper;
import app.music.util.IntentUtil;
import app.music.util.event.EventBusHelper;
import app.util.event.EventTracker;
import app.music.util.image.ImageLoader;
import app.player.adapter.DailyAdapter;
import app.player.adapter.MusicMenuListener;
import app.player.adapter.SelectableAdapter;
import app.music.core.common.lib.dialog.ConfirmDialog;
import app.dialog.MusicMenuDialog;
import app.dialog.NameInputDialog;
import app.dialog.PlaylistDialog;

import com.android.process.player.Music;
import com.free.musicfm.music.player.base.App;
import com.free.musicfm.music.player.base.BaseActivity;
import com.free.musicfm.music.player.utils.MyLinearLayoutManager;

import java.util.ArrayList;

public class CollectItemActivity extends BaseActivity {

    /**
     * Set only by loadCollectItem. It stays null when the cached selection is null or is not a
     * Slide, and then loadData fails on its id and no list is shown.
     */
    public Slide collectItem = null;

    /**
     * Songs of collectItem as read from OfflineDatabase. It is handed to the adapter and to
     * PlayerManager, and the delete handler edits it in place.
     */
    public ArrayList<Music> musicList = null;
    /**
     * Created once by setupRecyclerView; later calls only pass it the current musicList.
     */
    public SelectableAdapter adapter = null;

    public TextView titleView;
    public ImageView coverView;
    public ImageView playTagView;
    public RecyclerView recyclerView;
    public ProgressBar loadProgress;
    public ImageView blurBackground;

    /**
     * The progress bar is hidden both on success and on failure. A NullPointerException from a
     * null collectItem, a null result list or a missing recyclerView ends the load early, so
     * setupRecyclerView or updateCover may be skipped.
     */
    public final void loadData() {
        try {
            setLoading(true);
            musicList = OfflineDatabase.getInstance()
                    .getCollectMusics(App.getInstance(), this.collectItem.id);
            setLoading(false);
            setupRecyclerView();
            updateCover();
        } catch (NullPointerException e) {
            e.printStackTrace();
            setLoading(false);
        }
    }

    /**
     * Any exception is only logged. A wrong type in the cache throws ClassCastException, and a
     * null selection fails when the title is set; either way collectItem keeps its previous value,
     * which is null on first use.
     */
    public final void loadCollectItem() {
        try {
            this.collectItem = (Slide) DataCache.getInstance().getSelected();
            titleView.setText(this.collectItem.title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void bindViews() {
        titleView = findViewById(R.id.title);
        coverView = findViewById(R.id.cover);
        playTagView = findViewById(R.id.playTag);
        recyclerView = findViewById(R.id.recyclerView);
        loadProgress = findViewById(R.id.loadProgress);

        // container is a field of BaseActivity, not of this class.
        container = findViewById(R.id.bannerContainer);
        blurBackground = findViewById(R.id.blurBackground);
    }

    /**
     * Does nothing while loadProgress is null, for example before bindViews or when the layout has
     * no such view.
     */
    public final void setLoading(boolean loading) {
        if (loadProgress != null) {
            loadProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The first call creates the adapter and its listener and attaches them with a linear layout
     * manager. Every later call only gives the existing adapter the current musicList. A null
     * recyclerView makes the first call throw, and loadData catches that.
     */
    public final void setupRecyclerView() throws NullPointerException {
        if (this.adapter == null) {
            this.adapter = new DailyAdapter(musicList, false);
            this.adapter.setOnItemClickListener(new MusicMenuListener() {
                @Override
                public void playMusic(int position, Music music) {
                    // The whole collection becomes the playlist and position picks the start, so
                    // it must index musicList in the order the adapter shows it.
                    PlayerManager.getInstance().setPlaylist(musicList, false);
                    PlayerManager.getInstance().playAt(position);
                }

                @Override
                public void onItemClick(final int position, final Music music) {
                    try {
                        MusicMenuDialog dialog = new MusicMenuDialog(CollectItemActivity.this, music, MusicMenuDialog.ROW_DELETE);
                        dialog.setListener(new MusicMenuDialog.MenuActionListener() {
                            @Override
                            public void onShare() {
                                IntentUtil.shareApp(App.getInstance());
                            }

                            @Override
                            public void onAddToPlaylist() {
                                PlaylistDialog dialog = new PlaylistDialog(CollectItemActivity.this);
                                dialog.setListener(new PlaylistDialog.PlaylistPickerListener() {
                                    @Override
                                    public void onCreateNew() {
                                        NameInputDialog dialog = new NameInputDialog(CollectItemActivity.this);
                                        dialog.setListener(new NameInputDialog.TextInputListener() {
                                            @Override
                                            public void onTextInput(String text) {
                                                // An empty name only shows a toast. A valid name
                                                // creates a new collection with that name, and the
                                                // tapped song is not added to it here.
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
                                        // This fixed id is the same one onConfirm tests, so adds
                                        // here pair with trackAddToDefault rather than
                                        // trackAddToPlaylist(id).
                                        OfflineDatabase.getInstance()
                                                .addCollectMusic(App.getInstance(), "0000000000000000", music);
                                        EventTracker.getInstance().trackAddToDefault();
                                    }

                                    @Override
                                    public void onPick(Slide item) {
                                        // item is the collection picked in PlaylistDialog, and its
                                        // id keys both the insert and the tracked event.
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
                                    // Only items whose url starts with "http", ignoring case, are
                                    // downloaded. Others return silently. A null url throws and is
                                    // caught below.
                                    if (!music.url.toLowerCase().startsWith("http")) {
                                        return;
                                    }
                                    DownloadHelper.downloadMusic(CollectItemActivity.this, music);
                                    showToast(R.string.add_download);
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onDelete() {
                                ConfirmDialog dialog = new ConfirmDialog(CollectItemActivity.this);
                                // The confirm message is a format string filled with the song's
                                // title.
                                dialog.setMessage(String.format(getString(R.string.confirm_delete_music), music.title));
                                dialog.setCallback(new ConfirmDialog.DialogCallback() {
                                    @Override
                                    public void onConfirm() {
                                        // The database row for this collection and song is deleted
                                        // first. Then the same Music object is removed from
                                        // musicList, and the adapter is refreshed.
                                        // ArrayList.remove(Object) matches by equals, so the
                                        // tapped instance must still be in the list.
                                        OfflineDatabase.getInstance()
                                                .deleteCollectMusic
                                                        (App.getInstance(), collectItem.id, music.id);
                                        musicList.remove(music);
                                        adapter.setItems(musicList);
                                        // The all-zero id is the default collection
                                        if (collectItem.id.equals("0000000000000000")) {
                                            EventTracker.getInstance().trackAddToDefault();
                                        } else {
                                            EventTracker.getInstance().trackAddToPlaylist(collectItem.id);
                                        }
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                                dialog.show();
                            }
                        });
                        dialog.show();
                    } catch (WindowManager.BadTokenException e) {
                        e.printStackTrace();
                    }
                }
            });
            MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(musicList);
        }
    }

    /**
     * The first song's cover is used both for the cover image and for the blurred background. An
     * empty list shows the placeholder and leaves the background as it was. A null musicList
     * throws, and loadData catches that.
     */
    public final void updateCover() throws NullPointerException {
        if (musicList.size() > 0) {
            ImageLoader.loadImage(this, musicList.get(0).cover, coverView);
            ImageLoader.loadBlurImage(this, musicList.get(0).cover, blurBackground);
        } else {
            coverView.setImageResource(R.mipmap.ic_place);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);
        bindViews();
        loadCollectItem();
        loadData();
        EventBusHelper.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        // The adapter is emptied and detached before musicList is cleared. After the superclass
        // teardown, the DataCache selection that loadCollectItem read is reset to null.
        if (adapter != null) {
            adapter.clearItems();
        }
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        if (musicList != null) {
            musicList.clear();
        }
        super.onDestroy();
        EventBusHelper.getInstance().unregister(this);
        DataCache.getInstance().setSelected(null);
    }

    /**
     * Plays the whole collection from its first song, using the same playlist call as a row tap.
     */
    public void onPlay(View view) {
        PlayerManager.getInstance().setPlaylist(musicList, false);
        PlayerManager.getInstance().playAt(0);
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
