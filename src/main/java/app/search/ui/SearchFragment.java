/*
 * Drives the search screen: it owns a SearchPanel that holds the views, and it answers the panel's
 * SearchListener calls. It sends HTTP requests and posts their results back to the UI thread,
 * where it hands them to the panel. Requests carry tags ("search", "search_link", "hot_label",
 * "cross"), so a newer request or a teardown can drop older ones through cancelByTag. initView
 * must fill rootView before loadData binds the panel to it; onViewCreated registers with the event
 * bus, and onDestroyView releases the panel, cancels requests and unregisters. Player state
 * changes reach onStateChanged and drive the panel's spinning play icon.
 */
package app.search.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.analytics.EventTracker;
import app.data.OfflineDatabase;
import app.dialog.MusicMenuDialog;
import app.dialog.NameInputDialog;
import app.dialog.PlaylistDialog;
import app.model.Promotion;
import app.model.Slide;
import app.music.player.PlayerManager;
import app.music.util.DownloadHelper;
import app.music.util.IntentUtil;
import app.music.util.SharedPrefs;
import app.music.util.event.EventBusHelper;
import app.network.CommonParams;
import app.network.HttpClient;
import app.network.MusicParser;
import app.network.ResultCallback;
import app.ui.fragment.BaseFragment;

import com.android.process.player.Music;
import com.free.musicfm.music.player.R;
import com.free.musicfm.music.player.base.App;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Created in loadData and kept after that; every use is null-checked, so a callback that runs
     * while it is unset does nothing.
     */
    public SearchPanel searchPanel = null;

    /**
     * No-arg Handler bound to the thread that creates the fragment; it is used only to delay
     * SearchTask runs when input changes.
     */
    public Handler uiHandler = new Handler();
    /**
     * Created once and then reused; because the instance stays the same, removeCallbacks can drop
     * a pending run before the next one is posted.
     */
    public SearchTask searchTask = null;


    // 搜索面板事件回调
    public SearchListener searchListener = new SearchListener() {
        // Runs when a hot tag or history entry is picked. It cancels link requests and hides that
        // list, then applyKeyword submits through onSubmit and writes the text into the box
        // without raising onInput. Example: tapping tag "rock" leads to onSubmit("rock"), which
        // starts the search and records "rock" in history.
        @Override
        public void onSearch(String keyword) {
            HttpClient.getInstance().cancelByTag("search_link");

            if (searchPanel != null) {
                searchPanel.hideLinkList();
                searchPanel.applyKeyword(keyword);
            }
        }

        // Each change hides old results and moves the task 300 ms later. So typing "a", "ab",
        // "abc" with gaps under 300 ms runs onQueryChanged only once, with "abc".
        @Override
        public void onInput(String keyword) {
            if (searchPanel != null) {
                searchPanel.hideResults();
            }

            if (searchTask == null) {
                searchTask = new SearchTask();
            }
            searchTask.setQuery(keyword);
            uiHandler.removeCallbacks(searchTask);
            uiHandler.postDelayed(searchTask, 300);
        }

        @Override
        public void onSubmit(String keyword) {
            // Null or empty text from a keyboard action returns early, so no empty search is sent
            // or stored.
            if (keyword == null) {
                return;
            }
            if (keyword.length() == 0) {
                return;
            }
            //隐藏软键盘
            hideKeyboard();

            // These exact keywords set or clear the "_download_test_" preference; the search below
            // still runs for them.
            if (keyword.equals("_download_test_open_")) {
                SharedPrefs.putValue(getContext(), "_download_test_", true);
            } else if (keyword.equals("_download_test_close_")) {
                SharedPrefs.putValue(getContext(), "_download_test_", false);
            }

            // The spinner is shown before the request, and both network callbacks in search() hide
            // it again.
            HttpClient.getInstance().cancelByTag("search_link");
            if (searchPanel != null) {
                searchPanel.showLoading(true);
            }

            search(keyword);
            // Records the keyword in stored history and refreshes that list after the request has
            // been sent.
            if (searchPanel != null) {
                searchPanel.showHistory(keyword);
            }
        }


        // Reached when the input becomes empty, which includes the setText("") done by the panel's
        // reset.
        @Override
        public void onClear() {
            HttpClient.getInstance().cancelByTag("search_link");
            if (searchPanel != null) {
                searchPanel.hideLinkList();
            }
        }

        @Override
        public void onMenuClick(Music music) {
            // Every menu action below works on the Music item captured from this call.
            MusicMenuDialog dialog = new MusicMenuDialog(getContext(), music);
            dialog.setListener(new MusicMenuDialog.MenuActionListener() {
                @Override
                public void onShare() {
                    IntentUtil.shareApp(App.getInstance());
                }

                @Override
                public void onAddToPlaylist() {
                    // From the playlist picker the user can create a new collection, add the song
                    // to the default collection or add it to a chosen Slide; each path records an
                    // analytics event after the database write.
                    PlaylistDialog playlistDialog = new PlaylistDialog(getActivity());
                    playlistDialog.setListener(new PlaylistDialog.PlaylistPickerListener() {
                        @Override
                        public void onCreateNew() {
                            NameInputDialog nameInputDialog = new NameInputDialog(getActivity());
                            nameInputDialog.setListener(new NameInputDialog.TextInputListener() {
                                @Override
                                public void onTextInput(String text) {
                                    // An empty name only shows a toast; any other text is saved as
                                    // a new collection menu.
                                    if (IntentUtil.isEmpty(text)) {
                                        showToast(R.string.no_empty);
                                    } else {
                                        OfflineDatabase.getInstance().addCollectMenu(App.getInstance(), text);
                                        app.util.event.EventTracker.getInstance().trackNewPlaylist();
                                    }
                                }
                            });
                            nameInputDialog.show();
                        }

                        @Override
                        public void onAddToDefault() {
                            OfflineDatabase.getInstance().addCollectMusic(App.getInstance(),
                                    "0000000000000000", music);
                            app.util.event.EventTracker.getInstance().trackAddToDefault();
                        }

                        @Override
                        public void onPick(Slide slide) {
                            OfflineDatabase.getInstance().addCollectMusic(App.getInstance(), slide.id,
                                    music);
                            app.util.event.EventTracker.getInstance().trackAddToPlaylist(slide.id);
                        }
                    });
                    playlistDialog.show();
                }

                @Override
                public void onDownload() {
                    try {
                        // Only URLs that start with "http", in any letter case, are downloaded. A
                        // null url throws here and is caught below, so nothing is queued and no
                        // toast appears.
                        if (!music.url.toLowerCase().startsWith("http")) return;
                        DownloadHelper.downloadMusic(getActivity(), music);
                        showToast(R.string.add_download);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                }
            });
            dialog.show();
        }
    };

    /**
     * Sends the keyword to the search endpoint and shows the song array it returns. Requests
     * tagged "search" are cancelled first, so after quick repeated submits only the latest
     * response reaches the panel. Callbacks reach the UI thread through getActivity(); if the
     * fragment is detached that is null, and the outer catch drops the result.
     */
    public final void search(String keyword) {
        // Every search keyword is logged as an analytics action before the request goes out.
        EventTracker.sendEventWithAction(App.getInstance(), "搜索内容", keyword);

        Map<String, String> map = new HashMap<>();
        map.put("search", keyword);

        HttpClient.getInstance().cancelByTag("search");
        HttpClient.getInstance().get("http://api.tunebox.example/Publicapi/search",
                CommonParams.addCommonParams(map), "search", new ResultCallback() {
                    @Override
                    public void onSuccess(final String jsonStr) {
                        try {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The response body must parse as a JSON array; if parsing
                                        // fails, the spinner is hidden and the network error toast
                                        // is shown instead of results.
                                        if (searchPanel != null)
                                            searchPanel.showResults(MusicParser.parseMusicArray(new JSONArray(jsonStr)));
                                        if (searchPanel != null)
                                            searchPanel.showLoading(false);
                                    } catch (JSONException e) {
                                        if (searchPanel != null) searchPanel.showLoading(false);
                                        Toast.makeText(getContext(), getString(R.string.net_error_tips), Toast.LENGTH_SHORT).show();
                                        e.printStackTrace();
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
                            // A failed request only hides the spinner and leaves the result list
                            // as it was.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (searchPanel != null) searchPanel.showLoading(false);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Fetches a switch object and shows a promotion only when its "cross" field is 1, taking all
     * fields from the first element of "crossData". Absent string fields become empty strings
     * through optString. A missing array or element throws and is swallowed by the outer catch, so
     * nothing is shown. The panel call runs on the UI thread, where the exception declared by
     * showCrossPromotion is caught.
     */
    public final void loadCrossPromotion() {
        HttpClient.getInstance().get("http://api.tunebox.example/Publicapi/getSwitcs",
                CommonParams.addCommonParams(null), "cross", new ResultCallback() {
                    @Override
                    public void onSuccess(String jsonStr) {
                        try {
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            // optInt gives 0 when "cross" is absent or not numeric, and that also
                            // skips the promotion.
                            int cross = jsonObject.optInt("cross");
                            if (cross != 1) return;
                            JSONArray jsonArray = jsonObject.optJSONArray("crossData");
                            JSONObject data = jsonArray.optJSONObject(0);
                            final Promotion promotion = new Promotion();
                            promotion.title = data.optString("title");
                            promotion.description = data.optString("description");
                            promotion.icon = data.optString("icon");
                            promotion.body = data.optString("body");
                            promotion.action = data.optString("action");
                            promotion.url = data.optString("url");

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (searchPanel != null)
                                            searchPanel.showCrossPromotion(promotion);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError() {

                    }
                });
    }

    /**
     * Requests the hot-tag list and parses the raw body with MusicParser.parseStringList on the UI
     * thread. Errors are ignored, so the tag area stays as it was.
     */
    public final void loadHotTags() {
        HttpClient.getInstance().get("http://api.tunebox.example/Publicapi/hotTag",
                CommonParams.addCommonParams(null), "hot_label", new ResultCallback() {
                    @Override
                    public void onSuccess(final String jsonStr) {
                        try {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (searchPanel != null)
                                        searchPanel.showHotTags(MusicParser.parseStringList(jsonStr));
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError() {

                    }
                });
    }

    // 隐藏键盘
    public void hideKeyboard() {
        // peekDecorView returns null while the window has no decor, and then nothing is hidden.
        // Other exceptions, such as a null activity after detaching, are printed and ignored.
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            View decorView = getActivity().getWindow().peekDecorView();
            if (null != decorView) {
                imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Inflates without attaching to the container and stores the view in rootView, which loadData
     * then binds the panel to.
     */
    @Override
    public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search, container, false);
    }

    /**
     * The panel is created and given its listener only once, but it is bound to the current
     * rootView on every call, so a recreated view gets fresh references. After binding, the method
     * requests hot tags and builds the history list, passing null because there is no new keyword.
     */
    @Override
    public void loadData() {
        if (searchPanel == null) {
            searchPanel = new SearchPanel();
            searchPanel.setListener(searchListener);
        }
        searchPanel.bindViews(rootView, this);
        loadHotTags();

        if (searchPanel != null) searchPanel.showHistory(null);
    }

    /**
     * This registration is paired with the unregister in onDestroyView; the promotion request
     * starts once the view exists.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        EventBusHelper.getInstance().register(this);
        loadCrossPromotion();
    }

    /**
     * When the page becomes visible, the play icon is synced with the player and counts as playing
     * only when the state equals "_music_playing_". When the page is hidden, the icon is stopped
     * so it does not spin off-screen.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            if (searchPanel != null) searchPanel.setPlaying(PlayerManager.getInstance()
                    .getPlayState().equals("_music_playing_"));
        } else {
            if (searchPanel != null) searchPanel.setPlaying(false);
        }
    }


    /**
     * Posts to the UI thread because it touches views, and a null activity throws and is caught.
     * Updates are skipped while the page is hidden, since setUserVisibleHint syncs the icon again
     * when it shows. Here any state ending in "_music_playing_" counts as playing.
     */
    @Override
    public void onStateChanged(final String state) {
        super.onStateChanged(state);

        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!getUserVisibleHint()) return;
                    if (searchPanel != null) searchPanel.setPlaying(state
                            .endsWith("_music_playing_"));
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles clicks on the views that bindViews registered with this fragment. The loading
     * overlay is registered too but matches no case, so a tap on it is taken and does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both request kinds are cancelled before reset, so a late response cannot refill the
            // cleared screen; reset then empties the input, which raises onClear.
            case R.id.cancel:
                //取消搜索请求
                HttpClient.getInstance().cancelByTag("search_link");
                HttpClient.getInstance().cancelByTag("search");

                if (searchPanel != null) searchPanel.reset();
                break;
            case R.id.playTag:
                openPlayer();
                break;
            case R.id.historyDelete:
                if (searchPanel != null) {
                    searchPanel.clearHistory();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Releases the panel first so its views drop adapters and listeners. It then cancels the
     * hot-tag, link and search requests so no callback targets the destroyed view, and unregisters
     * from the event bus after super.
     */
    @Override
    public void onDestroyView() {

        if (searchPanel != null)
            searchPanel.release();

        //取消热标签请求
        HttpClient.getInstance().cancelByTag("hot_label");
        HttpClient.getInstance().cancelByTag("search_link");
        HttpClient.getInstance().cancelByTag("search");
        super.onDestroyView();

        EventBusHelper.getInstance().unregister(this);
    }

    /**
     * Delayed task that holds the latest query; setQuery overwrites it, so a run posted earlier
     * uses whatever text was set last.
     */
    public class SearchTask implements Runnable {

        public String query;

        public void setQuery(String query) {
            this.query = query;
        }

        @Override
        public void run() {
            onQueryChanged(query);
        }
    }


    // 输入停顿后的回调，目前不做处理
    public final void onQueryChanged(String query) {
    }
}
