/*
 * Shows a recommended song list whose title, cover and data endpoint come from the starting
 * Intent, and loads its songs page by page while the list is scrolled. loadHeader must run before
 * loadPage, because it sets baseUrl, the address every page request uses. The scroll listener's
 * load-more flag marks a request in flight, and each non-empty page is appended to musicList and
 * advances page. Tapping a song opens a menu for sharing, adding to a playlist or downloading. The
 * adapter's playMusic callback and the play-all button both replace the player's playlist with
 * musicList.
 */
package com.free.musicfm.music.player;

import android.content.Intent;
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
import app.model.Slide;
import app.network.CommonParams;
import app.network.HttpClient;
import app.network.MusicParser;
import app.network.ResultCallback;
import app.music.player.PlayerManager;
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

/**
 * 推荐音乐
 */
public class RecommendActivity extends BaseActivity {
    public ImageView cover,playTag,blurBackground;
    public TextView title;
    public RecyclerView recyclerView;
    public ProgressBar loadProgress;
    /**
     * This is the next 1-based page, and it advances only after a page adds songs.
     */
    public int page=1;
    /**
     * The data endpoint comes from the "baseUrl" extra and stays null if the Intent lacks it.
     */
    public String baseUrl;
    public ArrayList<Music> musicList=new ArrayList<>();
    public SelectableAdapter adapter=null;
    /**
     * onLoadMore starts a request only when the flag is clear. loadPage sets the flag and both
     * callbacks clear it, so scrolling during a request does not send a second one.
     */
    public EndlessScrollListener scrollListener=new EndlessScrollListener() {
        @Override
        public void onLoadMore() {
            if(!isLoadMoreEnabled()){
                setLoading(true);
                loadPage();
            }
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);
        initViews();
        loadHeader();
        loadPage();
        EventBusHelper.getInstance().register(this);
    }
    public final void loadPage(){
        if(scrollListener!=null) scrollListener.setLoadMoreEnabled(true);
        Map<String,String> params=new HashMap<>();
        // Only the page and its size are sent here, plus whatever CommonParams adds; no ranking id
        // is sent.
        params.put("page",""+page);
        params.put("pageSize","20");

        HttpClient.getInstance().get(baseUrl, CommonParams.addCommonParams(params), "page_data", new ResultCallback() {
            @Override
            public void onSuccess(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The flag is cleared before parsing, so a bad or empty response still
                            // lets the next scroll retry. It is null-checked because the response
                            // may arrive after onDestroy has nulled the listener.
                            if(scrollListener!=null) scrollListener.setLoadMoreEnabled(false);
                            setLoading(false);
                            JSONArray jsonArray = new JSONArray(response);
                            ArrayList<Music>list=MusicParser.parseMusicArray(jsonArray);
                            // A null or empty page stops here and leaves page unchanged. For
                            // example, if page 3 comes back empty, the next scroll requests page 3
                            // again.
                            if(list == null)return;
                            if(list.size() == 0 ){
                                return;
                            }
                            musicList.addAll(list);
                            setupAdapter();
                            // For example, after pages 1 and 2 each return songs, page is 3 and
                            // musicList holds both pages in order.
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
                        // A failure leaves page as it was. If this was the first page, no scroll
                        // listener has been attached yet, so nothing requests it again.
                        setLoading(false);
                        if(scrollListener!=null) {
                            scrollListener.setLoadMoreEnabled(false);
                        }

                    }
                });
            }
        });
    }
    public final void loadHeader(){
        try {
            Intent intent=getIntent();
            String txt = intent.getStringExtra("title");
            String url = intent.getStringExtra("cover");
            // baseUrl is assigned before the view calls, so a failure while setting the title or
            // loading the images still leaves it set for loadPage.
            baseUrl=intent.getStringExtra("baseUrl");
            title.setText(txt);
            ImageLoader.loadImage( this, url, cover);
            ImageLoader.loadBlurImage(this, url, blurBackground);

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
    public final void setupAdapter()throws NullPointerException{
        // The first successful page builds the adapter, its menu listener and the scroll listener.
        // Later pages only hand the grown list to the adapter.
        if(adapter==null){
            adapter=new DailyAdapter(musicList,false);
            adapter.setOnItemClickListener(new MusicMenuListener() {

                @Override
                public void playMusic(int pos, Music music) {
                    playFromPosition(pos, music);
                }

                public void playFromPosition(int pos, Music music) {
                    PlayerManager.getInstance().setPlaylist(musicList,false);
                    PlayerManager.getInstance().playAt(pos);
                }

                @Override
                public void onItemClick(int pos, final Music item) {
                    MusicMenuDialog2 dialog=new MusicMenuDialog2(RecommendActivity.this);
                    dialog.setListener(new MusicMenuDialog2.MenuActionListener() {

                        @Override
                        public void onShare() {
                            // Shares the app itself; the tapped song is not passed.
                            IntentUtil.shareApp(App.getInstance());
                        }

                        @Override
                        public void onAddToPlaylist() {
                            final PlaylistDialog dialog=new PlaylistDialog(RecommendActivity.this);
                            dialog.setListener(new PlaylistDialog.PlaylistPickerListener() {
                                @Override
                                public void onCreateNew() {
                                    NameInputDialog dialog=new NameInputDialog(RecommendActivity.this);
                                    dialog.setListener(new NameInputDialog.TextInputListener() {
                                        @Override
                                        public void onTextInput(String name) {
                                            // An empty name shows a toast and stores nothing.
                                            if(IntentUtil.isEmpty(name)){
                                                showToast(R.string.no_empty);
                                                return;
                                            }
                                            // This path creates only the named playlist; the
                                            // tapped song is not added to it.
                                            OfflineDatabase.getInstance().addCollectMenu(App.getInstance(),name);
                                            EventTracker.getInstance().trackNewPlaylist();
                                        }
                                    });
                                    dialog.show();
                                }

                                @Override
                                public void onAddToDefault() {
                                    // The song is stored under a fixed id used for the default
                                    // collection.
                                    OfflineDatabase.getInstance().addCollectMusic(App.getInstance(),"0000000000000000",item);
                                    EventTracker.getInstance().trackAddToDefault();
                                }

                                @Override
                                public void onPick(Slide slide) {
                                    // The picked playlist's id is used as the key the song is
                                    // stored under.
                                    OfflineDatabase.getInstance().addCollectMusic(App.getInstance(),slide.id,item);
                                    EventTracker.getInstance().trackAddToPlaylist(slide.id);
                                }
                            });
                            dialog.show();
                        }

                        @Override
                        public void onDownload() {
                            try {
                                String path=item.url;
                                // Only URLs that start with "http" in any letter case are
                                // downloaded, which also admits https. A url beginning "HTTPS"
                                // lowercases to "https" and passes, while any other scheme returns
                                // with no toast. A null url throws and is caught below, so nothing
                                // downloads.
                                if(!path.toLowerCase().startsWith("http")){
                                    return;
                                }
                                DownloadHelper.downloadMusic(RecommendActivity.this,item);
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
            // The scroll listener attaches only once the first page is shown, so scrolling cannot
            // load pages before then.
            recyclerView.addOnScrollListener(scrollListener);
        }else{
            adapter.setItems(musicList);
        }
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
        // onStop stops the rotation, so each start restores it from the player's current state.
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
        // Stops a running request under loadPage's tag before the list it would fill is cleared.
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
    }
    public final void setLoading(boolean loading){
        if(loadProgress!=null){
            loadProgress.setVisibility(loading?View.VISIBLE:View.GONE);
        }
    }
    public void onPlay(final View view){
        // Play-all hands the player only the songs loaded so far and starts at the first.
        PlayerManager.getInstance().setPlaylist(musicList,false);
        PlayerManager.getInstance().playAt(0);
    }
}
