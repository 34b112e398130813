/*
 * Shows the ranking picked on the previous screen and loads its songs one page at a time as the
 * list is scrolled. loadHeader reads the ranking from DataCache and must run before loadPage,
 * because every request needs the ranking's id. The scroll listener's load-more flag marks a
 * request in flight: loadPage sets it, both callbacks clear it, and onLoadMore starts a request
 * only while it is clear. Each non-empty page is appended to musicList, which the adapter, the
 * item menu listener and the play-all button share, and only then does page advance.
 */
package com.free.musicfm.music.player;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.player.adapter.DailyAdapter;
import app.player.adapter.SelectableAdapter;
import app.model.Rank;
import app.network.CommonParams;
import app.network.HttpClient;
import app.network.MusicParser;
import app.network.ResultCallback;
import app.music.player.PlayerManager;
import app.music.util.DataCache;
import app.music.util.EndlessScrollListener;
import app.music.util.event.EventBusHelper;
import app.music.util.image.ImageLoader;

import com.android.process.player.Music;
import com.free.musicfm.music.player.base.BaseActivity;
import com.free.musicfm.music.player.utils.MyLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class RankItemActivity extends BaseActivity {
    public ImageView cover,playTag,blurBackground;
    public TextView title;
    public RecyclerView recyclerView;
    public ProgressBar loadProgress;
    /**
     * This is the next page to request. It starts at 1 and grows by one only after a page adds
     * songs.
     */
    public int page=1;
    public Rank rankItem=null;
    public ArrayList<Music> musicList=new ArrayList<>();
    public SelectableAdapter adapter=null;
    /**
     * This fires as the list nears its end, and the flag check keeps a second request from
     * starting while one is still running.
     */
    public EndlessScrollListener scrollListener=new EndlessScrollListener() {
        @Override
        public void onLoadMore() {
            if(!isLoadMoreEnabled()){
                setLoading(true);
                try {
                    loadPage();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);
        initViews();
        loadHeader();
        try {
            // If no ranking was selected, rankItem is null and reading its id throws inside
            // loadPage; the exception is printed and no songs load.
            loadPage();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        EventBusHelper.getInstance().register(this);
    }
    public final void loadPage() throws NullPointerException{
        if(scrollListener!=null) {
            scrollListener.setLoadMoreEnabled(true);
        }
        // The ranking's songs are fetched one page at a time under the "page_data" tag that
        // onDestroy cancels.
        Map<String,String> params=new HashMap<>();
        // Pages are 1-based; CommonParams overwrites pageSize with 150.
        params.put("page",""+page);
        params.put("pageSize","20");
        params.put("id",rankItem.id);
        HttpClient.getInstance().get("http://api.songs.example/fm/getRankData", CommonParams.addCommonParams(params), "page_data", new ResultCallback() {
            @Override
            public void onSuccess(final String response) {
                // The result is posted to the UI thread. The scrollListener null checks cover a
                // response that arrives after onDestroy has nulled the listener.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The flag is cleared before parsing, so an empty or malformed page
                            // still lets a later scroll ask for the same page again.
                            if(scrollListener!=null) scrollListener.setLoadMoreEnabled(false);
                            setLoading(false);
                            ArrayList<Music> list=MusicParser.parseMusicArray(new JSONArray(response));
                            if(list == null || list.size() == 0) return;
                            musicList.addAll(list);
                            setupAdapter();
                            // For example, if page 1 returns songs, musicList grows and page
                            // becomes 2, so the next scroll asks for page 2. A null or empty
                            // result returns before this line and leaves page unchanged.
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
                        setLoading(false);
                        // A failure leaves page as it was, so the next scroll retries it. If the
                        // first page fails, no scroll listener has been attached yet, so nothing
                        // asks again.
                        if(scrollListener!=null) scrollListener.setLoadMoreEnabled(false);
                    }
                });
            }
        });
    }
    /** The first page attaches the adapter and the scroll listener; later pages refresh it. */
    public final void setupAdapter() {
        if (adapter == null) {
            adapter = new DailyAdapter(musicList, false);
            adapter.setOnItemClickListener(new SongListMenuListener(this, musicList));
            recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(scrollListener);
        } else {
            adapter.setItems(musicList);
        }
    }

    public final void loadHeader(){
        try {

            // The cast expects the selection to be a Rank. Any failure, including a null
            // selection, is printed and leaves rankItem null or the header unfilled.
            rankItem= (Rank) DataCache.getInstance().getSelected();
            title.setText(rankItem.name);
            ImageLoader.loadImage( this,rankItem.pic,cover);
            ImageLoader.loadBlurImage(this,rankItem.pic,blurBackground);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public final void initViews(){
        title=findViewById(R.id.title);
        cover=findViewById(R.id.cover);
        playTag=findViewById(R.id.playTag);
        recyclerView=findViewById(R.id.recyclerView);
        loadProgress=findViewById(R.id.loadProgress);
        container = findViewById(R.id.bannerContainer);
        blurBackground=findViewById(R.id.blurBackground);
    }
    @Override
    public void onStateChanged(final String status) {
        super.onStateChanged(status);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setRotating(playTag, status.equals("_music_playing_"));
            }
        });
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
        setRotating(playTag,false);
    }

    @Override
    public void onDestroy() {
        // Stops any page request still running under the tag that loadPage uses.
        HttpClient.getInstance().cancelByTag("page_data");
        if(adapter!=null){adapter.clearItems();}
        if(recyclerView!=null){
            recyclerView.setAdapter(null);
            recyclerView.removeOnScrollListener(scrollListener);
        }
        // The callbacks' null checks on scrollListener depend on this assignment.
        scrollListener=null;
        if(musicList!=null){
            musicList.clear();
        }
        super.onDestroy();
        EventBusHelper.getInstance().unregister(this);
        // Clears the shared selection so it does not carry over past this screen.
        DataCache.getInstance().setSelected(null);
    }
    public final void setLoading(boolean loading){
        if(loadProgress!=null){
            loadProgress.setVisibility(loading?View.VISIBLE:View.GONE);
        }
    }
    /**
     * Hands the player only the songs loaded so far, not the whole ranking, and starts at the
     * first. The View parameter is unused.
     */
    public void onPlay(final View view){
        PlayerManager.getInstance().setPlaylist(musicList,false);
        PlayerManager.getInstance().playAt(0);
    }
}
