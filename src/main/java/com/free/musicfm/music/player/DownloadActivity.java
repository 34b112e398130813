/*
 * Shows the user's downloads in two tabs, finished and in progress, over a single RecyclerView,
 * with a menu to share, add to a collection or delete for finished songs. The showingDownloaded
 * flag picks the tab. loadDownloadedList and loadDownloadingList detach the adapter on screen,
 * replace the shared musicList from OfflineDatabase, and attach their own adapter, creating it on
 * first use. onStart reloads whichever tab is on screen, and DownloadEventBus callbacks refresh
 * the tab while it is shown. The edit button passes musicList through DataCache to
 * DownloadManagerActivity.
 */
package com.free.musicfm.music.player;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.OfflineDatabase;
import app.model.Slide;
import app.music.player.PlayerManager;
import app.music.util.DataCache;
import app.music.util.IntentUtil;
import app.music.util.event.DownloadEventBus;
import app.music.util.event.EventBusHelper;
import app.util.event.EventTracker;
import app.player.adapter.DownloadedAdapter;
import app.player.adapter.DownloadingAdapter;
import app.player.adapter.MusicMenuListener;
import app.player.adapter.SelectableAdapter;
import app.music.core.common.lib.dialog.ConfirmDialog;
import app.music.core.lib.common.dialog.DownloadMenuDialog;
import app.dialog.NameInputDialog;
import app.dialog.PlaylistDialog;

import com.android.process.player.Music;
import com.free.musicfm.music.player.base.App;
import com.free.musicfm.music.player.base.BaseActivity;
import com.free.musicfm.music.player.utils.MyLinearLayoutManager;

import java.util.ArrayList;

import org.wlf.filedownloader.FileDownloader;

public class DownloadActivity extends BaseActivity implements DownloadEventBus.DownloadStateListener {

    /**
     * True for the finished tab and false for the in-progress tab. onStart and both
     * DownloadEventBus callbacks read it to decide which list to reload.
     */
    public boolean showingDownloaded = true;
    /**
     * Holds the list of whichever tab was loaded last. Both tabs, the play listener and the edit
     * button share this one field.
     */
    public ArrayList<Music> musicList = null;
    public SelectableAdapter downloadedAdapter = null;
    /**
     * No item click listener is set on this adapter in this class.
     */
    public SelectableAdapter downloadingAdapter = null;
    /** Set again on every attach: detaching an adapter drops its listener. */
    public MusicMenuListener downloadedListener = null;

    public TextView downloadedTitle;
    public TextView downloadingTitle;

    public RecyclerView recyclerView;
    public ImageView playTagView;

    public final void initViews() {
        downloadedTitle = findViewById(R.id.titleDownloaded);
        downloadingTitle = findViewById(R.id.titleDownloading);
        recyclerView = findViewById(R.id.recyclerView);
        playTagView = findViewById(R.id.playTag);
        container = findViewById(R.id.bannerContainer);

        // Starts on the finished tab. The list itself is first loaded by onStart, not here.
        showingDownloaded = true;
        downloadedTitle.setSelected(true);

        downloadedTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showingDownloaded = true;
                downloadedTitle.setSelected(showingDownloaded);
                downloadingTitle.setSelected(!showingDownloaded);
                loadDownloadedList();
            }
        });

        downloadingTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showingDownloaded = false;
                downloadedTitle.setSelected(showingDownloaded);
                downloadingTitle.setSelected(!showingDownloaded);
                loadDownloadingList();
            }
        });

        // Stores the current tab's musicList in DataCache, then opens DownloadManagerActivity.
        findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataCache.getInstance().setItems(musicList);
                startActivity(new Intent(DownloadActivity.this, DownloadManagerActivity.class));
            }
        });

    }

    /**
     * Loads finished downloads, using the flag "1", into the list view. Any exception is
     * swallowed, so a failure after resetAdapter leaves the view with no adapter.
     */
    public final void loadDownloadedList() {
        try {
            // Detaches the adapter now on the view, but only if the in-progress adapter has
            // already been created.
            resetAdapter(downloadingAdapter);

            // Empties the old list object before the field is pointed at the new one.
            if (musicList != null) {
                musicList.clear();
            }
            musicList = OfflineDatabase.getInstance()
                    .getDownloadMusics(App.getInstance(), "1");

            if (downloadedAdapter == null) {
                downloadedAdapter = new DownloadedAdapter(musicList, false);
                // The listener is built only once, together with the adapter. Because it reads the
                // fields when a tap happens, it keeps working after musicList is replaced.
                downloadedListener = new MusicMenuListener() {
                    @Override
                    public void playMusic(int position, Music music) {
                        // This reads the musicList field, so it plays the list loaded most
                        // recently for this tab. position indexes that list.
                        PlayerManager.getInstance().setPlaylist(musicList, false);
                        PlayerManager.getInstance().playAt(position);
                    }

                    @Override
                    public void onItemClick(int position, final Music music) {
                        DownloadMenuDialog dialog = new DownloadMenuDialog(DownloadActivity.this);
                        dialog.setListener(new DownloadMenuDialog.MenuActionListener() {
                            @Override
                            public void onShare() {
                                IntentUtil.shareApp(App.getInstance());
                            }

                            @Override
                            public void onAddToCollect() {
                                PlaylistDialog dialog = new PlaylistDialog(DownloadActivity.this);
                                dialog.setListener(new PlaylistDialog.PlaylistPickerListener() {
                                    @Override
                                    public void onCreateNew() {
                                        NameInputDialog dialog = new NameInputDialog(DownloadActivity.this);
                                        dialog.setListener(new NameInputDialog.TextInputListener() {
                                            @Override
                                            public void onTextInput(String text) {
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
                                        OfflineDatabase.getInstance()
                                                .addCollectMusic(App.getInstance(), "0000000000000000", music);
                                        EventTracker.getInstance().trackAddToDefault();
                                    }

                                    @Override
                                    public void onPick(Slide item) {
                                        OfflineDatabase.getInstance()
                                                .addCollectMusic(App.getInstance(), item.id, music);
                                        EventTracker.getInstance().trackAddToPlaylist(item.id);
                                    }
                                });
                                dialog.show();
                            }

                            @Override
                            public void onDelete() {
                                ConfirmDialog dialog = new ConfirmDialog(DownloadActivity.this);
                                dialog.setMessage(String.format(getString(R.string.confirm_delete_music), music.title));
                                dialog.setCallback(new ConfirmDialog.DialogCallback() {
                                    @Override
                                    public void onConfirm() {
                                        try {
                                            // Order: the database row first, then the downloader's
                                            // record for the same originUrl, then the list entry. An
                                            // exception stops the later steps and is only logged.
                                            OfflineDatabase.getInstance()
                                                    .deleteDownload(App.getInstance(), music.originUrl);
                                            FileDownloader.delete(music.originUrl, true, null);
                                            musicList.remove(music);
                                            downloadedAdapter.setItems(musicList);
                                        } catch (Exception e) {
                                            e.printStackTrace();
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
                    }
                };
                // The layout manager is attached only when the first adapter is built; later loads
                // keep it.
                MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(this);
                recyclerView.setLayoutManager(layoutManager);
            } else {
                downloadedAdapter.setItems(musicList);
            }
            downloadedAdapter.setOnItemClickListener(downloadedListener);
            recyclerView.setAdapter(downloadedAdapter);
        } catch (Exception e) {

        }
    }

    /**
     * Follows the same steps as loadDownloadedList, with the flag "0" and DownloadingAdapter. Here
     * exceptions are logged and no click listener is attached.
     */
    public final void loadDownloadingList() {
        try {
            // Detaches the adapter now on the view, but only if the finished adapter has already
            // been created.
            resetAdapter(downloadedAdapter);

            if (musicList != null) {
                musicList.clear();
            }
            musicList = OfflineDatabase.getInstance()
                    .getDownloadMusics(App.getInstance(), "0");
            if (downloadingAdapter == null) {
                downloadingAdapter = new DownloadingAdapter(musicList, false);
                MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(this);
                recyclerView.setLayoutManager(layoutManager);
            } else {
                downloadingAdapter.setItems(musicList);
            }
            recyclerView.setAdapter(downloadingAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        initViews();
        // Registers for download state callbacks; onDestroy removes this before anything else.
        DownloadEventBus.getInstance().addListener(this);
        EventBusHelper.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        // Both listeners are removed first, so no download callback reaches this activity while
        // the views and lists are torn down.
        DownloadEventBus.getInstance().removeListener(this);
        EventBusHelper.getInstance().unregister(this);
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        if (downloadedAdapter != null) {
            downloadedAdapter.clearOnItemClickListener();
        }
        if (downloadingAdapter != null) {
            downloadingAdapter.clearOnItemClickListener();
        }
        // Empties the current tab's list after both adapters have lost their listeners.
        if (musicList != null && musicList.size() > 0) {
            musicList.clear();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Syncs the tag with the player's current state, because onStop left it not rotating.
        onStateChanged(PlayerManager.getInstance().getPlayState());
        // The list of the tab on screen is reloaded on every start, so returning from
        // DownloadManagerActivity shows current data.
        if (showingDownloaded) {
            loadDownloadedList();
        } else {
            loadDownloadingList();
        }
        attachBanner();
    }

    @Override
    public void onStop() {
        super.onStop();
        setRotating(playTagView, false);
    }

    @Override
    public void onDownloadingChanged() {
        if (!showingDownloaded) {
            musicList = OfflineDatabase.getInstance()
                    .getDownloadMusics(App.getInstance(), "0");
            if (downloadingAdapter != null) {
                downloadingAdapter.setItems(musicList);
            }
        }
    }

    /**
     * The argument is used only in the null check. When it is non-null, whatever adapter the view
     * holds is detached, whichever one that is.
     */
    public final void resetAdapter(SelectableAdapter adapter) {
        if (adapter != null && recyclerView != null) {
            recyclerView.setAdapter(null);
        }
    }

    @Override
    public void onDownloadedChanged() {
        if (showingDownloaded) {
            musicList = OfflineDatabase.getInstance()
                    .getDownloadMusics(App.getInstance(), "1");
            if (downloadedAdapter != null) {
                downloadedAdapter.setItems(musicList);
            }

        } else {
            if (musicList != null && musicList.size() == 1) {
                musicList.clear();
                if (downloadingAdapter != null) {
                    downloadingAdapter.setItems(musicList);
                }
            }
        }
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
