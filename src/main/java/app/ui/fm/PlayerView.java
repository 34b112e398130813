/*
 * Holds and drives the player screen's widgets. bindViews looks them up, routes clicks to one
 * outside listener, and sets up a cover pager whose pages are songs. Swiping the pager to a song
 * that is not the player's current music replaces the player's playlist with the pager's list and
 * plays that position. setSongs raises pendingScroll so that its own page moves are not treated as
 * swipes. Progress, title and play-state methods read the PlayerManager singleton to decide
 * whether the visible page is the playing song, while seek releases and catalog selections go out
 * through the PlayerListener.
 */
package app.ui.fm;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.player.adapter.CardPagerAdapter;
import app.player.adapter.CatalogAdapter;
import app.player.adapter.ItemClickListener;
import app.data.OfflineDatabase;
import app.ui.callback.FragmentContract;
import app.model.Catalog;
import app.music.player.PlayerManager;
import app.music.util.IntentUtil;

import com.android.process.player.Music;
import com.free.musicfm.music.player.R;
import com.free.musicfm.music.player.base.App;
import com.free.musicfm.music.player.utils.MyLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class PlayerView implements FragmentContract {

    public SeekBar progressBar;

    public TextView currentProgress;

    public TextView titleView;

    public ImageView playTagView, heartView;

    public FrameLayout loadingLayout;
    public ViewPager coverPager;
    /**
     * Receives seek and catalog-selection callbacks; every call site checks it for null, and
     * release sets it back to null.
     */
    public PlayerListener listener = null;

    public RecyclerView catalogContainer;
    /**
     * Built on the first non-empty setCatalogItems call and reused after that; release clears and
     * nulls it, so a later call builds a fresh one.
     */
    public CatalogAdapter catalogAdapter = null;
    public TextView totalLength;

    public ImageView playStateView;

    public CardPagerAdapter pagerAdapter;
    /**
     * Backing list handed to the pager adapter in bindViews; setSongs clears and refills this same
     * list rather than replacing it, and updateProgress indexes it by the pager's current page.
     */
    public List<Music> songs = new ArrayList<>();

    /**
     * Created without an explicit looper, so it posts to the looper of the thread that constructs
     * the view; the delayed scroll and the setSongs page reset both run through it.
     */
    public Handler handler = new Handler();

    /**
     * True while setSongs moves the pager itself; onPageSelected returns early in that window, so
     * those moves never restart playback.
     */
    public boolean pendingScroll = false;

    public PlayerView() {
    }


    /**
     * Reads from the pager adapter, so it throws NullPointerException until bindViews has created
     * that adapter.
     */
    public List<Music> getSongs() {
        return pagerAdapter.getItems();
    }

    /**
     * The play button is only updated while the manager reports playing. It is then selected only
     * when the play state equals the marker.
     */
    public void resetPlaybackUi() {
        currentProgress.setText("00" + ":" + "00");
        progressBar.setProgress(0);
        if (PlayerManager.getInstance().isPlaying()) {
            playStateView.setSelected(PlayerManager.getInstance().getPlayState().equals("_music_playing_"));
        }
    }

    /**
     * Does nothing until bindViews has built the pager adapter. After trying to show the current
     * music's page, it always zeroes the progress display through resetPlaybackUi.
     */
    public void scrollToCurrentSong() {
        if (pagerAdapter != null) {
            List<Music> items = pagerAdapter.getItems();

            // indexOf gives -1 when the current music is not among the adapter's items; the pager
            // then stays on its page.
            int index = items.indexOf(PlayerManager.getInstance().getCurrentMusic());
            if (index >= 0) {
                coverPager.setCurrentItem(index, true);
            }
            Log.e("dataArray", index + "---" + pagerAdapter.getItems().size());
            resetPlaybackUi();
        }
    }

    /**
     * Recomputed on each updateProgress call: true only when the pager's visible song has the same
     * id as the player's current music.
     */
    public boolean isCurrentPlaying = false;

    /**
     * When playing, selects the tag and runs its rotation, loading the animation on the first call
     * and restarting the stored one on later calls. Any NullPointerException here, including one
     * from cancelling when the tag has no animation yet, is caught and ignored.
     */
    public void updatePlayTag(boolean isPlaying) {
        try {
            refreshPlayer(isPlaying);
            if (null != playTagView) {
                playTagView.setSelected(isPlaying);
                if (isPlaying) {
                    if (playTagView.getAnimation() == null) {
                        final Animation anim = AnimationUtils.loadAnimation(
                                playTagView.getContext(), R.anim.tag_rorate_anim);
                        playTagView.startAnimation(anim);
                        playTagView.getAnimation().start();
                    } else {
                        playTagView.getAnimation().start();
                    }
                } else {// stop
                    if (null != playTagView) {
                        playTagView.getAnimation().cancel();
                    }
                }
            }
        } catch (NullPointerException e) {
        }
    }

    /**
     * Defers scrollToCurrentSong by a short delay on the handler, so it runs after the work
     * already queued on that looper.
     */
    public void scheduleScrollToCurrent(final boolean isTabChanged) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                scrollToCurrentSong();
            }
        }, 19L);
    }


    /**
     * Must run before the other methods that touch widgets or the pager adapter. Every click
     * target shares the one OnClickListener passed in, which has to tell them apart by view id.
     */
    public void bindViews(final View view, final View.OnClickListener listener) {
        catalogContainer = view.findViewById(R.id.catalogContainer);
        ImageView itemCoverView = view.findViewById(R.id.cover);
        titleView = view.findViewById(R.id.title);
        currentProgress = view.findViewById(R.id.currentProgress);
        progressBar = view.findViewById(R.id.fmProgress);
        totalLength = view.findViewById(R.id.totalLength);
        playStateView = view.findViewById(R.id.fmPlayState);
        playTagView = view.findViewById(R.id.playTag);
        heartView = view.findViewById(R.id.fmHeart);

        loadingLayout = view.findViewById(R.id.layoutLoading);

        heartView.setOnClickListener(listener);
        view.findViewById(R.id.fmPrevious).setOnClickListener(listener);
        view.findViewById(R.id.fmNext).setOnClickListener(listener);
        view.findViewById(R.id.fmOverFlow).setOnClickListener(listener);
        view.findViewById(R.id.discoveryDaily).setOnClickListener(listener);
        view.findViewById(R.id.discoveryRank).setOnClickListener(listener);
        view.findViewById(R.id.discoveryArtist).setOnClickListener(listener);
        view.findViewById(R.id.discoverySongList).setOnClickListener(listener);
        view.findViewById(R.id.discoveryRecommend).setOnClickListener(listener);
        playStateView.setOnClickListener(listener);
        playTagView.setOnClickListener(listener);

        // A seek is reported only when the finger lifts, so a drag sends one onSeek with the final
        // position instead of one per change.
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (PlayerView.this.listener != null) {
                    PlayerView.this.listener.onSeek(seekBar.getProgress());
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });

        coverPager = view.findViewById(R.id.cd_viewpage);
        // Keeps up to three pages on each side of the visible one alive, so neighbouring covers
        // are already built while swiping.
        coverPager.setOffscreenPageLimit(3);

        pagerAdapter = new CardPagerAdapter(songs);


        coverPager.setAdapter(pagerAdapter);
        coverPager.setPageMargin(50);
        // Passing true makes the pager draw pages in reverse order while CardTransformer
        // transforms them.
        coverPager.setPageTransformer(true, new CardTransformer());

        coverPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                Log.e("message", "player+++++");
                if (pendingScroll) {
                    return;
                }
                if (PlayerManager.getInstance().getCurrentMusic() != null &&
                        pagerAdapter.getItems().indexOf(PlayerManager.getInstance().getCurrentMusic()) != position) {
                    PlayerManager.getInstance().setPlaylist(pagerAdapter.getItems(), true);
                    PlayerManager.getInstance().playAt(position);
                    PlayerView.this.resetPlaybackUi();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Shows the current music's title only when the play state is the marker and the visible page
     * holds that music. Any failure in that lookup falls back to the given title.
     */
    public void setTitle(String title) {
        boolean currentSongInList = false;
        try {
            // Throws, leaving the flag false, when the pager page is out of range for the list or
            // when there is no current music.
            currentSongInList = getSongs().get(coverPager.getCurrentItem()).id.equals(PlayerManager.getInstance().getCurrentMusic().id);
        } catch (Exception ex) {
        }
        if (!PlayerManager.getInstance().getPlayState().equals("_music_playing_") || !currentSongInList) {
            titleView.setText(title);
        } else {
            titleView.setText(PlayerManager.getInstance().getCurrentMusic().title);
        }
    }

    public final void refreshPlayer(boolean isTagPlaying) {
        try {
            boolean isPlaying = PlayerManager.getInstance().isPlaying();

        } catch (NullPointerException e) {
        }
    }

    public void setPlayState(boolean isPlaying) {
        if (null != playStateView) {
            playStateView.setSelected(isPlaying);
        }
    }

    public void setLoading(boolean loading) {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    public void setListener(PlayerListener callback) {
        listener = callback;
    }

    @Override
    public void release() {

        try {
            if (playTagView.getAnimation() != null) {
                playTagView.getAnimation().cancel();
                playTagView.clearAnimation();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        listener = null;

        if (null != progressBar) {
            progressBar.setOnSeekBarChangeListener(null);
        }

        if (catalogAdapter != null) {
            catalogContainer.setAdapter(null);
            catalogAdapter.clearItems();
            catalogAdapter = null;
        }
    }

    /**
     * The title and favourite state come from the first song. A null or empty list empties the
     * pager but leaves the title and heart as they were. In both cases the pager is then sent back
     * to page 0 with pendingScroll raised.
     */
    public void setSongs(List<Music> songs, Context mContext) {
        int currentItem = coverPager.getCurrentItem();
        this.songs.clear();
        if (songs != null && songs.size() > 0) {
            Music music = songs.get(0);
            refreshFavorite(music.id);
            this.songs.addAll(songs);
            setTitle(music.title);
        }
        pendingScroll = true;
        pagerAdapter.setItems(this.songs);

        // Page selection is ignored while pendingScroll is set
        if(currentItem == 0){
            // Example: with page 0 showing, the pager jumps at once to page 1 and, one millisecond
            // later on the handler, back to 0. pendingScroll stays true across both moves and is
            // cleared only in the posted task.
            coverPager.setCurrentItem(1, false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.e("dataArray", "拦截");
                    coverPager.setCurrentItem(0, false);
                    pendingScroll = false;
                }
            }, 1);
        }else {
            // From any other page it scrolls to 0 with animation. The flag is cleared right after
            // setCurrentItem returns, so only selections reported during that call are skipped.
            coverPager.setCurrentItem(0, true);
            pendingScroll = false;
        }
    }

    /**
     * Null or empty input leaves the current catalog row untouched. When the view has no catalog
     * container, nothing happens, not even a selection.
     */
    public void setCatalogItems(ArrayList<Catalog> catalogs) {

        if (null == catalogs) {
            return;
        }
        if (catalogs.size() <= 0) {
            return;
        }

        if (null != catalogContainer) {

            // The first call builds the adapter and a horizontal layout; later calls only swap the
            // items in.
            if (catalogAdapter == null) {
                catalogAdapter = new CatalogAdapter(catalogs, false);
                catalogAdapter.setOnItemClickListener(new ItemClickListener<Catalog>() {
                    @Override
                    public void onItemClick(int position, Catalog catalog) {
                        // A tap reports first as false, while the automatic pick below reports
                        // true, so the listener can tell the two apart.
                        selectItem(catalog, false);
                    }
                });

                LinearLayoutManager manager = new MyLinearLayoutManager(catalogContainer.getContext());
                manager.setOrientation(LinearLayoutManager.HORIZONTAL);
                catalogContainer.setLayoutManager(manager);
                catalogContainer.setAdapter(catalogAdapter);
            } else {
                catalogAdapter.setItems(catalogs);
            }

            // Selects the first catalog after every non-empty update, but only when a listener is
            // set; without one, the adapter's selection is left as it was.
            if (listener != null && catalogs != null && catalogs.size() > 0) {
                selectItem(catalogs.get(0), true);
            }
        }
    }


    /**
     * Marks the item in the adapter when one exists, then forwards it to the listener; each step
     * is skipped on its own when its target is null.
     */
    public void selectItem(Catalog item, boolean first) {
        if (catalogAdapter != null) {
            catalogAdapter.setSelectedItem(item);
        }
        if (listener != null) {
            listener.onItemSelected(item, first);
        }
    }

    /**
     * The max and total length are always applied. Progress is shown only when the visible page is
     * the playing song. For example, max 200000 and progress 5000 with matching ids set the bar to
     * 5000 and the text to the formatted 5000. Otherwise the bar drops to 0 and the text keeps its
     * previous value. A null current music, or an unbound view, throws NullPointerException to the
     * caller.
     */
    public void updateProgress(int max, int progress) throws NullPointerException {
        progressBar.setMax(max);
        totalLength.setText(IntentUtil.formatDuration(max));
        Log.e("message--", isCurrentPlaying + "");
        isCurrentPlaying = false;
        // The size check keeps songs.get inside range when the pager page lies beyond the list.
        if (coverPager != null && songs.size() > coverPager.getCurrentItem()) {
            Music current = songs.get(coverPager.getCurrentItem());
            Music playing = PlayerManager.getInstance().getCurrentMusic();
            isCurrentPlaying =  current.id.equals(playing.id);
        }
        if (isCurrentPlaying) {
            progressBar.setProgress(progress);
            currentProgress.setText(IntentUtil.formatDuration(progress));
        } else {
            progressBar.setProgress(0);
        }
    }


    /**
     * Looks up whether the id is collected. A lookup failure is printed and treated as not
     * collected, so the heart shows unselected.
     */
    public void refreshFavorite(String id) {
        if (null != heartView) {
            boolean collected = false;
            try {
                collected = OfflineDatabase.getInstance().isCollected(App.getInstance(), "0000000000000000", id);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            setHeartSelected(collected);
        }
    }

    public final void setHeartSelected(boolean selected) {
        if (null != heartView) {
            heartView.setSelected(selected);
        }
    }

    /**
     * Uses the heart's selected state, not a fresh database lookup, to choose between removing and
     * adding, then flips the heart to match. A null song or an unbound heart does nothing.
     */
    public void toggleFavorite(Music current) {
        if (null != heartView && null != current) {
            if (heartView.isSelected()) {
                OfflineDatabase.getInstance().deleteCollectMusic(App.getInstance(), "0000000000000000", current.id);
                heartView.setSelected(false);
            } else {
                OfflineDatabase.getInstance().addCollectMusic(App.getInstance(), "0000000000000000", current);
                heartView.setSelected(true);
            }
        }
    }
}
