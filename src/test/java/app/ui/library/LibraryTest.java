/*
 * Drives the Library tab end to end. A content provider on the media authority supplies three
 * device songs, two favourites are seeded into OfflineDatabase, and each test taps from
 * MainActivity into a child screen. Each test then checks the screen and the stored data. Setup
 * order matters: the files and the provider exist before the activity queries them. Services start
 * after the activity is set up, so playback can be polled through PlayerManager.
 */
package app.ui.library;

import static app.ui.library.LibrarySteps.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.*;
import android.net.Uri;
import android.provider.MediaStore.Audio.Media;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.OfflineDatabase;
import app.model.Slide;
import app.music.player.PlayerManager;
import app.music.util.SharedPrefs;

import com.free.musicfm.music.player.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** The Library tab: local music, favourites, editing playlists, recently played. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * Collection id that every favourites add and read below is passed.
     */
    private static final String FAV = "0000000000000000";
    private final Application app = RuntimeEnvironment.getApplication();
    private final OfflineDatabase db = OfflineDatabase.getInstance();
    private MainActivity main;
    private LibraryFragment library;
    private HomeMusicView home;

    /** The device's media store: two songs over a minute and a 30 s clip. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Returns the same three rows for every media query, whatever the projection, selection or
         * sort; only the album query gets null. The tests expect two local songs in the order 11
         * then 13, so the 30 s clip must be left out and row 1 is the untitled song.
         */
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            if (uri.getPath().contains("albums")) return null;
            MatrixCursor c = new MatrixCursor(new String[]{Media._ID, Media.TITLE, Media.ALBUM, Media.ARTIST,
                    Media.DATA, Media.DURATION, Media.ALBUM_ID});
            File dir = getContext().getFilesDir();
            c.addRow(new Object[]{"11", "Alpha", "A", "Ann", new File(dir, "a.mp3").getPath(), 200000, 1});
            c.addRow(new Object[]{"12", "Clip", "A", "Ann", new File(dir, "c.mp3").getPath(), 30000, 1});
            // A literal <unknown> title, which the list must show as the app's own unknown string.
            c.addRow(new Object[]{"13", "<unknown>", "B", "Bob", new File(dir, "b.mp3").getPath(), 90000, 2});
            return c;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void open() throws Exception {
        // Creates empty files at the DATA paths the provider reports, so every listed song points
        // at a file that exists.
        for (String f : new String[]{"a.mp3", "b.mp3", "c.mp3"}) new File(app.getFilesDir(), f).createNewFile();
        // Registers the provider under the media authority, so content-resolver queries for
        // MediaStore URIs reach these rows.
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create("media");
        // Seeded before the activity is built, so the home favourites count starts at 2.
        db.addCollectMusic(app, FAV, song("s1", "Midnight Rain"));
        db.addCollectMusic(app, FAV, song("s2", "Paper Boats"));
        Host.grantStorage();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Cleared after the activity is set up and before services start, so no player object from
        // an earlier test is reached through this static field.
        PlayerManager.instance = null;
        Host.startServices();
        library = library(main);
        home = library.homeView;
        // The local count fills in asynchronously: three provider rows minus the 30 s clip give 2.
        assertTrue(Host.waitFor(() -> count(home.localMusicCountView) == 2));
    }

    @After
    public void close() {
        // Closes the shared database instance after each test.
        db.close();
    }

    private static int count(TextView view) {
        // Keeps only the label's digits and puts a 0 in front, so a label with no digits parses as
        // 0 instead of throwing. For example, "(2)" becomes "02", which is 2.
        return Integer.parseInt("0" + view.getText().toString().replaceAll("\\D", ""));
    }

    private static boolean playing(String id) throws Exception {
        // Polls until a song is current and its id matches; the null check covers the time before
        // anything has started.
        return Host.waitFor(() -> PlayerManager.getInstance().getCurrentMusic() != null
                && id.equals(PlayerManager.getInstance().getCurrentMusic().id));
    }

    @Test
    public void localSongsAreCountedListedPlayedAndAdded() throws Exception {
        click(home.localMusicLayout);
        LocalMusicActivity local = next(main, LocalMusicActivity.class);
        assertEquals(2, local.recyclerView.getAdapter().getItemCount());
        // Row 1 is id 13, whose stored title is <unknown>.
        assertEquals(text(R.string.unknown), title(local.recyclerView, 1));
        tapRow(local.recyclerView, 1);
        assertTrue(playing("13"));
        tapMenu(local.recyclerView, 0);
        tapDialog(text(R.string.dialog_favourites));
        // The row 0 song, id 11, is appended after the two seeded favourites, so it lands at index
        // 2.
        assertEquals("11", db.getCollectMusics(app, FAV).get(2).id);
    }

    @Test
    public void favouritesPlayShareAddDownloadAndRemove() throws Exception {
        assertEquals(2, count(home.collectMusicCountView));
        // Switches download mode on; without it the row menu has no download entry, as the
        // recently played test checks.
        SharedPrefs.putValue(app, "_download_test_", true);
        // The only user playlist, so it is index 0 of getCollectMenus when checked below.
        db.addCollectMenu(app, "Other");
        click(home.collectMusicLayout);
        CollectItemActivity fav = next(main, CollectItemActivity.class);
        RecyclerView list = fav.recyclerView;
        click(fav, text(R.string.lbl_play_all));
        assertTrue(playing("s1"));
        tapRow(list, 1);
        assertTrue(playing("s2"));
        tapMenu(list, 0);
        tapDialog(text(R.string.dialog_share));
        // Share leaves the app through an ACTION_SEND intent.
        assertEquals(Intent.ACTION_SEND, Shadows.shadowOf(app).getNextStartedActivity().getAction());
        tapMenu(list, 0);
        tapDialog(text(R.string.dialog_add_to_playlist));
        tapDialog("Other");
        assertEquals("s1", db.getCollectMusics(app, db.getCollectMenus(app).get(0).id).get(0).id);
        tapMenu(list, 1);
        tapDialog(text(R.string.dialog_download));
        assertEquals(text(R.string.add_download), ShadowToast.getTextOfLatestToast());
        // Row 1 is s2; besides the toast, it must be queued in the download table.
        assertEquals("s2", db.getDownloadMusics(app, "0").get(0).id);
        tapMenu(list, 0);
        // Nothing is removed until the confirm dialog's OK; row 0 is s1, which leaves one
        // favourite.
        tapDialog(text(R.string.dialog_delete));
        tapDialog(text(R.string.dialog_ok));
        assertEquals(1, db.getCollectMusics(app, FAV).size());
        // The home count refreshes asynchronously, so it is polled.
        assertTrue(Host.waitFor(() -> count(home.collectMusicCountView) == 1));
    }

    @Test
    public void editSelectsDeletesWithSongsAndDragReorders() throws Exception {
        for (String name : new String[]{"A", "B", "C", "D"}) db.addCollectMenu(app, name);
        // getCollectMenus returns playlists in insertion order, so index 3 is D.
        Slide d = db.getCollectMenus(app).get(3);
        db.addCollectMusic(app, d.id, song("s3", "Song"));
        click(main.findViewById(R.id.editSongList));
        EditeCollectActivity edit = next(main, EditeCollectActivity.class);
        RecyclerView list = edit.recyclerView;
        TextView all = edit.findViewById(R.id.all_select);
        click(all);
        assertEquals(text(R.string.all_not_select), all.getText().toString());
        // Select all ticks every row; row 2 is the one sampled.
        assertTrue(row(list, 2).findViewById(R.id.deleteButton).isSelected());
        // A second tap clears every tick, so only D is selected for this delete.
        click(all);
        click(row(list, 3).findViewById(R.id.deleteButton));
        click(edit.findViewById(R.id.delete_lay));
        assertEquals(Arrays.asList("A", "B", "C"), titles());
        // Deleting a playlist also deletes the songs stored under it.
        assertTrue(db.getCollectMusics(app, d.id).isEmpty());
        // What ItemTouchHelper calls when a long-pressed row is dragged down past the next two.
        assertTrue(edit.dragCallback.isLongPressDragEnabled());
        for (int i = 0; i < 2; i++) {
            // Each onMove moves the dragged row down one place: A B C becomes B A C, then B C A.
            // Idling between moves lets each step finish before the next one.
            edit.dragCallback.onMove(list, list.findViewHolderForAdapterPosition(i), list.findViewHolderForAdapterPosition(i + 1));
            Host.idle();
        }
        assertEquals(Arrays.asList("B", "C", "A"), titles());
        ArrayList<String> orders = new ArrayList<>();
        for (Slide slide : db.getCollectMenus(app)) orders.add(slide.pic);
        // The new order is stored in each playlist's pic field, numbered from 0.
        assertEquals(Arrays.asList("0", "1", "2"), orders);
        // The rows the drag moved, now showing C and A, are ticked without a rebind; the delete
        // above left nothing selected.
        click(row(list, 1).findViewById(R.id.deleteButton));
        click(row(list, 2).findViewById(R.id.deleteButton));
        // Two of the three rows are ticked, so the toggle still offers select all.
        assertEquals(text(R.string.all_select), all.getText().toString());
        click(edit.findViewById(R.id.delete_lay));
        assertEquals(Arrays.asList("B"), titles());
        click(edit.findViewById(R.id.back));
        // Going back reloads the home playlists; only B is left.
        assertTrue(Host.waitFor(() -> home.adapter.getItemCount() == 1 && "B".equals(home.adapter.getItems().get(0).title)));
    }

    @Test
    public void editTickSurvivesScrollingAway() throws Exception {
        // Twelve rows scroll far enough that row 0's holder is recycled, as the null check below
        // confirms.
        for (int i = 0; i < 12; i++) db.addCollectMenu(app, "P" + i);
        click(main.findViewById(R.id.editSongList));
        RecyclerView list = next(main, EditeCollectActivity.class).recyclerView;
        click(row(list, 0).findViewById(R.id.deleteButton));
        list.scrollToPosition(11);
        assertNull(row(list, 0));
        list.scrollToPosition(0);
        // The tick is kept outside the view holder and comes back when the row is rebound.
        assertTrue(row(list, 0).findViewById(R.id.deleteButton).isSelected());
    }

    /**
     * Playlist titles in the order the database returns them.
     */
    private ArrayList<String> titles() {
        ArrayList<String> names = new ArrayList<>();
        for (Slide slide : db.getCollectMenus(app)) names.add(slide.title);
        return names;
    }

    @Test
    public void recentlyPlayedNewestFirstPlaysAndDeletes() throws Exception {
        // Plays both favourites directly through PlayerManager, s1 then s2, which gives the
        // recently played list two entries.
        PlayerManager.getInstance().setPlaylist(db.getCollectMusics(app, FAV), false);
        PlayerManager.getInstance().playAt(0);
        assertTrue(playing("s1"));
        PlayerManager.getInstance().playAt(1);
        assertTrue(playing("s2"));
        // Waits until the library's recent-list task has finished before the screen is opened.
        assertTrue(Host.waitFor(() -> library.recentTask.isDisposed()));
        click(home.playerMusicLayout);
        RecyclerView list = next(main, PlayerMusicActivity.class).recyclerView;
        // Newest first: s2 was played last, so it is row 0.
        assertEquals("Paper Boats", title(list, 0));
        assertEquals("Midnight Rain", title(list, 1));
        tapRow(list, 1);
        assertTrue(playing("s1"));
        // Row 0 is still s2 after s1 was played from row 1; the menu's play entry starts it.
        tapMenu(list, 0);
        tapDialog(text(R.string.dialog_play));
        assertTrue(playing("s2"));
        tapMenu(list, 0);
        // This test never switches download mode on, so the menu must not offer download.
        assertNull("no download outside download mode", find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                text(R.string.dialog_download)));
        tapDialog(text(R.string.dialog_delete));
        tapDialog(text(R.string.dialog_ok));
        assertEquals(1, list.getAdapter().getItemCount());
        // Deleting row 0 also removes s2 from the stored history.
        assertEquals("s1", db.getPlayerMenus(app).get(0).id);
    }
}
