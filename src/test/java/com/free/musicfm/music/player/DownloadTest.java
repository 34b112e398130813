package com.free.musicfm.music.player;

import static app.ui.library.LibrarySteps.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.data.OfflineDatabase;
import app.model.Slide;
import app.music.player.PlayerManager;
import app.music.util.DataCache;
import app.music.util.SharedPrefs;
import app.network.ApiServer;
import app.ui.library.HomeMusicView;
import app.ui.library.LibraryFragment;

import com.free.musicfm.music.player.view.bottom_menu.BottomMenu;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

/** Downloads: the Library row, a download from a menu, pause/restart, delete, the bulk screen, the quota. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /** The server's audio files last 1200 s (9.6 MB), long enough to pause one mid-way. */
    private static final long SIZE = 44 + 1200 * 8000;
    private final Application app = RuntimeEnvironment.getApplication();
    private final OfflineDatabase db = OfflineDatabase.getInstance();
    private Slide mine;
    private MainActivity main;

    @BeforeClass
    public static void server() throws Exception {
        ApiServer.start("--set", "audio_seconds=1200");
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @Before
    public void open() {
        Host.grantStorage();
        SharedPrefs.putValue(app, "_download_test_", true);
        Host.startServices();
        db.addCollectMenu(app, "Mine");
        mine = db.getCollectMenus(app).get(0);
    }

    @After
    public void close() {
        db.close();
    }

    private static File file(String id) {
        return new File(Environment.getExternalStorageDirectory(), "musicBox/" + id + ".wav");
    }

    private static void waitLong(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 8 && !Host.waitFor(done); i++) ;
        assertTrue(done.call());
    }

    /** Taps Download in the menu of song id on the playlist screen. */
    private CollectItemActivity download(String id) {
        db.addCollectMusic(app, mine.id, song(id, "Song " + id));
        DataCache.getInstance().setSelected(mine);
        CollectItemActivity screen = Robolectric.buildActivity(CollectItemActivity.class).setup().get();
        RecyclerView list = screen.recyclerView;
        tapMenu(list, list.getAdapter().getItemCount() - 1);
        tapDialog(text(R.string.dialog_download));
        return screen;
    }

    private void downloaded(String id) throws Exception {
        download(id);
        waitLong(() -> file(id).length() == SIZE && db.getDownloadMusics(app, "1").size() > 0);
    }

    @Test
    public void downloadsRowShowsOnlyInDownloadMode() throws Exception {
        SharedPrefs.putValue(app, "_download_test_", false);
        assertEquals(View.GONE, library().downloadLayout.getVisibility());
        SharedPrefs.putValue(app, "_download_test_", true);
        HomeMusicView home = library();
        assertEquals(View.VISIBLE, home.downloadLayout.getVisibility());
        click(home.downloadLayout);
        assertNotNull(next(main, DownloadActivity.class));
    }

    private HomeMusicView library() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomMenu) main.findViewById(R.id.bottomMenu)).getChildAt(1).performClick();
        LibraryFragment[] lib = new LibraryFragment[1];
        assertTrue(Host.waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof LibraryFragment) lib[0] = (LibraryFragment) f;
            }
            return lib[0] != null && lib[0].playerView != null;
        }));
        return lib[0].playerView;
    }

    @Test
    public void downloadShowsOnDownloadingThenDownloadedAndPlaysTheFile() throws Exception {
        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        download("s1");
        assertEquals(text(R.string.add_download), ShadowToast.getTextOfLatestToast());
        click(screen.downloadingTitle);
        RecyclerView list = screen.recyclerView;
        assertEquals("Song s1", title(list, 0));
        assertTrue(((TextView) row(list, 0).findViewById(R.id.progress)).getText().toString().matches("\\d+%"));
        waitLong(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(SIZE, file("s1").length());
        click(screen.downloadedTitle);
        assertEquals("Song s1", title(list, 0));
        tapRow(list, 0);
        assertTrue(Host.waitFor(() -> PlayerManager.getInstance().getCurrentMusic() != null));
        assertEquals(file("s1").getPath(), PlayerManager.getInstance().getCurrentMusic().url);
    }

    @Test
    public void pauseAndRestart() throws Exception {
        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        download("s2");
        click(screen.downloadingTitle);
        View state = row(screen.recyclerView, 0).findViewById(R.id.downloadState);
        assertTrue(state.isSelected());
        click(state);
        assertFalse(state.isSelected());
        // Tapping the tab again shows the paused state once the downloader reports it.
        assertTrue(Host.waitFor(() -> {
            screen.downloadingTitle.performClick();
            return !row(screen.recyclerView, 0).findViewById(R.id.downloadState).isSelected();
        }));
        assertTrue(file("s2").length() < SIZE);
        click(row(screen.recyclerView, 0).findViewById(R.id.downloadState));
        waitLong(() -> file("s2").length() == SIZE && db.getDownloadMusics(app, "1").size() == 1);
    }

    @Test
    public void deleteRemovesRowAndFile() throws Exception {
        downloaded("s3");
        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        tapMenu(screen.recyclerView, 0);
        tapDialog(text(R.string.dialog_delete));
        tapDialog(text(R.string.dialog_ok));
        assertEquals(0, screen.recyclerView.getAdapter().getItemCount());
        assertTrue(db.getDownloadMusics(app, "1").isEmpty());
        assertFalse(file("s3").exists());
    }

    @Test
    public void bulkScreenSelectsAddsAndDeletes() throws Exception {
        downloaded("s4");
        downloaded("s5");
        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        click(screen.findViewById(R.id.edit));
        DownloadManagerActivity bulk = next(screen, DownloadManagerActivity.class);
        click(row(bulk.recyclerView, 0).findViewById(R.id.rootView));
        assertTrue(row(bulk.recyclerView, 0).findViewById(R.id.selectTag).isSelected());
        assertFalse(row(bulk.recyclerView, 1).findViewById(R.id.selectTag).isSelected());
        click(bulk.selectStateView);
        assertEquals(text(R.string.all_not_select), bulk.selectStateView.getText().toString());
        click(bulk, text(R.string.lbl_add_to_playlist_long));
        tapDialog(text(R.string.dialog_favourites));
        assertEquals(2, db.getCollectMusics(app, "0000000000000000").size());
        click(bulk, text(R.string.lbl_delete));
        tapDialog(text(R.string.dialog_ok));
        assertEquals(0, bulk.recyclerView.getAdapter().getItemCount());
        assertTrue(db.getDownloadMusics(app, "1").isEmpty());
        assertFalse(file("s4").exists() || file("s5").exists());
    }

    @Test
    public void twentyFirstDownloadOpensRewardWhereTheAdFails() throws Exception {
        SharedPrefs.putValue(app, "_key_download_", 20);
        CollectItemActivity screen = download("s6");
        assertTrue(db.getDownloadMusics(app, "0").isEmpty());
        RewardActivity reward = next(screen, RewardActivity.class);
        click(reward.findViewById(R.id.loadAd));
        assertTrue(Host.waitFor(() -> reward.errorLayout.getVisibility() == View.VISIBLE));
        reward.findViewById(R.id.tryAgain).performClick();
        assertEquals(View.GONE, reward.errorLayout.getVisibility());
        assertTrue(Host.waitFor(() -> reward.errorLayout.getVisibility() == View.VISIBLE));
        click(reward.findViewById(R.id.cancelError));
        assertTrue(reward.isFinishing());
        assertEquals(20, SharedPrefs.getInt2(app, "_key_downloaded_", 20));
    }
}
