/*
 * Shows one song list: the header comes from the list selected in DataCache, and its songs are
 * fetched 20 per page and appended to musicList. That list backs the adapter and becomes the
 * player's playlist when onPlay is tapped. onCreate must run initViews and then bindSongset before
 * requestSongs, because the request reads currentSongset.id and the callbacks touch the views. The
 * scroll listener's load-more flag also works as an in-flight guard: requestSongs raises it and
 * both callbacks lower it. onDestroy cancels the pending request, empties the lists, drops the
 * listener and clears the selection.
 */
package com.free.musicfm.music.player;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.SongList;
import app.music.util.DataCache;
import app.music.util.EndlessScrollListener;
import app.music.util.event.EventBusHelper;
import app.music.util.image.ImageLoader;
import app.music.player.PlayerManager;
import app.network.CommonParams;
import app.network.HttpClient;
import app.network.MusicParser;
import app.network.ResultCallback;
import app.player.adapter.DailyAdapter;
import app.player.adapter.SelectableAdapter;

import com.android.process.player.Music;
import com.free.musicfm.music.player.base.BaseActivity;
import com.free.musicfm.music.player.utils.MyLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class SongsetItemActivity extends BaseActivity {

    public ImageView cover;
    public TextView title;
    public ImageView playTag;
    public ProgressBar progressBar;
    public RecyclerView recyclerView;
    public ImageView blurBackground;
    /**
     * This is the next page to request, counting from 1, and it moves forward only after a
     * non-empty page has been appended.
     */
    public int page = 1;
    public SongList currentSongset = null;
    /**
     * The same list object is handed to DailyAdapter, SongListMenuListener and PlayerManager, and
     * new pages are appended to it in place.
     */
    public ArrayList<Music> musicList = new ArrayList<>();
    public SelectableAdapter adapter = null;


    public final void bindSongset() {
        try {
            // A missing or non-SongList selection throws here and is only logged, which leaves
            // currentSongset null. requestSongs then throws NullPointerException when it reads the
            // id, and onCreate catches that.
            currentSongset = (SongList) DataCache.getInstance().getSelected();
            title.setText(currentSongset.name);
            ImageLoader.loadImage(this, currentSongset.pic, cover);
            ImageLoader.loadBlurImage(this, currentSongset.pic, blurBackground);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void initViews() {
        title = findViewById(R.id.title);
        cover = findViewById(R.id.cover);
        playTag = findViewById(R.id.playTag);
        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.loadProgress);
        container = findViewById(R.id.bannerContainer);
        blurBackground = findViewById(R.id.blurBackground);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);
        initViews();
        bindSongset();
        try {
            requestSongs();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        EventBusHelper.getInstance().register(this);
    }


    public EndlessScrollListener scrollListener = new EndlessScrollListener() {
        @Override
        public void onLoadMore() {
            // Proceeds only while the flag is false, meaning no request is in flight, so repeated
            // scroll triggers do not send duplicate requests for the same page.
            if (!isLoadMoreEnabled()) {
                setLoadingVisible(true);
                try {
                    requestSongs();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public final void requestSongs() throws NullPointerException {
        if (scrollListener != null) {
            // The flag is raised before sending, so onLoadMore ignores further triggers until one
            // of the callbacks lowers it.
            scrollListener.setLoadMoreEnabled(true);
        }
        // the song list's songs are fetched a page at a time under the tag onDestroy cancels
        Map<String, String> params = new HashMap<>();
        params.put("page", "" + page);
        params.put("pageSize", "20");
        // currentSongset must be non-null here; if bindSongset failed, this line throws the
        // NullPointerException that this method declares.
        params.put("id", currentSongset.id);
        HttpClient.getInstance().get("http://api.songs.example/fm/getSongListData", CommonParams.addCommonParams(params), "page_data", new ResultCallback() {
            @Override
            public void onSuccess(final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // an empty or malformed page leaves page as is, so a later scroll retries it
                            if (scrollListener != null) {
                                // Lowered before parsing, so even a failed parse below lets a
                                // later scroll try again.
                                scrollListener.setLoadMoreEnabled(false);
                            }
                            setLoadingVisible(false);
                            ArrayList<Music> list = MusicParser.parseMusicArray(new JSONArray(result));
                            if (list == null || list.size() == 0) return;
                            musicList.addAll(list);
                            // setupAdapter runs after addAll, so the first page attaches the
                            // adapter with its songs already in musicList.
                            setupAdapter();
                            // For example, once page 1 returns songs, page becomes 2 and the next
                            // scroll requests page 2.
                            page++;
                        } catch (JSONException | NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onError() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On an error, page is left unchanged and the flag is lowered, so the next
                        // scroll requests the same page again.
                        setLoadingVisible(false);
                        if (scrollListener != null) {
                            scrollListener.setLoadMoreEnabled(false);
                        }
                    }
                });
            }
        });
    }

    /** The first page attaches the adapter and the scroll listener; later pages refresh it. */
    public final void setupAdapter() {
        if (adapter == null) {
            // The adapter holds musicList itself, so the else branch hands back the same object
            // after new songs have been appended.
            adapter = new DailyAdapter(musicList, false);
            adapter.setOnItemClickListener(new SongListMenuListener(this, musicList));
            recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
            recyclerView.setAdapter(adapter);
            // The scroll listener is added only when the first page is shown, so load-more cannot
            // fire on this view while it is still empty.
            recyclerView.addOnScrollListener(scrollListener);
        } else {
            adapter.setItems(musicList);
        }
    }

    @Override
    public void onDestroy() {
        // Any pending page request is cancelled before the lists and the listener are torn down
        // below.
        HttpClient.getInstance().cancelByTag("page_data");
        if (adapter != null) {
            adapter.clearItems();
        }
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView.removeOnScrollListener(scrollListener);
        }
        // With scrollListener null, the null checks in requestSongs and in the callbacks skip it
        // if a callback still runs later.
        scrollListener = null;
        if (musicList != null) {
            musicList.clear();
        }
        super.onDestroy();
        EventBusHelper.getInstance().unregister(this);
        // Resetting the selection ends the hand-off that SongsetContentsActivity started through
        // DataCache.
        DataCache.getInstance().setSelected(null);
    }

    public void onPlay(View view) {
        PlayerManager.getInstance().setPlaylist(musicList, false);
        // Plays from the first song loaded so far; if no page has arrived, musicList is still
        // empty when playAt(0) is called.
        PlayerManager.getInstance().playAt(0);
    }

    @Override
    public void onStart() {
        super.onStart();
        onStateChanged(PlayerManager.getInstance().getPlayState());
        attachBanner();
    }

    @Override
    public void onStop() {
        super.onStop();
        setRotating(playTag, false);
    }

    public final void setLoadingVisible(boolean visible) {
        if (progressBar != null) {
            // GONE rather than INVISIBLE, so the hidden bar gives up its layout space.
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onStateChanged(final String state) {
        super.onStateChanged(state);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same rule as the list screen: only "_music_playing_" spins the play tag, and the
                // change runs on the UI thread.
                setRotating(playTag, state.equals("_music_playing_"));
            }
        });
    }
}
