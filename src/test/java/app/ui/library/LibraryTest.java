package app.ui.library;

import static app.ui.library.LibrarySteps.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore.Audio.Media;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.data.OfflineDatabase;
import app.model.Slide;
import app.music.player.PlayerManager;
import app.music.util.SharedPrefs;

import com.android.process.player.Music;
import com.free.musicfm.music.player.CollectItemActivity;
import com.free.musicfm.music.player.EditeCollectActivity;
import com.free.musicfm.music.player.Host;
import com.free.musicfm.music.player.LocalMusicActivity;
import com.free.musicfm.music.player.MainActivity;
import com.free.musicfm.music.player.PlayerMusicActivity;
import com.free.musicfm.music.player.R;
import com.free.musicfm.music.player.view.bottom_menu.BottomMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** The Library tab: local music, favourites, playlists being edited, recently played. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private static final String FAV = "0000000000000000";
    private final Application app = RuntimeEnvironment.getApplication();
    private final OfflineDatabase db = OfflineDatabase.getInstance();
    private MainActivity main;
    private HomeMusicView home;

    /** The device's media store: two songs over a minute and a 30 s clip, with their files. */
    public static class MediaStoreStandIn extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            if (uri.getPath().contains("albums")) return null;
            MatrixCursor c = new MatrixCursor(new String[]{Media._ID, Media.TITLE, Media.ALBUM, Media.ARTIST,
                    Media.DATA, Media.DURATION, Media.ALBUM_ID});
            File dir = getContext().getFilesDir();
            c.addRow(new Object[]{"11", "Alpha", "A", "Ann", new File(dir, "a.mp3").getPath(), 200000, 1});
            c.addRow(new Object[]{"12", "Clip", "A", "Ann", new File(dir, "c.mp3").getPath(), 30000, 1});
            c.addRow(new Object[]{"13", "<unknown>", "B", "Bob", new File(dir, "b.mp3").getPath(), 90000, 2});
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void open() throws Exception {
        for (String f : new String[]{"a.mp3", "b.mp3", "c.mp3"}) new File(app.getFilesDir(), f).createNewFile();
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create("media");
        db.addCollectMusic(app, FAV, song("s1", "Midnight Rain"));
        db.addCollectMusic(app, FAV, song("s2", "Paper Boats"));
        Host.grantStorage();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.startServices();
        ((BottomMenu) main.findViewById(R.id.bottomMenu)).getChildAt(1).performClick();
        assertTrue(Host.waitFor(() -> (home = library().playerView) != null
                && home.adapter != null && count(home.localMusicCountView) == 2));
    }

    private LibraryFragment library() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof LibraryFragment) return (LibraryFragment) f;
        }
        return new LibraryFragment();
    }

    @After
    public void close() {
        db.close();
    }

    private static int count(TextView view) {
        String t = view.getText().toString();
        return t.isEmpty() ? -1 : Integer.parseInt(t.replaceAll("\\D", ""));
    }

    private static boolean playing(String id) throws Exception {
        return Host.waitFor(() -> PlayerManager.getInstance().getCurrentMusic() != null
                && id.equals(PlayerManager.getInstance().getCurrentMusic().id));
    }

    @Test
    public void localSongsAreCountedListedPlayedAndAdded() throws Exception {
        click(home.localMusicLayout);
        LocalMusicActivity local = next(main, LocalMusicActivity.class);
        assertEquals(2, local.recyclerView.getAdapter().getItemCount());
        assertEquals("Alpha", title(local.recyclerView, 0));
        assertEquals(text(R.string.unknown), title(local.recyclerView, 1));
        tapRow(local.recyclerView, 1);
        assertTrue(playing("13"));
        tapMenu(local.recyclerView, 0);
        tapDialog(text(R.string.dialog_favourites));
        assertEquals("11", db.getCollectMusics(app, FAV).get(2).id);
    }

    @Test
    public void favouritesPlayShareAddDownloadAndRemove() throws Exception {
        assertEquals(2, count(home.collectMusicCountView));
        SharedPrefs.putValue(app, "_download_test_", true);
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
        assertEquals(Intent.ACTION_SEND, Shadows.shadowOf(app).getNextStartedActivity().getAction());
        tapMenu(list, 0);
        tapDialog(text(R.string.dialog_add_to_playlist));
        tapDialog("Other");
        assertEquals("s1", db.getCollectMusics(app, db.getCollectMenus(app).get(0).id).get(0).id);
        tapMenu(list, 1);
        tapDialog(text(R.string.dialog_download));
        assertEquals(text(R.string.add_download), ShadowToast.getTextOfLatestToast());
        assertEquals("s2", db.getDownloadMusics(app, "0").get(0).id);
        tapMenu(list, 0);
        tapDialog(text(R.string.dialog_delete));
        tapDialog(text(R.string.dialog_ok));
        assertEquals(1, db.getCollectMusics(app, FAV).size());
        assertEquals("Paper Boats", title(list, 0));
        assertTrue(Host.waitFor(() -> count(home.collectMusicCountView) == 1));
    }

    @Test
    public void editSelectsDeletesWithSongsAndDragReorders() throws Exception {
        for (String name : new String[]{"A", "B", "C"}) db.addCollectMenu(app, name);
        Slide a = db.getCollectMenus(app).get(0);
        db.addCollectMusic(app, a.id, song("s3", "Song"));
        click(main.findViewById(R.id.editSongList));
        EditeCollectActivity edit = next(main, EditeCollectActivity.class);
        TextView all = edit.findViewById(R.id.all_select);
        click(all);
        assertEquals(text(R.string.all_not_select), all.getText().toString());
        assertTrue(row(edit.recyclerView, 2).findViewById(R.id.deleteButton).isSelected());
        click(all);
        click(row(edit.recyclerView, 0).findViewById(R.id.deleteButton));
        click(edit.findViewById(R.id.delete_lay));
        assertEquals(Arrays.asList("B", "C"), titles());
        assertTrue(db.getCollectMusics(app, a.id).isEmpty());
        RecyclerView rv = edit.recyclerView;
        assertTrue(edit.dragCallback.isLongPressDragEnabled());
        edit.dragCallback.onMove(rv, rv.findViewHolderForAdapterPosition(0), rv.findViewHolderForAdapterPosition(1));
        assertEquals(Arrays.asList("C", "B"), titles());
        click(edit.findViewById(R.id.back));
        assertTrue(edit.isFinishing());
        assertTrue(Host.waitFor(() -> home.adapter.getItemCount() == 2 && "C".equals(home.adapter.getItems().get(0).title)));
    }

    private ArrayList<String> titles() {
        ArrayList<String> names = new ArrayList<>();
        for (Slide slide : db.getCollectMenus(app)) names.add(slide.title);
        return names;
    }

    @Test
    public void recentlyPlayedNewestFirstPlaysAndDeletes() throws Exception {
        ArrayList<Music> songs = db.getCollectMusics(app, FAV);
        PlayerManager.getInstance().setPlaylist(songs, false);
        PlayerManager.getInstance().seekTo(0);
        assertTrue(playing("s1"));
        PlayerManager.getInstance().seekTo(1);
        assertTrue(playing("s2"));
        assertTrue(Host.waitFor(() -> library().recentTask.isDisposed()));
        click(home.playerMusicLayout);
        PlayerMusicActivity recent = next(main, PlayerMusicActivity.class);
        RecyclerView list = recent.recyclerView;
        assertEquals("Paper Boats", title(list, 0));
        assertEquals("Midnight Rain", title(list, 1));
        tapRow(list, 1);
        assertTrue(playing("s1"));
        tapMenu(list, 0);
        tapDialog(text(R.string.dialog_delete));
        tapDialog(text(R.string.dialog_ok));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("s1", db.getPlayerMenus(app).get(0).id);
    }
}
