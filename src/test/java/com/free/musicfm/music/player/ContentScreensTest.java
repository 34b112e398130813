package com.free.musicfm.music.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.OfflineDatabase;
import app.model.Artist;
import app.model.Rank;
import app.model.SongList;
import app.music.player.PlayerManager;
import app.music.util.DataCache;
import app.music.util.SharedPrefs;
import app.network.ApiServer;

import com.android.process.player.Music;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The content screens (issue 10), started as their callers would start them. A short screen, so lists scroll. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h300dp")
public class ContentScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @ClassRule public static final ApiServer SERVER = new ApiServer();

    @After
    public void tearDown() {
        OfflineDatabase.getInstance().close();
    }

    /** The entries of the server's data under key, as the given model. */
    private static ArrayList<Object> entries(String key) throws Exception {
        JSONArray array = ApiServer.data().getJSONArray(key);
        ArrayList<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            if (key.equals("artists")) {
                Artist a = new Artist();
                a.name = o.getString("name");
                a.pic = o.getString("pic");
                list.add(a);
            } else if (key.equals("ranks")) {
                Rank r = new Rank();
                r.id = o.getString("id");
                r.name = o.getString("name");
                r.pic = o.getString("pic");
                list.add(r);
            } else {
                SongList l = new SongList();
                l.id = o.getString("id");
                l.name = o.getString("name");
                l.pic = o.getString("pic");
                list.add(l);
            }
        }
        return list;
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    private static String rowTitle(Activity activity, int row) {
        Host.idle();
        return ((TextView) list(activity).getChildAt(row).findViewById(R.id.title)).getText().toString();
    }

    /** Opens the contents screen on the server's entries and taps the first one. */
    private static <T extends Activity> T openFirst(Class<? extends Activity> contents, String key, Class<T> item,
                                                    String firstName) throws Exception {
        DataCache.getInstance().setItems(entries(key));
        Activity screen = Robolectric.buildActivity(contents).setup().get();
        assertEquals(firstName, rowTitle(screen, 0));
        list(screen).getChildAt(0).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(item.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(item, next).setup().get();
    }

    private static int rows(Activity activity) {
        RecyclerView.Adapter<?> adapter = list(activity).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** Waits for the loading page to arrive, then returns the number of rows. */
    private static int loaded(Activity activity) throws Exception {
        assertTrue(Host.waitFor(() -> rows(activity) > 0
                && activity.findViewById(R.id.loadProgress).getVisibility() == View.GONE));
        return rows(activity);
    }

    private static int scrollToEnd(Activity activity) throws Exception {
        list(activity).scrollBy(0, 100000); // the scroll listener asks for the next page at once
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadProgress).getVisibility());
        return loaded(activity);
    }

    @Test
    public void artistsOpenTheArtistsSongs() throws Exception {
        Activity songs = openFirst(ArtistContentsActivity.class, "artists", ArtistItemActivity.class, "Aria Lane");
        assertEquals("Aria Lane", ((TextView) songs.findViewById(R.id.title)).getText().toString());
        assertEquals(5, loaded(songs));
        assertEquals("Midnight Rain", rowTitle(songs, 0));
        assertEquals(5, scrollToEnd(songs)); // the empty second page adds nothing
    }

    @Test
    public void rankingSongsPageOnScrollAndStopOnEmptyPage() throws Exception {
        Activity songs = openFirst(RankContentsActivity.class, "ranks", RankItemActivity.class, "Top Hits");
        assertEquals("Top Hits", ((TextView) songs.findViewById(R.id.title)).getText().toString());
        assertEquals(5, loaded(songs));
        assertEquals(10, scrollToEnd(songs));
        assertEquals(12, scrollToEnd(songs));
        assertEquals(12, scrollToEnd(songs)); // the empty fourth page adds nothing
    }

    @Test
    public void songListSongsPageAndPlay() throws Exception {
        Host.startServices();
        Activity songs = openFirst(SongsetContentsActivity.class, "song_lists", SongsetItemActivity.class, "Rainy Day");
        assertEquals(5, loaded(songs));
        assertEquals(8, scrollToEnd(songs));
        list(songs).findViewHolderForAdapterPosition(1).itemView.performClick();
        Host.idle();
        assertEquals("s12", PlayerManager.getInstance().getCurrentMusic().id);
        ArrayList<View> playAll = new ArrayList<>();
        songs.getWindow().getDecorView().findViewsWithText(playAll, app.getString(R.string.lbl_play_all),
                View.FIND_VIEWS_WITH_TEXT);
        playAll.get(0).performClick();
        Host.idle();
        assertEquals("s1", PlayerManager.getInstance().getCurrentMusic().id);
        assertEquals(8, PlayerManager.getInstance().getPlaylist().size());
    }

    @Test
    public void recommendPagesFromItsBaseUrl() throws Exception {
        Intent intent = new Intent(app, RecommendActivity.class).putExtra("title", "For you")
                .putExtra("cover", "http://media.example/img/rec.png")
                .putExtra("baseUrl", "http://api.songs.example/fm/getRecommendData");
        Activity songs = Robolectric.buildActivity(RecommendActivity.class, intent).setup().get();
        assertEquals("For you", ((TextView) songs.findViewById(R.id.title)).getText().toString());
        assertEquals(5, loaded(songs));
        assertEquals("Golden Hour", rowTitle(songs, 0));
        assertEquals(10, scrollToEnd(songs));
    }

    @Test
    public void dailySongsPlayFromTheTappedRow() throws Exception {
        Host.startServices();
        ArrayList<Music> daily = new ArrayList<>();
        for (String id : new String[]{"d1", "d2"}) {
            Music m = new Music();
            m.id = id;
            m.title = "Daily " + id;
            m.url = "http://media.example/audio/" + id + ".wav";
            daily.add(m);
        }
        DataCache.getInstance().setItems(daily);
        Activity screen = Robolectric.buildActivity(DailyMusicActivity.class).setup().get();
        assertEquals("Daily d2", rowTitle(screen, 1));
        list(screen).getChildAt(1).performClick();
        Host.idle();
        assertEquals("d2", PlayerManager.getInstance().getCurrentMusic().id);
    }

    @Test
    public void songMenuSharesAddsAndDownloads() throws Exception {
        SharedPrefs.putValue(app, "_download_test_", true);
        Activity songs = openFirst(RankContentsActivity.class, "ranks", RankItemActivity.class, "Top Hits");
        loaded(songs);
        View overflow = list(songs).getChildAt(0).findViewById(R.id.overFlow);
        overflow.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_share).performClick();
        assertEquals(Intent.ACTION_SEND, shadowOf(app).getNextStartedActivity().getAction());
        overflow.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.playlist_default).performClick();
        assertTrue(OfflineDatabase.getInstance().isCollected(app, "0000000000000000", "s1"));
        overflow.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_download).performClick();
        assertEquals(app.getString(R.string.add_download), ShadowToast.getTextOfLatestToast());
        assertTrue(OfflineDatabase.getInstance().isDownloaded(app, "s1"));
    }
}
