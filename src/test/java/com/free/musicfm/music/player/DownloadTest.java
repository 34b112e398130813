/*
 * Exercises song downloads through the Library screens, with a real HTTP transfer from the test
 * API server into external storage. open grants storage, turns on download mode, starts fresh
 * services and creates a "Mine" playlist. download adds a song there and picks download from its
 * menu; downloaded also waits for the finished file. slowNetwork puts a gate between the app and
 * the server: bytes flow only after the returned latch is counted down, so tests can see and act
 * on an unfinished download.
 */
package com.free.musicfm.music.player;

import static app.ui.library.LibrarySteps.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.OfflineDatabase;
import app.model.Slide;
import app.music.player.PlayerManager;
import app.music.util.DataCache;
import app.music.util.SharedPrefs;
import app.network.ApiServer;

import com.google.android.gms.ads.MobileAds;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;

/** Downloads: the Library row, a download from a menu, pause/restart, bulk screen, quota. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * 44 header bytes plus 20 s × 8000 bytes per second gives 160044 bytes; only a file of exactly
     * this length counts as complete.
     */
    private static final long SIZE = 44 + 20 * 8000; // the server's 20 s WAV
    private final Application app = RuntimeEnvironment.getApplication();
    private final OfflineDatabase db = OfflineDatabase.getInstance();
    private Slide mine;

    @ClassRule public static final ApiServer SERVER = new ApiServer();

    @Before
    public void open() {
        Host.grantStorage();
        SharedPrefs.putValue(app, "_download_test_", true);
        // Clears the static player instance that an earlier test may have left, before the
        // services start again.
        PlayerManager.instance = null;
        Host.startServices();
        db.addCollectMenu(app, "Mine");
        // Relies on the newly added "Mine" being the first playlist returned.
        mine = db.getCollectMenus(app).get(0);
    }

    @After
    public void close() {
        db.close();
    }

    /** A slow network: connections wait for the latch, then reach the API server. */
    private static CountDownLatch slowNetwork() throws IOException {
        CountDownLatch open = new CountDownLatch(1);
        // Port 0 lets the system choose a free port; the http.proxyPort property then sends
        // proxied HTTP connections to it.
        ServerSocket gate = new ServerSocket(0);
        System.setProperty("http.proxyPort", "" + gate.getLocalPort());
        run(() -> {
            while (true) {
                // Each accepted client gets its own connection to the API server, opened at once,
                // while its bytes wait for the latch.
                Socket client = gate.accept(), server = new Socket("127.0.0.1", ApiServer.port);
                run(() -> {
                    // Blocks until countDown, so requests stall here and the app's download sits
                    // at 0%.
                    open.await();
                    // The two directions are copied on separate threads, because each pipe blocks
                    // on reads until its side closes.
                    run(() -> pipe(client, server));
                    pipe(server, client);
                });
            }
        });
        return open;
    }

    interface Job { void run() throws Exception; }

    private static void run(Job job) {
        new Thread(() -> {
            try {
                job.run();
            } catch (Exception e) {
            }
        }).start();
    }

    private static void pipe(Socket from, Socket to) throws IOException {
        byte[] b = new byte[65536];
        // Copies until read returns -1 at end of stream; shutdownOutput then passes that end on,
        // while leaving the socket's input open for the reply.
        for (int n; (n = from.getInputStream().read(b)) > 0; ) to.getOutputStream().write(b, 0, n);
        to.shutdownOutput();
    }

    private static File file(String id) {
        // Downloaded songs are stored as musicBox/<id>.wav under external storage.
        return new File(Environment.getExternalStorageDirectory(), "musicBox/" + id + ".wav");
    }

    private CollectItemActivity download(String id) {
        db.addCollectMusic(app, mine.id, song(id, "Song " + id));
        // The playlist is selected in DataCache before the screen is built, so the screen lists
        // Mine.
        DataCache.getInstance().setSelected(mine);
        CollectItemActivity screen = Robolectric.buildActivity(CollectItemActivity.class).setup().get();
        RecyclerView list = screen.recyclerView;
        // The song just added is expected as the last row, so its overflow menu is the one opened.
        tapMenu(list, list.getAdapter().getItemCount() - 1);
        tapDialog(text(R.string.dialog_download));
        return screen;
    }

    private void downloaded(String id) throws Exception {
        download(id);
        // Complete means both the full SIZE on disk and a row in the list that getDownloadMusics
        // returns for "1".
        assertTrue(Host.waitFor(() -> file(id).length() == SIZE && db.getDownloadMusics(app, "1").size() > 0));
    }

    @Test
    public void downloadsRowShowsOnlyInDownloadMode() throws Exception {
        // With the pref off the downloads row is hidden; a new MainActivity is built after each
        // change of the pref.
        SharedPrefs.putValue(app, "_download_test_", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, library(main).homeView.downloadLayout.getVisibility());
        SharedPrefs.putValue(app, "_download_test_", true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View row = library(main).homeView.downloadLayout;
        assertEquals(View.VISIBLE, row.getVisibility());
        click(row);
        next(main, DownloadActivity.class);
    }

    @Test
    public void downloadShowsOnDownloadingThenDownloadedPlaysAndDeletes() throws Exception {
        ActivityController<DownloadActivity> controller = Robolectric.buildActivity(DownloadActivity.class).setup();
        DownloadActivity screen = controller.get();
        // The gate is set up before the download, so the transfer cannot finish before the
        // downloading tab is checked.
        CountDownLatch network = slowNetwork();
        download("s1");
        click(screen.downloadingTitle);
        RecyclerView list = screen.recyclerView;
        assertEquals("Song s1", title(list, 0));
        // Leaving the screen and coming back keeps the downloading tab.
        controller.pause().stop().restart().start().resume();
        assertEquals("Song s1", title(list, 0));
        // Still 0%, because the gate holds every byte.
        assertEquals("0%", ((TextView) row(list, 0).findViewById(R.id.progress)).getText().toString());
        network.countDown();
        // Once the latch opens, the download completes and leaves the downloading tab, so its list
        // empties.
        assertTrue(Host.waitFor(() -> list.getAdapter().getItemCount() == 0));
        assertEquals(SIZE, file("s1").length());
        click(screen.downloadedTitle);
        assertEquals("Song s1", title(list, 0));
        tapRow(list, 0);
        assertTrue(Host.waitFor(() -> PlayerManager.getInstance().getCurrentMusic() != null));
        // A downloaded song plays from its local file path, stored as its url.
        assertEquals(file("s1").getPath(), PlayerManager.getInstance().getCurrentMusic().url);
        tapMenu(list, 0);
        tapDialog(text(R.string.dialog_delete));
        // Delete asks for confirmation; after OK the row, the database entry and the file must all
        // be gone.
        tapDialog(text(R.string.dialog_ok));
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(db.getDownloadMusics(app, "1").isEmpty());
        assertFalse(file("s1").exists());
    }

    @Test
    public void pauseAndRestart() throws Exception {
        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        CountDownLatch network = slowNetwork();
        download("s2");
        click(screen.downloadingTitle);
        View state = row(screen.recyclerView, 0).findViewById(R.id.downloadState);
        // A selected state view marks an active download, and tapping it pauses the download.
        assertTrue(state.isSelected());
        click(state);
        assertFalse(state.isSelected());
        network.countDown();
        // Tapping the tab title again reloads the rows, so the state is read from fresh data, not
        // from the view tapped above, for up to about 5 s after the network opens.
        assertTrue(Host.waitFor(() -> {
            screen.downloadingTitle.performClick();
            return !row(screen.recyclerView, 0).findViewById(R.id.downloadState).isSelected();
        }));
        // A paused download keeps its partial file, which is shorter than SIZE.
        assertTrue(file("s2").length() < SIZE);
        click(row(screen.recyclerView, 0).findViewById(R.id.downloadState));
        // After the restart exactly one database row must exist, so resuming does not record the
        // song twice.
        assertTrue(Host.waitFor(() -> file("s2").length() == SIZE && db.getDownloadMusics(app, "1").size() == 1));
    }

    @Test
    public void bulkScreenSelectsAddsAndDeletes() throws Exception {
        // Two finished downloads give the bulk screen two rows.
        downloaded("s4");
        downloaded("s5");
        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        click(screen.findViewById(R.id.edit));
        DownloadManagerActivity bulk = next(screen, DownloadManagerActivity.class);
        click(row(bulk.recyclerView, 0).findViewById(R.id.rootView));
        assertTrue(row(bulk.recyclerView, 0).findViewById(R.id.selectTag).isSelected());
        // After one row is picked by hand, select all picks both rows, and the button's label
        // flips to all_not_select.
        click(bulk.selectStateView);
        assertEquals(text(R.string.all_not_select), bulk.selectStateView.getText().toString());
        click(bulk, text(R.string.lbl_add_to_playlist_long));
        tapDialog(text(R.string.dialog_favourites));
        // Both selected songs must land in the collection chosen in the dialog.
        assertEquals(2, db.getCollectMusics(app, "0000000000000000").size());
        click(bulk, text(R.string.lbl_delete));
        tapDialog(text(R.string.dialog_ok));
        // Delete followed by OK clears the bulk list, the database rows and both files.
        assertEquals(0, bulk.recyclerView.getAdapter().getItemCount());
        assertTrue(db.getDownloadMusics(app, "1").isEmpty());
        assertFalse(file("s4").exists() || file("s5").exists());
    }

    @Test
    public void twentyFirstDownloadOpensRewardWhereTheAdFails() throws Exception {
        // Marks 20 downloads as used against a limit that is read with 20 as its default, so the
        // next download is refused.
        SharedPrefs.putValue(app, "_key_download_", 20);
        CollectItemActivity screen = download("s6");
        // The refused download is not queued at all; the reward screen opens instead.
        assertTrue(db.getDownloadMusics(app, "0").isEmpty());
        RewardActivity reward = next(screen, RewardActivity.class);
        click(reward.findViewById(R.id.loadAd));
        assertTrue(Host.waitFor(() -> reward.errorLayout.getVisibility() == View.VISIBLE));
        // Try again hides the error at once, then shows it again when the ad fails again.
        reward.findViewById(R.id.tryAgain).performClick();
        assertEquals(View.GONE, reward.errorLayout.getVisibility());
        assertTrue(Host.waitFor(() -> reward.errorLayout.getVisibility() == View.VISIBLE));
        click(reward.findViewById(R.id.cancelError));
        assertTrue(reward.isFinishing());
        // Cancelling after a failed ad leaves the limit at 20.
        assertEquals(20, SharedPrefs.getInt(app, "_key_downloaded_", 20));
        // A delivered ad's reward raises the day's limit by five, so the download goes through.
        MobileAds.setDeliverForTest(true);
        RewardActivity paid = Robolectric.buildActivity(RewardActivity.class).setup().get();
        click(paid.findViewById(R.id.loadAd));
        assertTrue(Host.waitFor(paid::isFinishing));
        // Delivery is switched back, so the failing-ad behaviour seen above applies again.
        MobileAds.setDeliverForTest(false);
        // 20 + 5 = 25, which is above the 20 already used, so the same song now downloads.
        assertEquals(25, SharedPrefs.getInt(app, "_key_downloaded_", 20));
        download("s6");
        assertTrue(db.isDownloaded(app, "s6"));
    }
}
