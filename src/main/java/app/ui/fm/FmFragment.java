/*
 * Drives an FM screen that loads a catalog of song sheets, loads one sheet's songs into playList
 * and mirrors the shared PlayerManager's state into a PlayerView presenter. loadData creates the
 * presenter and calls loadCatalog, and choosing a catalog item through callback calls
 * loadSongSheet. Network replies and player events are moved onto the UI thread with runOnUiThread
 * before they touch fields or views. playerActive records whether the player's queue matches
 * playList by song ids, and the play, previous and next controls replace the queue with playList
 * first when it does not. onDestroyView releases the presenter and list, after which the null
 * checks turn late replies into no-ops.
 */
package app.ui.fm;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.data.OfflineDatabase;
import app.model.Catalog;
import app.model.Slide;
import app.music.player.PlayerManager;
import app.music.util.DataCache;
import app.music.util.DownloadHelper;
import app.music.util.IntentUtil;
import app.music.util.event.EventBusHelper;
import app.util.event.EventTracker;
import app.network.CommonParams;
import app.network.HttpClient;
import app.network.MusicParser;
import app.network.ResultCallback;
import app.dialog.MusicMenuDialog;
import app.dialog.NameInputDialog;
import app.dialog.PlaylistDialog;
import app.ui.fragment.BaseFragment;

import com.android.process.player.Music;
import com.free.musicfm.music.player.ArtistContentsActivity;
import com.free.musicfm.music.player.DailyMusicActivity;
import com.free.musicfm.music.player.R;
import com.free.musicfm.music.player.RankContentsActivity;
import com.free.musicfm.music.player.RecommendActivity;
import com.free.musicfm.music.player.SongsetContentsActivity;
import com.free.musicfm.music.player.base.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FmFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Created lazily in loadData and set to null in onDestroyView, which is why each use checks it
     * for null.
     */
    public PlayerView presenter = null;

    /**
     * Set to the first song of a loaded sheet and then to each song the player changes to; the
     * favorite, overflow menu and download actions act on it.
     */
    public Music currentMusic = null;
    /**
     * Songs of the last loaded sheet, null before the first reply and after onDestroyView.
     */
    public ArrayList<Music> playList = null;

    /**
     * Read when a sheet's songs arrive while the player is playing: if true and the queue already
     * matches, the view only scrolls to the current song, and if false the player is switched to
     * the new sheet.
     */
    public boolean autoPlay = true;


    public FmFragment() {

    }


    @Override
    public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_fm, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the unregister in onDestroyView.
        EventBusHelper.getInstance().register(this);

        if (presenter != null) {
            // getPlayState is compared here with status markers.
            boolean playing = PlayerManager.getInstance().getPlayState().equals("_music_playing_");
            presenter.updatePlayTag(playing);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Once hidden, the play tag is always turned off whatever the player is doing, and it is
        // set again from the player state when the fragment becomes visible.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (presenter != null) {
                boolean playing = PlayerManager.getInstance().getPlayState().equals("_music_playing_");
                presenter.updatePlayTag(playing);
            }
        } else {
            if (presenter != null) {
                presenter.updatePlayTag(false);
            }
        }
    }

    @Override
    public void loadData() {
        // An existing presenter is kept, but it is rebound to the current rootView on every call.
        if (presenter == null) {
            presenter = new PlayerView();
            presenter.setListener(callback);
        }
        presenter.bindViews(rootView, this);

        loadCatalog();
    }

    /**
     * Listener handed to the presenter; a seek is applied only while the player reports playing,
     * and a selection with a null item or null id is ignored.
     */
    public PlayerListener callback = new PlayerListener() {
        @Override
        public void onSeek(int progress) {
            if (PlayerManager.getInstance().isPlaying())
                PlayerManager.getInstance().seekTo(progress);
        }

        @Override
        public void onItemSelected(Catalog item, Boolean play) {
            if (item == null) {
                return;
            }
            String sheetId = item.id;
            if (sheetId == null) {
                return;
            }
            loadSongSheet(sheetId);
            // This is assigned after the request starts, so the reply handler uses whatever value
            // autoPlay holds when it runs.
            autoPlay = play;
        }
    };

    /**
     * Shows the loading state, requests the sheet with the given id plus common parameters, and
     * applies the parsed songs on the UI thread.
     */
    public final void loadSongSheet(String id) {

        if (presenter != null) {
            presenter.setLoading(true);
        }

        Map<String, String> values = new HashMap<>();
        values.put("id", id);
        Map<String, String> params = CommonParams.addCommonParams(values);

        HttpClient.getInstance().get("http://api.example/Publicapi/getSongSheetData", params, "fm_contain", new ResultCallback() {
            @Override
            public void onSuccess(final String json) {
                try {
                    // If the fragment is detached, getActivity returns null, so the call throws,
                    // the catch below logs it and the reply is dropped.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (presenter != null) {
                                presenter.setLoading(false);
                            }
                            Log.e("Json", json);
                            // playList is replaced even by a null or empty result, but in that
                            // case the presenter and currentMusic keep their old values.
                            playList = MusicParser.parseMusicList(json);
                            if (playList != null && playList.size() > 0) {
                                currentMusic = playList.get(0);

                                if (presenter != null) {
                                    presenter.setSongs(playList, getContext());
                                }
                                // The player is touched only if it is already playing; otherwise
                                // the new songs are just shown and wait for a play tap.
                                if (PlayerManager.getInstance().isPlaying()) {
                                    // Compares the songs the presenter now shows with the player's
                                    // queue by id, so playerActive is true only when the player
                                    // already runs this sheet.
                                    playerActive = isSameList(presenter.getSongs(), PlayerManager.getInstance().getPlaylist());
                                    if (presenter != null && playerActive && autoPlay) {
                                        presenter.scheduleScrollToCurrent(autoPlay);
                                        presenter.setTitle(currentMusic.title);
                                        Log.e("dataArray", "toChange");
                                    } else {
                                        // With autoPlay false, the player is switched to the new
                                        // sheet from its first song, because currentMusic was just
                                        // set to index 0.
                                        if (!autoPlay) {
                                            playCurrentSong();
                                        }
                                        Log.e("dataArray", "toPlaying");
                                    }
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (presenter != null) {
                                presenter.setLoading(false);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Kept in step on each sheet load while playing and on every music change.
     */
    public boolean playerActive = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.playTag:
                openPlayer();
                break;
            case R.id.fmOverFlow:
                showOverflowMenu();
                break;
            case R.id.fmPrevious:
                // When the player's queue is another list, it is replaced with playList before
                // stepping, so previous and next move within this sheet.
                if (!playerActive) {
                    PlayerManager.getInstance().setPlaylist(playList, true);
                }

                // Previous and next act only while the player reports playing, so when it is idle
                // the tap only replaces the queue.
                if (PlayerManager.getInstance().isPlaying()) {
                    PlayerManager.getInstance().playPrevious();
                    if (presenter != null) {
                        presenter.scrollToCurrentSong();
                    }
                }
                break;
            case R.id.fmPlayState:
                togglePlayState();
                break;
            case R.id.fmNext:
                if (!playerActive) {
                    PlayerManager.getInstance().setPlaylist(playList, true);
                }
                if (PlayerManager.getInstance().isPlaying()) {
                    PlayerManager.getInstance().playNext();
                    if (presenter != null) {
                        presenter.scrollToCurrentSong();
                    }
                }
                break;
            case R.id.discoveryDaily:
                openDiscovery("getDailyData", DailyMusicActivity.class);
                break;
            case R.id.discoveryRank:
                openDiscovery("getRankList", RankContentsActivity.class);
                break;
            case R.id.discoveryArtist:
                openDiscovery("getSingerList", ArtistContentsActivity.class);
                break;
            case R.id.discoverySongList:
                openDiscovery("getSongLists", SongsetContentsActivity.class);
                break;
            case R.id.discoveryRecommend:
                openDiscovery("getRecommendData", RecommendActivity.class);
                break;
            case R.id.fmHeart:
                if (presenter != null) {
                    // The favorite toggle acts on currentMusic, and the event below is tracked on
                    // every tap even without a presenter.
                    presenter.toggleFavorite(currentMusic);
                }
                EventTracker.getInstance().trackAddToDefault();
                break;
        }
    }

    /**
     * Loads a discovery list and opens its screen with it: the songs, charts, artists or song lists
     * go to DataCache, where the screen reads them. The recommended screen pages its songs itself
     * from baseUrl, so it gets only its extras, the first song's cover heading it.
     */
    public final void openDiscovery(String name, final Class<?> screen) {
        final String url = "http://api.songs.example/fm/" + name;
        HttpClient.getInstance().get(url, CommonParams.addCommonParams(null), "discovery", new ResultCallback() {
            @Override
            public void onSuccess(final String json) {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The parser follows the target screen, for example
                            // RankContentsActivity uses parseRankList, while the daily and
                            // recommend screens fall through to parseMusicList.
                            ArrayList items = screen == RankContentsActivity.class ? MusicParser.parseRankList(json)
                                    : screen == ArtistContentsActivity.class ? MusicParser.parseArtistList(json)
                                    : screen == SongsetContentsActivity.class ? MusicParser.parseSongListList(json)
                                    : MusicParser.parseMusicList(json);
                            Intent intent = new Intent(getActivity(), screen);
                            if (screen == RecommendActivity.class) {
                                intent.putExtra("title", getString(R.string.discovery_recommend));
                                // Casting is valid here because the recommend screen's items come
                                // from parseMusicList; an empty result sends a null cover.
                                intent.putExtra("cover", items.isEmpty() ? null : ((Music) items.get(0)).cover);
                                intent.putExtra("baseUrl", url);
                            } else {
                                // The items are stored before startActivity so they are in place
                                // when the new screen looks for them.
                                DataCache.getInstance().setItems(items);
                            }
                            startActivity(intent);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failed request is ignored, so no screen opens and nothing is shown.
            @Override
            public void onError() {
            }
        });
    }

    /**
     * Returns -1 when currentMusic is not in playList, and 0 when the lookup throws, for example
     * when playList is null.
     */
    public final int indexOfCurrent() {
        try {
            return playList.indexOf(currentMusic);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public final void playCurrentSong() {
        // Falls back to position 0 when currentMusic is null or not found, since indexOfCurrent
        // returns -1 for a missing song.
        int position = 0;
        if (currentMusic != null) {
            int index = indexOfCurrent();
            if (index >= 0) {
                position = index;
            }
        }

        // The queue must be replaced before playAt so the position indexes playList. For example,
        // if currentMusic is third in playList, the position is 2.
        PlayerManager.getInstance().setPlaylist(playList, true);
        PlayerManager.getInstance().playAt(position);
        presenter.setPlayState(true);
    }

    /**
     * If the queue is another list or the player is not playing, this sheet is started from
     * currentMusic. Otherwise the exact state picks the action: playing pauses, paused resumes,
     * stopped restarts from currentMusic, and any other state does nothing.
     */
    public final void togglePlayState() {
        if (!playerActive) {
            playCurrentSong();
        } else if (PlayerManager.getInstance().isPlaying()) {
            String state = PlayerManager.getInstance().getPlayState();
            if (state.equals("_music_playing_")) {
                PlayerManager.getInstance().pause();
            } else if (state.equals("_music_paused_")) {
                PlayerManager.getInstance().play();
            } else if (state.equals("_music_stopped_")) {
                playCurrentSong();
            }
        } else {
            playCurrentSong();
        }
    }

    /**
     * Shows the loading state and requests the app content; the reply is used only if a presenter
     * exists when it arrives.
     */
    public final void loadCatalog() {
        if (presenter != null) {
            presenter.setLoading(true);
        }
        Map<String, String> params = CommonParams.addCommonParams(null);
        HttpClient.getInstance().get("http://api.example/Publicapi/getAppContent", params, "fm_catalog", new ResultCallback() {
            @Override
            public void onSuccess(final String json) {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (presenter != null) {
                                presenter.setLoading(false);
                                try {
                                    // The reply must be a JSON array whose first object holds the
                                    // list under "data", and optString gives an empty string when
                                    // that key is missing.
                                    JSONArray jsonArray = new JSONArray(json);
                                    JSONObject jsonObject = (JSONObject) jsonArray.get(0);
                                    presenter.setCatalogItems(MusicParser.parsePlaylistList(jsonObject.optString("data")));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (presenter != null) {
                                presenter.setLoading(false);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onProgress(final int duration, final int position) {
        super.onProgress(duration, position);
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!PlayerManager.getInstance().isPlaying()) {
                            return;
                        }
                        if (presenter != null) {
                            presenter.updateProgress(duration, position);
                        }

                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMusicChanged(final Music music) {
        super.onMusicChanged(music);
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // playerActive is recomputed before the playing check, so it stays correct
                    // even when the change happens while the player is idle; a null playList gives
                    // false.
                    playerActive = isSameList(playList, PlayerManager.getInstance().getPlaylist());
                    if (!PlayerManager.getInstance().isPlaying()) {
                        return;
                    }
                    // Title, favorite mark and scroll follow the new song only while the player is
                    // playing.
                    currentMusic = music;
                    if (presenter != null) {
                        presenter.refreshFavorite(music.id);
                        presenter.setTitle(currentMusic.title);
                        presenter.scrollToCurrentSong();
                    }
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStateChanged(final String state) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (PlayerManager.getInstance().isPlaying()) {
                        if (presenter != null) {
                            // The state carries the status marker as a suffix, and only the
                            // playing marker shows the state as playing.
                            presenter.setPlayState(state.endsWith("_music_playing_"));
                        }
                    } else {
                        if (presenter != null) {
                            // A player that is not playing always shows as not playing, whatever
                            // the state string says.
                            presenter.setPlayState(false);
                        }
                    }
                    // A hidden fragment keeps its tag off, as setUserVisibleHint left it.
                    if (!getUserVisibleHint()) {
                        return;
                    }
                    if (presenter != null) {
                        presenter.updatePlayTag(state.endsWith("_music_playing_"));
                    }
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        callback = null;
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        if (playList != null) {
            playList.clear();
            playList = null;
        }
        super.onDestroyView();
        EventBusHelper.getInstance().unregister(this);
    }

    // Two lists are the same when they hold songs with equal ids in the same order
    public final boolean isSameList(List<Music> a, List<Music> b) {
        // A null first list gives false, and a size difference gives false before any ids are
        // compared; for example, ids [a, b] against [a, b] give true, and against [b, a] give
        // false.
        if (a == null) {
            return false;
        }
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            Music leftOne = a.get(i);
            Music rightOne = b.get(i);
            if (!leftOne.id.equals(rightOne.id)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Opens a menu for currentMusic that includes the refresh row, with each action bound to the
     * song that is current when it is chosen.
     */
    public final void showOverflowMenu() {
        MusicMenuDialog dialog = new MusicMenuDialog(getContext(), currentMusic, MusicMenuDialog.ROW_REFRESH);
        dialog.setListener(new MusicMenuDialog.MenuActionListener() {

            @Override
            public void onRefresh() {
                // Refresh reloads only the catalog, not the open sheet.
                loadCatalog();
            }

            @Override
            public void onShare() {
                IntentUtil.shareApp(App.getInstance());
            }

            @Override
            public void onAddToPlaylist() {
                PlaylistDialog dialog = new PlaylistDialog(getActivity());
                dialog.setListener(new PlaylistDialog.PlaylistPickerListener() {
                    @Override
                    public void onPick(Slide menu) {
                        OfflineDatabase.getInstance().addCollectMusic(App.getInstance(), menu.id, currentMusic);
                        EventTracker.getInstance().trackAddToPlaylist(menu.id);
                    }

                    @Override
                    public void onAddToDefault() {
                        // The default playlist uses the same fixed menu id that DefaultSongsLoader
                        // reads from.
                        OfflineDatabase.getInstance().addCollectMusic(App.getInstance(), "0000000000000000", currentMusic);
                        EventTracker.getInstance().trackAddToDefault();
                    }

                    @Override
                    public void onCreateNew() {
                        NameInputDialog dialog = new NameInputDialog(getActivity());
                        dialog.setListener(new NameInputDialog.TextInputListener() {
                            @Override
                            public void onTextInput(String name) {
                                // An empty name is rejected with a toast and no playlist is
                                // created.
                                if (IntentUtil.isEmpty(name)) {
                                    showToast(R.string.no_empty);
                                    return;
                                }
                                OfflineDatabase.getInstance().addCollectMenu(App.getInstance(), name);
                                EventTracker.getInstance().trackNewPlaylist();
                            }
                        });
                        dialog.show();
                    }
                });
                dialog.show();
            }

            @Override
            public void onDownload() {
                try {
                    // Only songs whose url starts with http in any letter case are downloaded, for
                    // example a url beginning with HTTPS passes after lower-casing; a null song or
                    // url throws, is caught, and nothing happens.
                    if (!currentMusic.url.toLowerCase().startsWith("http"))
                        return;

                    DownloadHelper.downloadMusic(getActivity(), currentMusic);
                    showToast(R.string.add_download);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show();
    }
}
