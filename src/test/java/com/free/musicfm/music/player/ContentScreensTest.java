/*
 * Drives the FM page's content screens end to end against the test API server. Each test taps an
 * FM entry, catches the activity it starts, and builds that screen from the started intent. It
 * then checks the rows against the server's JSON and taps rows so that PlayerManager plays them.
 * The helpers chain in a fixed order: entry or openFirst starts a screen through started, loaded
 * and scrollToEnd wait for pages, and playsRow checks the player. Every wait runs the main looper
 * through Host, because network replies post back to it.
 */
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
import app.music.player.PlayerManager;
import app.music.util.SharedPrefs;
import app.network.ApiServer;

import org.json.JSONArray;
import org.junit.ClassRule;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * The content screens, opened from the FM page's entries with the server's lists. A short screen,
 * so lists scroll.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h300dp")
public class ContentScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    /**
     * As a class rule, one ApiServer wraps all tests in the class instead of one per test;
     * songPagesLoadOnScrollAndStopOnAnEmptyPage restarts it with other settings and then brings
     * back the defaults.
     */
    @ClassRule public static final ApiServer SERVER = new ApiServer();

    @Before
    public void openFm() {
        // MainActivity is fully set up first; only then does Host.startServices create the
        // services it starts or binds, which Robolectric does not create on its own.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.startServices();
    }

    @After
    public void tearDown() {
        // OfflineDatabase is one shared instance from getInstance, so it is closed after every
        // test.
        OfflineDatabase.getInstance().close();
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    private static String rowTitle(Activity activity, int row) {
        // Idles first so the adapter's latest data is bound to views; row is a child index on
        // screen, which equals the adapter position only while the list is unscrolled.
        Host.idle();
        return ((TextView) list(activity).getChildAt(row).findViewById(R.id.title)).getText().toString();
    }

    private static <T extends Activity> T started(Activity from, Class<T> screen) throws Exception {
        // The next screen may start only after a network reply, so this polls for a recorded
        // start; getNextStartedActivity then consumes it, so a later call sees only newer starts.
        assertTrue(Host.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Building the screen from the recorded intent hands it the same extras the app put there.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Taps an entry of the FM page and opens the screen that it starts. */
    private <T extends Activity> T entry(int id, Class<T> screen) throws Exception {
        main.discoveryFragment.getView().findViewById(id).performClick();
        return started(main, screen);
    }

    /** Checks the contents screen lists the server's entries under key, then taps the first. */
    private static <T extends Activity> T openFirst(Activity contents, String key, Class<T> item) throws Exception {
        JSONArray entries = ApiServer.data().getJSONArray(key);
        // The screen must show exactly one row per entry under key, for example one per element of
        // the server's "ranks" array.
        assertEquals(entries.length(), rows(contents));
        assertEquals(entries.getJSONObject(0).getString("name"), rowTitle(contents, 0));
        // Child 0 is the first entry only because openFirst runs before any scrolling.
        list(contents).getChildAt(0).performClick();
        return started(contents, item);
    }

    private static int rows(Activity activity) {
        RecyclerView.Adapter<?> adapter = list(activity).getAdapter();
        // A screen whose adapter is not set yet counts as zero rows, so the waits in loaded keep
        // polling instead of throwing.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** Waits for the loading page to arrive, then returns the number of rows. */
    private static int loaded(Activity activity) throws Exception {
        // Both conditions are needed: rows from an earlier page may exist while the progress bar
        // still shows a page in flight.
        assertTrue(Host.waitFor(() -> rows(activity) > 0
                && activity.findViewById(R.id.loadProgress).getVisibility() == View.GONE));
        return rows(activity);
    }

    private static int scrollToEnd(Activity activity) throws Exception {
        list(activity).scrollBy(0, 100000); // the scroll listener asks for the next page at once
        // Checked before any idling, so it sees the bar the listener shows at once; loaded then
        // waits for the bar to hide.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadProgress).getVisibility());
        return loaded(activity);
    }

    private static void playsRow(Activity activity, int row, String id) {
        Host.idle();
        // Uses the adapter position, not the child index, so the row is found even after
        // scrolling; the player must then hold the song with that id.
        list(activity).findViewHolderForAdapterPosition(row).itemView.performClick();
        Host.idle();
        assertEquals(id, PlayerManager.getInstance().getCurrentMusic().id);
    }

    @Test
    public void dailyPicksShowTheServersSongsAndPlayTheTappedRow() throws Exception {
        DailyMusicActivity daily = entry(R.id.discoveryDaily, DailyMusicActivity.class);
        // The daily screen shows one row per id in the server's "daily" array, and row 1 must play
        // the second id.
        JSONArray ids = ApiServer.data().getJSONArray("daily");
        assertEquals(ids.length(), rows(daily));
        playsRow(daily, 1, ids.getString(1));
    }

    @Test
    public void chartsOpenAChartsSongs() throws Exception {
        Activity songs = openFirst(entry(R.id.discoveryRank, RankContentsActivity.class), "ranks", RankItemActivity.class);
        assertEquals("Top Hits", ((TextView) songs.findViewById(R.id.title)).getText().toString());
        // Compare songPagesLoadOnScrollAndStopOnAnEmptyPage, where a page limit makes this same
        // chart arrive as 5, 5 and 2 rows.
        assertEquals(12, loaded(songs));
        playsRow(songs, 1, "s2");
    }

    @Test
    public void artistsOpenTheArtistsSongs() throws Exception {
        Activity songs = openFirst(entry(R.id.discoveryArtist, ArtistContentsActivity.class), "artists", ArtistItemActivity.class);
        assertEquals("Aria Lane", ((TextView) songs.findViewById(R.id.title)).getText().toString());
        assertEquals(5, loaded(songs));
        assertEquals("Midnight Rain", rowTitle(songs, 0));
        playsRow(songs, 0, "s1");
    }

    @Test
    public void playlistsOpenAListsSongsThatPlay() throws Exception {
        Activity songs = openFirst(entry(R.id.discoverySongList, SongsetContentsActivity.class), "song_lists",
                SongsetItemActivity.class);
        // Row 1 plays s12, but play all still starts from s1 and queues all 8 songs, whichever row
        // was tapped before.
        assertEquals(8, loaded(songs));
        playsRow(songs, 1, "s12");
        ArrayList<View> playAll = new ArrayList<>();
        // The play-all control is found by its label text, not by an id.
        songs.getWindow().getDecorView().findViewsWithText(playAll, app.getString(R.string.lbl_play_all),
                View.FIND_VIEWS_WITH_TEXT);
        playAll.get(0).performClick();
        Host.idle();
        assertEquals("s1", PlayerManager.getInstance().getCurrentMusic().id);
        assertEquals(8, PlayerManager.getInstance().getPlaylist().size());
    }

    @Test
    public void recommendedPagesFromItsBaseUrl() throws Exception {
        RecommendActivity songs = entry(R.id.discoveryRecommend, RecommendActivity.class);
        assertEquals(app.getString(R.string.discovery_recommend), ((TextView) songs.findViewById(R.id.title)).getText().toString());
        assertEquals(12, loaded(songs));
        assertEquals("Golden Hour", rowTitle(songs, 0));
        playsRow(songs, 0, "s3");
    }

    @Test
    public void songPagesLoadOnScrollAndStopOnAnEmptyPage() throws Exception {
        ApiServer.stop();
        ApiServer.start("--set", "max_page_size=5");
        try {
            Activity songs = openFirst(entry(R.id.discoveryRank, RankContentsActivity.class), "ranks", RankItemActivity.class);
            // Trace: the first chart's 12 songs, in pages of at most 5, load as 5, then 10, then
            // 12; a fourth request returns an empty page, so the count stays at 12 while the
            // scroll still finishes loading.
            assertEquals(5, loaded(songs));
            assertEquals(10, scrollToEnd(songs));
            assertEquals(12, scrollToEnd(songs));
            assertEquals(12, scrollToEnd(songs)); // the empty fourth page adds nothing
            // The recommended list pages the same way, so under this limit it also starts at 5.
            Activity recommended = entry(R.id.discoveryRecommend, RecommendActivity.class);
            assertEquals(5, loaded(recommended));
            assertEquals(10, scrollToEnd(recommended));
        } finally {
            // The finally block restarts the server with default settings, so later tests get the
            // usual page size even when an assertion here fails.
            ApiServer.stop();
            ApiServer.start();
        }
    }

    @Test
    public void songMenuSharesAddsAndDownloads() throws Exception {
        // Download mode is turned on before the screen opens, so the song menu offers download.
        SharedPrefs.putValue(app, "_download_test_", true);
        Activity songs = openFirst(entry(R.id.discoveryRank, RankContentsActivity.class), "ranks", RankItemActivity.class);
        loaded(songs);
        // The overflow is tapped again before each action, and only the newest dialog is used, so
        // every action starts from a fresh menu.
        View overflow = list(songs).getChildAt(0).findViewById(R.id.overFlow);
        overflow.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_share).performClick();
        // Sharing is checked through the ACTION_SEND intent handed to the system, not through any
        // screen.
        assertEquals(Intent.ACTION_SEND, shadowOf(app).getNextStartedActivity().getAction());
        overflow.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_add).performClick();
        // Adding goes through a second dialog where the default playlist is picked; s1 must then
        // be recorded as collected.
        ShadowDialog.getLatestDialog().findViewById(R.id.playlist_default).performClick();
        assertTrue(OfflineDatabase.getInstance().isCollected(app, "0000000000000000", "s1"));
        overflow.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_download).performClick();
        // Download shows the add_download toast and marks s1 as downloaded in the database.
        assertEquals(app.getString(R.string.add_download), ShadowToast.getTextOfLatestToast());
        assertTrue(OfflineDatabase.getInstance().isDownloaded(app, "s1"));
    }
}
