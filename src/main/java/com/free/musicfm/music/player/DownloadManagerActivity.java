/*
 * Lets the user pick downloaded tracks from a list handed over through DataCache, then add them to
 * a playlist or delete them. loadMusicList copies the cached items, and initRecyclerView binds
 * that copy to a DownloadManagerAdapter. The selectedMusics list is shared by the select-all
 * toggle, the row clicks and the two actions, and every change to it is pushed back to the
 * adapter. onCreate has to run initViews before the listeners can touch the views, and
 * loadMusicList before initRecyclerView so the adapter gets a list. onDestroy clears the cache.
 */
package com.free.musicfm.music.player;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.player.adapter.DownloadManagerAdapter;
import app.player.adapter.ItemClickListener;
import app.player.adapter.SelectableAdapter;
import app.data.OfflineDatabase;
import app.music.core.common.lib.dialog.ConfirmDialog;
import app.dialog.NameInputDialog;
import app.dialog.PlaylistDialog;
import app.model.Slide;
import app.music.util.DataCache;
import app.music.util.IntentUtil;
import app.util.event.EventTracker;

import com.android.process.player.Music;
import com.free.musicfm.music.player.base.App;
import com.free.musicfm.music.player.base.BaseActivity;
import com.free.musicfm.music.player.utils.MyLinearLayoutManager;

import java.util.ArrayList;

import org.wlf.filedownloader.FileDownloader;

public class DownloadManagerActivity extends BaseActivity {
    public ImageView selectTagView;
    public TextView selectStateView;
    public RecyclerView recyclerView;
    public FrameLayout loadingLayout;
    /**
     * A copy of the cached items, so removing deleted tracks here leaves the cache's own list
     * unchanged.
     */
    public ArrayList<Music> musicList = null;
    /**
     * Holds the same Music objects as musicList. contains and remove match entries with equals, so
     * a track is never selected twice through a row click.
     */
    public ArrayList<Music> selectedMusics = new ArrayList<Music>();
    public SelectableAdapter adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_manager);
        initViews();
        // Must come before initRecyclerView, because the adapter is built from musicList and would
        // otherwise receive null.
        loadMusicList();
        initRecyclerView();
    }

    public final void loadMusicList() {
        // An empty cache gives an empty list, not null, so select-all and the size checks still
        // work.
        if (DataCache.getInstance().getItems() != null) {
            musicList = new ArrayList<Music>(DataCache.getInstance().getItems());
        } else {
            musicList = new ArrayList<Music>();
        }
    }

    public final void initViews() {
        selectTagView = findViewById(R.id.selectTag);
        selectStateView = findViewById(R.id.selectState);
        recyclerView = findViewById(R.id.recyclerView);
        loadingLayout = findViewById(R.id.layoutLoading);
        // The empty listener takes taps on the loading overlay, so rows underneath can't be
        // clicked while it is shown.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        selectStateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The selected state of selectTagView records whether everything is selected.
                    // Pressing it again clears the selection.
                    if (selectTagView.isSelected()) {
                        selectedMusics.clear();
                        selectTagView.setSelected(false);
                        selectStateView.setText(R.string.all_select);
                    } else {
                        // Clearing before addAll keeps tracks that were picked one by one from
                        // being added a second time.
                        if (selectedMusics.size() > 0) {
                            selectedMusics.clear();
                        }
                        selectedMusics.addAll(musicList);
                        selectTagView.setSelected(true);
                        selectStateView.setText(R.string.all_not_select);
                    }
                    adapter.setSelectedItems(selectedMusics);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public final void initRecyclerView() {
        try {
            // The adapter is built only once. A later call just swaps in the current musicList.
            if (adapter == null) {
                adapter = new DownloadManagerAdapter(musicList);
                adapter.setOnItemClickListener(new ItemClickListener<Music>() {
                    @Override
                    public void onItemClick(int position, Music music) {
                        // A click toggles one track. Removing any track turns the all-selected
                        // mark off. Example: with 3 tracks and 2 selected, adding the third makes
                        // the sizes 3 == 3, so the mark turns on.
                        if (selectedMusics.contains(music)) {
                            selectedMusics.remove(music);
                            selectTagView.setSelected(false);
                            selectStateView.setText(R.string.all_select);
                        } else {
                            selectedMusics.add(music);
                            // Only the counts are compared, which holds because a track can't be
                            // added twice.
                            if (selectedMusics.size() == musicList.size()) {
                                selectTagView.setSelected(true);
                                selectStateView.setText(R.string.all_not_select);
                            }
                        }
                        adapter.setSelectedItems(selectedMusics);
                    }
                });
                MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(this);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setItems(musicList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onAddCollect(View view) {
        // With nothing selected, no dialog opens.
        if (selectedMusics.size() <= 0) {
            return;
        }
        PlaylistDialog d = new PlaylistDialog(this);
        d.setListener(new PlaylistDialog.PlaylistPickerListener() {
            @Override
            public void onCreateNew() {
                NameInputDialog d = new NameInputDialog(DownloadManagerActivity.this);
                d.setListener(new NameInputDialog.TextInputListener() {
                    @Override
                    public void onTextInput(String name) {
                        // An empty name is rejected with a toast. Creating a playlist here doesn't
                        // add the selected tracks to it.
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
                try {
                    loadingLayout.setVisibility(View.VISIBLE);
                    for (Music music : selectedMusics) {
                        OfflineDatabase.getInstance().addCollectMusic(App.getInstance(), slide.id, music);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The event is tracked in finally, so it is logged even when adding a track
                    // throws. The selection is kept after adding.
                    EventTracker.getInstance().trackAddToPlaylist(slide.id);
                    if (loadingLayout != null) {
                        loadingLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onAddToDefault() {
                try {
                    loadingLayout.setVisibility(View.VISIBLE);
                    for (Music music : selectedMusics) {
                        // The same loop as onPick, except each track goes under the fixed id this
                        // handler passes instead of a picked playlist's id.
                        OfflineDatabase.getInstance().addCollectMusic(App.getInstance(), "0000000000000000", music);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    EventTracker.getInstance().trackAddToDefault();
                    if (loadingLayout != null) {
                        loadingLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
        d.show();
    }

    public void onDelete(View view) {
        // With nothing selected, no confirmation is asked.
        if (selectedMusics.size() <= 0) {
            return;
        }
        ConfirmDialog d = new ConfirmDialog(this);
        d.setMessage(R.string.confirm_delete);
        d.setCallback(new ConfirmDialog.DialogCallback() {
            @Override
            public void onConfirm() {
                try {
                    loadingLayout.setVisibility(View.VISIBLE);
                    // Each track's database record and its downloaded file are removed by originUrl,
                    // then the track leaves the shown list. An exception stops the loop, and the
                    // tracks before it stay deleted.
                    for (Music music : selectedMusics) {
                        OfflineDatabase.getInstance().deleteDownload(App.getInstance(), music.originUrl);
                        FileDownloader.delete(music.originUrl, true, null);
                        musicList.remove(music);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The selection and the select-all toggle are cleared and the adapter refreshed
                    // even after a failure, so the list shows only what is left.
                    if (selectedMusics != null) {
                        selectedMusics.clear();
                    }
                    selectTagView.setSelected(false);
                    selectStateView.setText(R.string.all_select);
                    // A failed adapter refresh is swallowed, so the overlay below is still hidden.
                    try {
                        if (adapter != null) {
                            adapter.setItemsAndSelected(musicList, selectedMusics);
                        }
                    } catch (Exception e) {

                    }
                    if (loadingLayout != null) {
                        loadingLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onCancel() {
            }
        });
        d.show();
    }

    /**
     * Closes the screen and keeps nothing from the current selection.
     */
    public void onConfirm(View v) {
        finish();
    }

    @Override
    public void onDestroy() {
        // Detaches the adapter and drops the reference, then empties the shared cache this screen
        // loaded from. musicList is a separate copy and is not affected.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        adapter = null;
        DataCache.getInstance().clearItems();
        super.onDestroy();
    }
}
