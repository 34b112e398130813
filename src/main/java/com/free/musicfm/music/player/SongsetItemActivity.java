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
import app.network.HttpClient;
import app.player.adapter.SelectableAdapter;

import com.android.process.player.Music;
import com.free.musicfm.music.player.base.BaseActivity;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SongsetItemActivity extends BaseActivity {

    public ImageView cover;
    public TextView title;
    public ImageView playTag;
    public ProgressBar progressBar;
    public RecyclerView recyclerView;
    public ImageView blurBackground;
    public int page = 1;
    public SongList currentSongset = null;
    public ArrayList<Music> musicList = new ArrayList<>();
    public SelectableAdapter adapter = null;


    public final void bindSongset() {
        try {
            currentSongset = (SongList) DataCache.getInstance().getSelected();
            title.setText(currentSongset.name);
            ImageLoader.loadImage(this, currentSongset.pic, cover);
            ImageLoader.loadBlurImage(this, currentSongset.pic, blurBackground);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    public final void initViews() {
        title = findViewById(R.id.title);
        cover = findViewById(R.id.cover);
        playTag = findViewById(R.id.playTag);
        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.loadProgress);
        AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);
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
        } catch (NullPointerException ignored) {
            ignored.printStackTrace();
        }
        EventBusHelper.getInstance().register(this);
    }


    public EndlessScrollListener scrollListener = new EndlessScrollListener() {
        @Override
        public void onLoadMore() {
            if (!isLoadMoreEnabled()) {
                setLoadingVisible(true);
                try {
                    requestSongs();
                } catch (NullPointerException ignored) {
                    ignored.printStackTrace();
                }
            }
        }
    };

    public final void requestSongs() throws NullPointerException {
        if (scrollListener != null) {
            scrollListener.setLoadMoreEnabled(true);
        }
        // the parameters are only assembled here; no request is sent
        Map<String, String> params = new HashMap<>();
        params.put("page", "" + page);
        params.put("pageSize", "20");
        params.put("id", currentSongset.id);

    }

    @Override
    public void onDestroy() {
        HttpClient.getInstance().cancelByTag("page_data");
        if (adapter != null) {
            adapter.clearItems();
        }
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView.removeOnScrollListener(scrollListener);
        }
        scrollListener = null;
        if (musicList != null) {
            musicList.clear();
        }
        super.onDestroy();
        EventBusHelper.getInstance().unregister(this);
        DataCache.getInstance().setSelected(null);
    }

    public void onPlay(View view) {
        PlayerManager.getInstance().setPlaylist(musicList, false);
        PlayerManager.getInstance().seekTo(0);
    }

    @Override
    public void onStart() {
        super.onStart();
        onPlayStateChanged(PlayerManager.getInstance().getPlayState());
        attachPlayerView();
    }

    @Override
    public void onStop() {
        super.onStop();
        setRotating(playTag, false);
    }

    public final void setLoadingVisible(boolean visible) {
        if (progressBar != null) {
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onPlayStateChanged(final String tag) {
        super.onPlayStateChanged(tag);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setRotating(playTag, tag.equals("_music_playing_"));
            }
        });
    }
}
