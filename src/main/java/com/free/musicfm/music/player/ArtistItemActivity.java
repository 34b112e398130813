/*
 * Shows one artist's songs, loaded page by page from a remote endpoint. The artist comes from the
 * item ArtistContentsActivity stored in DataCache. onCreate binds the views, reads the artist and
 * requests page 1. Each non-empty response appends songs to musicList, builds or refreshes the
 * adapter and increments page, and the scroll listener's onLoadMore asks for the next page. A
 * row's play action or the play button sends the whole musicList to PlayerManager and starts at
 * the chosen index. A row click opens a menu for sharing, adding to a saved playlist or
 * downloading.
 */
package com.free.musicfm.music.player;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.player.adapter.DailyAdapter;
import app.player.adapter.MusicMenuListener;
import app.player.adapter.SelectableAdapter;
import app.data.OfflineDatabase;
import app.dialog.MusicMenuDialog2;
import app.dialog.NameInputDialog;
import app.dialog.PlaylistDialog;
import app.model.Artist;
import app.model.Slide;
import app.network.CommonParams;
import app.network.HttpClient;
import app.network.MusicParser;
import app.network.ResultCallback;
import app.music.player.PlayerManager;
import app.music.util.DataCache;
import app.music.util.DownloadHelper;
import app.music.util.EndlessScrollListener;
import app.music.util.IntentUtil;
import app.music.util.event.EventBusHelper;
import app.util.event.EventTracker;
import app.music.util.image.ImageLoader;

import com.android.process.player.Music;
import com.free.musicfm.music.player.base.App;
import com.free.musicfm.music.player.base.BaseActivity;
import com.free.musicfm.music.player.utils.MyLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ArtistItemActivity extends BaseActivity {

    /**
     * Next page to request, starting at 1. It advances only after a page with at least one parsed
     * song, so an empty or failed page is requested again on the next load.
     */
    public int page = 1;
    public Artist artist = null;
    public ImageView playTag;
    public ImageView blurBackground;
    public TextView title;
    public ImageView cover;
    public ProgressBar loadProgress;
    public RecyclerView recyclerView;
    /**
     * Accumulates every loaded page. The same list object is given to the adapter and to
     * PlayerManager.
     */
    public ArrayList<Music> musicList = new ArrayList<>();
    public SelectableAdapter adapter = null;
    public EndlessScrollListener scrollListener = new EndlessScrollListener() {
        @Override
        public void onLoadMore() {
            // The load-more flag works as an in-flight marker. loadArtistSongs sets it true before
            // the request and both callbacks set it false, so onLoadMore starts a request only
            // when none is pending.
            if (!isLoadMoreEnabled()) {
                setLoadingVisible(true);
                loadArtistSongs();
            }
        }
    };

    /**
     * Throws NullPointerException when artist is null, which happens if loadArtistInfo could not
     * read the selection. onCreate catches it.
     */
    public final void loadArtistSongs() throws NullPointerException {
        if (scrollListener != null) {
            scrollListener.setLoadMoreEnabled(true);
        }

        Map<String, String> params = new HashMap<>();
        // Asks for page n with 20 items, filtered by the artist name. CommonParams adds its shared
        // parameters and returns the map that is actually sent.
        params.put("page", "" + page);
        params.put("pageSize", "20");
        params.put("name", artist.name);

        Map<String, String> map = CommonParams.addCommonParams(params);
        // onDestroy uses this tag with cancelByTag.
        String tag = "page_data";
        HttpClient.getInstance().get("http://api.songs.example/fm/getSingerData", map, tag, new ResultCallback() {
            @Override
            public void onSuccess(final String result) {
                // Parsing and list updates run on the UI thread, the same thread where musicList
                // is read and cleared.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (scrollListener != null) {
                                // The in-flight flag and spinner are reset before parsing, so a
                                // malformed or empty response still allows another load.
                                scrollListener.setLoadMoreEnabled(false);
                            }
                            setLoadingVisible(false);
                            ArrayList<Music> songs;
                            JSONArray array = new JSONArray(result);
                            songs = MusicParser.parseMusicArray(array);
                            // A null or empty page leaves page unchanged. For example, 20 songs
                            // returned on page 1 make musicList 20 long and page 2.
                            if (songs == null) return;
                            if (songs.size() == 0) return;

                            musicList.addAll(songs);
                            setupMusicAdapter();
                            page++;
                        } catch (JSONException | NullPointerException ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onError() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLoadingVisible(false);
                        if (scrollListener != null) {
                            scrollListener.setLoadMoreEnabled(false);
                        }
                    }
                });
            }
        });
    }

    public final void loadArtistInfo() {
        try {
            // If the selection is null or not an Artist, the exception is caught and artist stays
            // null.
            artist = (Artist) DataCache.getInstance().getSelected();
            title.setText(artist.name);
            ImageLoader.loadImage(this, artist.pic, cover);
            ImageLoader.loadBlurImage(this, artist.pic, blurBackground);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void initViews() {
        title = findViewById(R.id.title);
        cover = findViewById(R.id.cover);
        playTag = findViewById(R.id.playTag);
        recyclerView = findViewById(R.id.recyclerView);
        loadProgress = findViewById(R.id.loadProgress);

        // container is the BaseActivity field that attachBanner relies on in onStart.
        container = findViewById(R.id.bannerContainer);
        blurBackground = findViewById(R.id.blurBackground);
    }

    public final void setLoadingVisible(boolean show) {
        if (loadProgress != null) {
            loadProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The first call builds the adapter, layout and scroll listener. Later pages only call
     * setItems with the same musicList, so the scroll listener is attached once.
     */
    public final void setupMusicAdapter() throws NullPointerException {
        if (adapter == null) {
            adapter = new DailyAdapter(musicList, false);
            adapter.setOnItemClickListener(new MusicMenuListener() {
                @Override
                public void playMusic(int index, Music music) {
                    // The whole loaded list becomes the playlist and index is the row position, so
                    // only pages loaded by the time of the tap are included.
                    PlayerManager.getInstance().setPlaylist(musicList, false);
                    PlayerManager.getInstance().playAt(index);
                }

                @Override
                public void onItemClick(int index, final Music music) {
                    MusicMenuDialog2 dialog = new MusicMenuDialog2(ArtistItemActivity.this);
                    dialog.setListener(new MusicMenuDialog2.MenuActionListener() {
                        @Override
                        public void onShare() {
                            IntentUtil.shareApp(App.getInstance());
                        }

                        @Override
                        public void onAddToPlaylist() {
                            PlaylistDialog dialog = new PlaylistDialog(ArtistItemActivity.this);
                            dialog.setListener(new PlaylistDialog.PlaylistPickerListener() {
                                @Override
                                public void onCreateNew() {
                                    NameInputDialog dialog = new NameInputDialog(ArtistItemActivity.this);
                                    dialog.setListener(new NameInputDialog.TextInputListener() {
                                        @Override
                                        public void onTextInput(String name) {
                                            // Empty names are refused with a toast. Otherwise the
                                            // name is stored through addCollectMenu and the
                                            // creation is tracked.
                                            if (!IntentUtil.isEmpty(name)) {
                                                OfflineDatabase.getInstance().addCollectMenu(App.getInstance(),
                                                        name);
                                                EventTracker.getInstance().trackNewPlaylist();
                                            } else {
                                                showToast(R.string.no_empty);
                                            }
                                        }

                                    });
                                    dialog.show();
                                }

                                @Override
                                public void onAddToDefault() {
                                    OfflineDatabase.getInstance().addCollectMusic(App.getInstance(),
                                            "0000000000000000", music);
                                    EventTracker.getInstance().trackAddToDefault();
                                }

                                @Override
                                public void onPick(Slide slide) {
                                    // slide.id selects the saved list that this song is added to.
                                    OfflineDatabase.getInstance().addCollectMusic(App.getInstance(),
                                            slide.id, music);
                                    EventTracker.getInstance().trackAddToPlaylist(slide.id);
                                }
                            });
                            dialog.show();
                        }

                        @Override
                        public void onDownload() {
                            try {
                                // Only urls that start with http, ignoring case, are downloaded.
                                // Any other url returns without a toast.
                                if (!music.url.toLowerCase().startsWith("http")) {
                                    return;
                                }
                                DownloadHelper.downloadMusic(ArtistItemActivity.this, music);
                                showToast(R.string.add_download);
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    dialog.show();
                }
            });
            MyLinearLayoutManager manager = new MyLinearLayoutManager(this);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(scrollListener);
        } else {
            adapter.setItems(musicList);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);

        initViews();

        loadArtistInfo();

        try {
            loadArtistSongs();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

        EventBusHelper.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        // Cancels requests with the page_data tag used by loadArtistSongs.
        HttpClient.getInstance().cancelByTag("page_data");
        if (adapter != null) {
            adapter.clearItems();
        }
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView.removeOnScrollListener(scrollListener);
        }
        // Nulling scrollListener makes the null checks in the load callbacks skip it if a response
        // still arrives.
        scrollListener = null;
        if (musicList != null) {
            musicList.clear();
        }
        super.onDestroy();

        EventBusHelper.getInstance().unregister(this);

        // Clears the selection ArtistContentsActivity stored, so DataCache no longer holds this
        // artist.
        DataCache.getInstance().setSelected(null);
    }

    /**
     * Starts from the first loaded song, using the same playlist call as a row's play action.
     */
    public void onPlay(View v) {
        PlayerManager.getInstance().setPlaylist(musicList, false);
        PlayerManager.getInstance().playAt(0);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Resyncs the rotating indicator with the player's current state, since onStop stopped it.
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

        // The state can arrive off the main thread, so the view change is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setRotating(playTag, state.equals("_music_playing_"));
            }
        });
    }

}
