/*
 * Library tab that fills a HomeMusicView from four background loads started through RxUtil: local
 * songs, default songs, playlists, and the list FavoriteSongsLoader returns for the recent row.
 * Each load's consumer hands its list to homeView only when homeView exists, then disposes its own
 * subscription after that one delivery. homeView is built and bound in loadData on the rootView
 * inflated by initView, so results that arrive before then are dropped. Event-bus and EventTracker
 * callbacks rerun the matching load or update the play tag. Registration happens in onViewCreated
 * and is undone in onDestroyView, which also disposes all four tasks.
 */
package app.ui.library;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.data.OfflineDatabase;
import app.dialog.NameInputDialog;
import app.ui.fragment.BaseFragment;
import app.model.Slide;
import app.music.player.PlayerManager;
import app.repo.RxUtil;
import app.task.loader.CatalogLoader;
import app.task.loader.DefaultSongsLoader;
import app.task.loader.FavoriteSongsLoader;
import app.task.loader.LocalSongsLoader;
import app.music.util.IntentUtil;
import app.music.util.event.EventBusHelper;
import app.util.event.EventTracker;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import com.android.process.player.Music;
import com.free.musicfm.music.player.DownloadActivity;
import com.free.musicfm.music.player.EditeCollectActivity;
import com.free.musicfm.music.player.R;
import com.free.musicfm.music.player.base.App;

import java.util.ArrayList;

public class LibraryFragment extends BaseFragment implements View.OnClickListener, EventTracker.Listener {

    /**
     * Created once in loadData and kept across view rebinds; every loader and event path checks it
     * for null because results can arrive before it exists.
     */
    public HomeMusicView homeView = null;
    /**
     * Each field holds the latest subscription of one loader. The consumer disposes it after
     * delivering, onDestroyView disposes any still pending, and a new load overwrites the
     * reference.
     */
    public Disposable localTask = null;
    public Disposable recentTask = null;
    public Disposable songsTask = null;
    public Disposable playlistsTask = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadLocal();
        try {
            loadSongs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            loadPlaylists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            loadRecent();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemChanged(String playlistId) {
        if (IntentUtil.isEmpty(playlistId)) {
            return;
        }
        if (null != homeView) {
            homeView.refreshItem(playlistId);
        }
    }

    /**
     * Reloads the playlist row from CatalogLoader. The finally block disposes the subscription
     * even when setCollectList throws, and that exception is printed and dropped.
     */
    public final void loadPlaylists() throws Exception {
        playlistsTask = RxUtil.subscribe("task",
                new Consumer<ArrayList<Slide>>() {
                    @Override
                    public void accept(ArrayList<Slide> catalogs) throws Exception {
                        try {
                            if (null != homeView) {
                                homeView.setCollectList(catalogs);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            RxUtil.dispose(playlistsTask);
                        }
                    }
                }, new CatalogLoader());
    }


    @Override
    public void loadData() {
        if (homeView == null) {
            homeView = new HomeMusicView();
        }
        homeView.bindViews(rootView, this);
        homeView.updateDownloadVisibility();
    }

    @Override
    public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; loadData later binds homeView to this
        // rootView.
        rootView = inflater.inflate(R.layout.fragment_library, container, false);
    }

    /**
     * editSongList opens the editor only once homeView exists. Unknown ids are ignored.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.createSongList:// 创建歌单
                showCreateSongList();
                break;
            case R.id.playTag:
                openPlayer();
                break;
            case R.id.editSongList:
                if (homeView != null) {
                    Intent intent = new Intent(getContext(), EditeCollectActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.layoutDownload: {
                startActivity(new Intent(getContext(), DownloadActivity.class));
            }
            break;
        }
    }

    /**
     * Opens a name dialog. An empty name shows a toast and writes nothing. A valid name adds a new
     * collection menu to the offline database and then reloads the playlist row so the new entry
     * appears.
     */
    public final void showCreateSongList() {
        NameInputDialog dialog = new NameInputDialog(getContext());
        dialog.setListener(new NameInputDialog.TextInputListener() {
            @Override
            public void onTextInput(String name) {
                if (IntentUtil.isEmpty(name)) {
                    showToast(R.string.no_empty);
                    return;
                }
                OfflineDatabase.getInstance().addCollectMenu(App.getInstance(), name);
                try {
                    LibraryFragment.this.loadPlaylists();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onDestroyView() {
        RxUtil.dispose(localTask);
        RxUtil.dispose(songsTask);
        RxUtil.dispose(recentTask);
        RxUtil.dispose(playlistsTask);
        if (null != homeView) {
            homeView.release();
        }
        super.onDestroyView();

        EventBusHelper.getInstance().unregister(this);
        EventTracker.getInstance().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBusHelper.getInstance().register(this);
        EventTracker.getInstance().register(this);
    }

    /**
     * homeView is null until loadData runs, hence the checks. A hidden tab always stops the tag;
     * a visible one shows it only when the play state is the marker.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (null != homeView) {
                homeView.setTagPlaying(PlayerManager.getInstance().getPlayState().equals("_music_playing_"));
            }
        } else {
            if (null != homeView) {
                homeView.setTagPlaying(false);
            }
        }
    }


    /**
     * The update is posted to the UI thread. getActivity() is null once detached, and that
     * NullPointerException is caught. It updates only while the tab is visible, and it tests the
     * state's suffix rather than equality.
     */
    @Override
    public void onStateChanged(final String state) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!getUserVisibleHint()) {
                        return;
                    }
                    if (null != homeView) {
                        homeView.setTagPlaying(state.endsWith("_music_playing_"));
                    }
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike loadSongs, it catches failures of the subscribe call itself, so callers never see an
     * exception.
     */
    public final void loadLocal() {
        try {
            localTask = RxUtil.subscribe("task", new Consumer<ArrayList<Music>>() {
                @Override
                public void accept(ArrayList<Music> musics) throws Exception {
                    try {
                        if (null != homeView) {
                            homeView.setLocalMusics(musics);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        RxUtil.dispose(localTask);
                    }
                }
            }, new LocalSongsLoader());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads DefaultSongsLoader's list into the row set by setCollectMusics. Exceptions from
     * subscribe propagate to the caller, and every call site here wraps it.
     */
    public final void loadSongs() throws Exception {
        songsTask = RxUtil.subscribe("task", new Consumer<ArrayList<Music>>() {
            @Override
            public void accept(ArrayList<Music> musics) throws Exception {
                try {
                    if (null != homeView) {
                        homeView.setCollectMusics(musics);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    RxUtil.dispose(songsTask);
                }
            }
        }, new DefaultSongsLoader());
    }

    @Override
    public void onSongsChanged() {
        try {
            loadSongs();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMusicChanged(Music newMusic) {
        super.onMusicChanged(newMusic);
        try {
            loadRecent();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlaylistChanged() {
        try {
            loadPlaylists();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the row set by setPlayerMusics from FavoriteSongsLoader; as in loadLocal, subscribe
     * failures are caught here.
     */
    public final void loadRecent() {
        try {
            recentTask = RxUtil.subscribe("task",
                    new Consumer<ArrayList<Music>>() {
                        @Override
                        public void accept(ArrayList<Music> musics) throws Exception {
                            try {
                                if (null != homeView) {
                                    homeView.setPlayerMusics(musics);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                RxUtil.dispose(recentTask);
                            }
                        }
                    }, new FavoriteSongsLoader());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
