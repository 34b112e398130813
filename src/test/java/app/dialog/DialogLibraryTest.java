/*
 * Robolectric tests of MainActivity's library and FM tabs against an ApiServer shared by the
 * class. Setup opens the library tab and waits until its list has an adapter. Tests then write to
 * OfflineDatabase or drive dialogs through DialogSteps, and poll with Host.waitFor until the views
 * catch up. The library list reloads on EventTracker calls, not on database writes.
 */
package app.dialog;

import static app.dialog.DialogSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.data.OfflineDatabase;
import app.model.Slide;
import app.music.util.SharedPrefs;
import app.network.ApiServer;
import app.ui.fm.FmFragment;
import app.ui.library.LibraryFragment;
import app.util.event.EventTracker;

import com.free.musicfm.music.player.Host;
import com.free.musicfm.music.player.MainActivity;
import com.free.musicfm.music.player.R;
import com.free.musicfm.music.player.view.bottom_menu.BottomMenu;

import org.json.JSONArray;
import org.junit.ClassRule;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The main screen: the library-refresh bus, the library's name prompt and the FM song menu. */
@RunWith(RobolectricTestRunner.class)
public class DialogLibraryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private LibraryFragment library;

    @ClassRule public static final ApiServer SERVER = new ApiServer();

    @Before
    public void open() throws Exception {
        // Drops an instance a loader of the previous test may have reopened.
        OfflineDatabase.getInstance().close();
        // Storage is granted before the activity starts, and the services are started after it,
        // before the library tab is chosen.
        Host.grantStorage();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.startServices();
        tab(1);
        // The library fragment is looked up among the attached fragments, since clicking the tab
        // gives no reference to it.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LibraryFragment) {
                library = (LibraryFragment) fragment;
            }
        }
        assertTrue(Host.waitFor(() -> library.homeView.adapter != null));
    }

    private void tab(int index) {
        ((BottomMenu) main.findViewById(R.id.bottomMenu)).getChildAt(index).performClick();
        Host.idle();
    }

    private boolean listShows(String text) {
        return find(library.homeView.recyclerView, text) != null;
    }

    private boolean favouritesCount(int count) {
        // Compares against the formatted musics string, so the count must render exactly as
        // R.string.musics does for that number.
        return library.homeView.collectMusicCountView.getText().toString()
                .equals(app.getString(R.string.musics, count));
    }

    @Test
    public void busReloadsTheMatchingPart() throws Exception {
        OfflineDatabase db = OfflineDatabase.getInstance();
        db.addCollectMenu(app, "Fresh");
        Host.idle();
        // The insert alone leaves the list unchanged; only trackNewPlaylist makes it show the new
        // playlist.
        assertFalse(listShows("Fresh"));
        EventTracker.getInstance().trackNewPlaylist();
        assertTrue(Host.waitFor(() -> listShows("Fresh")));

        Slide fresh = db.getCollectMenus(app).get(0);
        db.addCollectMusic(app, fresh.id, song("b1", "Bus song"));
        EventTracker.getInstance().trackAddToPlaylist(fresh.id);
        // trackAddToPlaylist refreshes that playlist's song count, here to one song.
        assertTrue(Host.waitFor(() -> listShows(app.getString(R.string.musics, 1))));

        db.addCollectMusic(app, "0000000000000000", song("b2", "Liked song"));
        // Favourites work the same way: the count changes only after trackAddToDefault.
        assertFalse(favouritesCount(1));
        EventTracker.getInstance().trackAddToDefault();
        assertTrue(Host.waitFor(() -> favouritesCount(1)));
    }

    @Test
    public void namePromptCreatesPlaylistButNotAnEmptyOne() throws Exception {
        View create = library.getView().findViewById(R.id.createSongList);
        create.performClick();
        enterName("");
        assertEquals(text(R.string.no_empty), ShadowToast.getTextOfLatestToast());
        // The empty name creates nothing, so the database still holds no playlists.
        assertTrue(OfflineDatabase.getInstance().getCollectMenus(app).isEmpty());

        create.performClick();
        enterName("Evening");
        assertTrue(Host.waitFor(() -> listShows("Evening")));
    }

    @Test
    public void fmMenuRefreshesSharesAddsAndDownloadsTheCurrentSong() throws Exception {
        tab(0);
        FmFragment fm = (FmFragment) main.discoveryFragment;
        JSONArray channels = ApiServer.data().getJSONArray("channels");
        RecyclerView strip = fm.getView().findViewById(R.id.catalogContainer);
        // Waits until a song is current and the channel strip has one item per channel in the
        // server data.
        assertTrue(Host.waitFor(() -> fm.currentMusic != null && strip.getChildCount() == channels.length()));
        strip.getChildAt(1).findViewById(R.id.catalogItem).performClick();
        String second = channels.getJSONObject(1).getJSONArray("songs").getString(0);
        // Choosing the second channel makes its first listed song current.
        assertTrue(Host.waitFor(() -> fm.currentMusic.id.equals(second)));
        View menu = fm.getView().findViewById(R.id.fmOverFlow);
        menu.performClick();
        // The FM menu offers no delete.
        assertNull(find(shown(), text(R.string.dialog_delete)));
        tap(text(R.string.dialog_refresh)); // reloads the channels and shows the first one's songs
        String first = channels.getJSONObject(0).getJSONArray("songs").getString(0);
        assertTrue(Host.waitFor(() -> fm.currentMusic.id.equals(first)));
        menu.performClick();
        tap(text(R.string.dialog_share));
        assertEquals(Intent.ACTION_SEND, shadowOf(app).getNextStartedActivity().getAction());
        menu.performClick();
        tap(text(R.string.dialog_add_to_playlist));
        tap(text(R.string.dialog_favourites));
        assertEquals(fm.currentMusic.id,
                OfflineDatabase.getInstance().getCollectMusics(app, "0000000000000000").get(0).id);
        menu.performClick();
        // Download stays hidden until the download pref is set to true. After that the same menu
        // shows it, and the tap shows the add_download toast and marks the current song as
        // downloaded.
        assertNull("no download outside download mode", find(shown(), text(R.string.dialog_download)));
        shown().dismiss();
        SharedPrefs.putValue(app, "_download_test_", true);
        menu.performClick();
        tap(text(R.string.dialog_download));
        assertEquals(text(R.string.add_download), ShadowToast.getTextOfLatestToast());
        assertTrue(OfflineDatabase.getInstance().isDownloaded(app, fm.currentMusic.id));
        tab(1);
        // Back on the library tab, the favourites count includes the song added from the FM menu.
        assertTrue(Host.waitFor(() -> favouritesCount(1)));
    }
}
