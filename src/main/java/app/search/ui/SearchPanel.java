/*
 * Holds the search screen's views and adapters and turns user input into SearchListener calls.
 * bindViews must run first: it looks up the views, routes the cancel, history-delete,
 * loading-overlay and play-icon clicks to the given listener, and installs the text and keyboard
 * handlers. Text edits become onInput or onClear, keyboard submits become onSubmit, and picks from
 * tags or history become onSearch. The fragment calls the show and hide methods on the UI thread
 * to fill results, history, hot tags and the promotion banner, and release detaches all of it when
 * the view goes away.
 */
package app.search.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.music.player.PlayerManager;
import app.music.util.SearchHistory;
import app.music.util.image.ImageLoader;
import app.player.adapter.DailyAdapter;
import app.player.adapter.HistoryAdapter;
import app.player.adapter.MusicMenuListener;
import app.player.adapter.SelectableAdapter;
import app.player.adapter.StringItemListener;
import app.model.Promotion;
import app.ui.callback.FragmentContract;
import app.view.flowlayout.TagAdapter;

import com.android.process.player.Music;
import com.free.musicfm.music.player.R;
import com.free.musicfm.music.player.base.App;
import com.free.musicfm.music.player.utils.MyLinearLayoutManager;
import com.free.musicfm.music.player.view.flowLayout.FlowLayout;
import com.free.musicfm.music.player.view.flowLayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchPanel implements FragmentContract {

    public EditText searchInput;
    public ImageView playTagView;
    public TagFlowLayout tagLayout;
    public RecyclerView historyList;
    public RecyclerView resultList;
    public RecyclerView linkList;

    public FrameLayout loadingLayout;
    public RelativeLayout crossLayout;
    public ImageView crossCover,crossIcon;
    public TextView crossTitle,crossSubtitle,crossAction;

    /**
     * Null before setListener and after release; every call through it is null-checked, so events
     * in those states do nothing.
     */
    public SearchListener listener = null;

    /**
     * Both adapters are created on first use and reused afterwards, with setItems replacing their
     * contents.
     */
    public SelectableAdapter historyAdapter = null,resultAdapter = null;

    /**
     * Given to the result adapter when that adapter is created and to the player on a play tap;
     * each non-empty showResults replaces its contents.
     */
    public ArrayList<Music> musicList = new ArrayList<>();

    /**
     * Adapter for the saved keywords shown in historyList; showHistory creates it and clearHistory
     * empties it.
     */
    public SelectableAdapter linkAdapter = null;

    /**
     * applyKeyword turns this off while it writes text itself, so the watcher does not report that
     * text as user typing.
     */
    public boolean textWatchEnabled = true;


    /**
     * 初始化视图
     */
    public void bindViews(View view,View.OnClickListener clickListener){
        searchInput = view.findViewById(R.id.editText);
        playTagView = view.findViewById(R.id.playTag);
        tagLayout = view.findViewById(R.id.flowLayout);
        ImageView flowExpand = view.findViewById(R.id.flowExpand);
        historyList = view.findViewById(R.id.historyRecyclerView);

        resultList = view.findViewById(R.id.resultList);

        linkList = view.findViewById(R.id.linkList);
        loadingLayout = view.findViewById(R.id.layoutLoading);

        crossLayout = view.findViewById(R.id.crossLayout);
        crossCover = view.findViewById(R.id.crossCover);
        crossIcon = view.findViewById(R.id.crossIcon);
        crossTitle = view.findViewById(R.id.crossTitle);
        crossSubtitle = view.findViewById(R.id.crossSubtitle);
        crossAction = view.findViewById(R.id.crossAction);

        View cancel = view.findViewById(R.id.cancel);
        View deleteHistory = view.findViewById(R.id.historyDelete);

        // Clicks go to the caller's listener, which tells these views apart by id.
        cancel.setOnClickListener(clickListener);
        deleteHistory.setOnClickListener(clickListener);

        loadingLayout.setOnClickListener(clickListener);

        playTagView.setOnClickListener(clickListener);

        // Must come after searchInput is assigned, because the listeners are attached to it.
        addSearchListeners();
    }

    /**
     * Marks the icon selected and spins it while playing. The rotation is loaded and started only
     * when the view has no animation; later calls restart the attached one. Stopping cancels the
     * animation but leaves it attached, so the next play call restarts that same animation.
     */
    public void setPlaying(boolean play){
        try {
            if(playTagView!=null) {
                playTagView.setSelected(play);
                Animation anim = null;
                if (play) {
                    if (playTagView.getAnimation() == null) {
                        anim = AnimationUtils.loadAnimation(playTagView.getContext(), R.anim.tag_rorate_anim);
                        playTagView.startAnimation(anim);
                        playTagView.getAnimation().start();
                    } else {
                        playTagView.getAnimation().start();
                    }
                } else {
                    if(playTagView!=null) {
                        playTagView.getAnimation().cancel();
                    }
                }
            }
        }catch (NullPointerException e){
            // 没有动画时忽略
        }
    }

    /**
     * 资源释放
     */
    public void release(){
        // Cancels and clears the icon animation so the view no longer holds it.
        try {
            if (playTagView.getAnimation() != null) {
                playTagView.getAnimation().cancel();
                playTagView.clearAnimation();
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }

        // Once the listener is null, late watcher, keyboard or adapter events reach nothing.
        listener= null;
        if(searchInput!=null){
            searchInput.clearFocus();
            searchInput.removeTextChangedListener(textWatcher);
            textWatcher = null;
            searchInput.setOnEditorActionListener(null);
        }

        // Detaching the adapters makes the lists drop them; the lists' contents are then cleared
        // as well.
        if(historyList!=null){
            historyList.setAdapter(null);
        }

        if(resultList!=null){
            resultList.setAdapter(null);
        }

        if(linkList!=null){
            linkList.setAdapter(null);
        }

        if(tagLayout!=null){
            tagLayout.clearTags();
        }

        if(musicList!=null){
            musicList.clear();
        }

        if(historyAdapter!=null){
            historyAdapter.clearItems();
        }

        if(resultAdapter!=null){
            resultAdapter.clearItems();
        }

        if(linkAdapter!=null){
            linkAdapter.clearItems();
        }
    }

    public void hideLinkList() {
        if(linkList != null){
            linkList.setVisibility(View.GONE);
        }
    }

    public void hideResults() {
        if(resultList!=null){
            resultList.setVisibility(View.GONE);
        }
    }

    /**
     * Runs from bindViews. It adds textWatcher and sets a new editor action listener, replacing
     * any earlier one.
     */
    public final void addSearchListeners() {
        searchInput.addTextChangedListener(textWatcher);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any of these IME actions submits the current text. Returning true consumes the
                // action, so NEXT, for example, does not move focus. Other actions return false
                // and get the default handling.
                if (
                        (actionId==EditorInfo.IME_ACTION_SEARCH) ||
                        (actionId==EditorInfo.IME_ACTION_DONE) ||
                        (actionId==EditorInfo.IME_ACTION_GO) ||
                        (actionId==EditorInfo.IME_ACTION_NEXT) ||
                        (actionId==EditorInfo.IME_ACTION_SEND)
                        ){

                    try {
                        if (listener != null) {
                            listener.onSubmit(searchInput.getText().toString());
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    return true;
                }
                return false;
            }
        });

    }

    /**
     * 文字改变事件
     */
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Empty text raises onClear and any other text raises onInput. For example, deleting the
        // only letter leads to onClear, while typing "ab" leads to onInput("ab").
        @Override
        public void afterTextChanged(Editable s) {
            if (!textWatchEnabled) return;

            String keyword = s.toString();
            if(keyword==null) {
                if(listener!=null){
                    listener.onClear();
                }
                return;
            }
            if(keyword.length()<=0){
                if(listener!=null){
                    listener.onClear();
                }
            }else{
                if(listener!=null){
                    listener.onInput(keyword);
                }
            }
        }
    };

    /**
     * Submits first, then writes the keyword into the box with the watcher paused. Otherwise
     * setText would raise onInput, which hides the results just requested. The flag is set back to
     * true outside the if, so it is on at every exit. With no listener, the text is left
     * unchanged.
     */
    public void applyKeyword(String keyword) {
        if(listener!=null){
            listener.onSubmit(keyword);
            if(searchInput!=null){
                textWatchEnabled = false;
                searchInput.setText(keyword);
            }
        }
        textWatchEnabled = true;
    }

    /**
     * Acts only once the history adapter exists: it wipes the stored keywords and empties the
     * list.
     */
    public void clearHistory() {
        try {
            if (linkAdapter != null) {
                SearchHistory.clearSearchHistory(App.getInstance());
                linkAdapter.setItems(null);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void setListener(SearchListener callback){
        this.listener = callback;
    }

    /**
     * Uses the views without null checks, so it throws if called before bindViews; the fragment's
     * caller catches that. body fills the large cover and icon fills the small image. Tapping the
     * banner opens promotion.url with an ACTION_VIEW intent, and when no activity can handle it
     * the error is only logged.
     */
    public void showCrossPromotion(final Promotion promotion) throws Exception {
        ImageLoader.loadImage(App.getInstance(),promotion.body,crossCover);
        ImageLoader.loadImage(App.getInstance(),promotion.icon,crossIcon);
        crossTitle.setText(promotion.title);
        crossSubtitle.setText(promotion.description);
        crossAction.setText(promotion.action);

        if(crossLayout.getVisibility()==View.GONE){
            crossLayout.setVisibility(View.VISIBLE);
        }

        crossLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(promotion.url));
                    crossLayout.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void showLoading(boolean show){
        if(loadingLayout!=null){
            loadingLayout.setVisibility(show?View.VISIBLE:View.GONE);
        }
    }

    /**
     * A null list or missing layout is ignored. On the first call, the adapter and the click
     * listener both read from that list, and positions 0 and 1 get the selected background. Later
     * calls only tell that same adapter to redraw. Tapping a tag searches its text through
     * onSearch.
     */
    public void showHotTags(final List<String> tags){
        if(tagLayout==null || tags==null) return;
        if(tagLayout.getAdapter()==null){
            tagLayout.setAdapter(new TagAdapter<String>(tags) {
                @Override
                public View getView(FlowLayout parent, int position, String s) {
                    TextView tv = (TextView) LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_hot_label_item, parent, false);
                    tv.setText(tags.get(position));
                    if(position<2){
                        tv.setBackgroundResource(R.drawable.hot_label_selected);
                    }else{
                        tv.setBackgroundResource(R.drawable.hot_label_unselected);
                    }
                    return tv;
                }
            });


            tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    if(listener!=null){
                        listener.onSearch(tags.get(position));
                    }
                    return false;
                }
            });

        } else {
            tagLayout.getAdapter().notifyDataChanged();
        }
    }

    /**
     * setText("") fires the watcher, which raises onClear, so the fragment also cancels link
     * requests and hides the link list.
     */
    public void reset(){
        hideLinkList();
        hideResults();
        if(searchInput!=null){
            searchInput.setText("");
        }
        if(loadingLayout!=null){
            showLoading(false);
        }
    }

    /**
     * A null or empty list leaves the current results as they are. Otherwise musicList is refilled
     * and the list is made visible; the first call builds the adapter over musicList, and later
     * calls pass the new list to setItems. Tapping a row opens the song menu. Playing a row queues
     * musicList and starts at that position: playing row 2 of 10 results queues all 10 and starts
     * at index 2.
     */
    public void showResults(ArrayList<Music> musics) {
        if(musics==null) return;
        try {
            if (musics.size() == 0) return;
            if (musicList.size() > 0) {
                musicList.clear();
            }
            musicList.addAll(musics);

            if (resultAdapter == null) {
                resultAdapter = new DailyAdapter(musicList, false);
                resultAdapter.setOnItemClickListener(new MusicMenuListener() {
                    @Override
                    public void onItemClick(int position, Music item) {
                        if (listener != null) listener.onMenuClick(item);
                    }

                    @Override
                    public void playMusic(int position, Music item) {
                        PlayerManager.getInstance().setPlaylist(musicList, false);
                        PlayerManager.getInstance().playAt(position);
                    }
                });
                MyLinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(resultList.getContext());
                resultList.setLayoutManager(linearLayoutManager);
                resultList.setAdapter(resultAdapter);
            } else {
                resultAdapter.setItems(musics);
            }
            if (resultList.getVisibility() == View.GONE) {
                resultList.setVisibility(View.VISIBLE);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    /**
     * Stores the keyword, reloads the full history and shows it; loadData calls this with null at
     * start-up. In the list, onItemClick removes that keyword and shows the list SearchHistory
     * returns, while onItemSelected searches it again through onSearch.
     */
    public void showHistory(String keyword){
        try{
            SearchHistory.addSearchKeyword(App.getInstance(),keyword);
            final ArrayList<String> history = SearchHistory.getSearchHistory(App.getInstance());

            if(linkAdapter==null){
                linkAdapter = new HistoryAdapter(history, false);
                linkAdapter.setOnItemClickListener(new StringItemListener() {
                    @Override
                    public void onItemClick(int position, String item) {
                        linkAdapter.setItems(SearchHistory.removeSearchKeyword(App.getInstance(), item));
                    }

                    @Override
                    public void onItemSelected(int position, String item) {
                        if(listener!=null){
                            listener.onSearch(item);
                        }
                    }
                });
                MyLinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(historyList.getContext());
                historyList.setLayoutManager(linearLayoutManager);
                historyList.setAdapter(linkAdapter);
            }else {
                linkAdapter.setItems(history);
            }

        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

}
