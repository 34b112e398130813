/*
 * Robolectric tests of CollectItemActivity, the screen for one stored playlist. Setup creates two
 * playlists in OfflineDatabase, puts one song into the first, selects that playlist in DataCache
 * and opens the screen. Each test then drives the song menu through DialogSteps helpers such as
 * tap, enterName and shown, and checks the database. A class-wide ApiServer serves the cover
 * images, and the last test derives their colour from the song id.
 */
package app.dialog;

import static app.dialog.DialogSteps.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import app.data.OfflineDatabase;
import app.model.Slide;
import app.music.util.DataCache;
import app.network.ApiServer;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.free.musicfm.music.player.CollectItemActivity;
import com.free.musicfm.music.player.Host;
import com.free.musicfm.music.player.R;

import org.junit.ClassRule;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.security.MessageDigest;
import java.util.ArrayList;

/** A playlist's screen: the song menu, the playlist picker, the name prompt, the delete confirmation, the covers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogCollectItemTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final OfflineDatabase db = OfflineDatabase.getInstance();
    private Slide mine;
    private Slide other;
    private CollectItemActivity activity;

    @ClassRule public static final ApiServer SERVER = new ApiServer();

    @Before
    public void open() {
        db.addCollectMenu(app, "Mine");
        db.addCollectMenu(app, "Other");
        // Playlists are taken by position, so the tests rely on getCollectMenus listing them in
        // the order they were added.
        mine = db.getCollectMenus(app).get(0);
        other = db.getCollectMenus(app).get(1);
        db.addCollectMusic(app, mine.id, song("c1", "Song One"));
        // The selection is set before the activity is built, because the screen shows the playlist
        // that DataCache holds as selected.
        DataCache.getInstance().setSelected(mine);
        activity = Robolectric.buildActivity(CollectItemActivity.class).setup().get();
        Host.idle();
    }

    @After
    public void close() {
        // OfflineDatabase is a single shared instance, so it is closed after every test.
        OfflineDatabase.getInstance().close();
    }

    private void openMenu() {
        activity.recyclerView.getChildAt(0).findViewById(R.id.overFlow).performClick();
        assertNotNull(find(shown(), "Song One"));
    }

    private ArrayList<String> playlistNames() {
        ArrayList<String> names = new ArrayList<>();
        for (Slide slide : db.getCollectMenus(app)) {
            names.add(slide.title);
        }
        return names;
    }

    @Test
    public void pickedPlaylistGetsTheSong() {
        openMenu();
        // This menu offers delete but not refresh, unlike the FM menu.
        assertNotNull(find(shown(), text(R.string.dialog_delete)));
        assertNull(find(shown(), text(R.string.dialog_refresh)));
        tap(text(R.string.dialog_add_to_playlist));
        tap("Other");
        assertEquals("c1", db.getCollectMusics(app, other.id).get(0).id);
        // Picking a playlist closes every dialog.
        assertNull(shown());
    }

    @Test
    public void favouritesRowAddsToFavourites() {
        openMenu();
        tap(text(R.string.dialog_add_to_playlist));
        tap(text(R.string.dialog_favourites));
        // The favourites row writes to the fixed default playlist id.
        assertEquals("c1", db.getCollectMusics(app, "0000000000000000").get(0).id);
    }

    @Test
    public void newNameCreatesPlaylistAndEmptyNameIsRefused() {
        openMenu();
        tap(text(R.string.dialog_add_to_playlist));
        tap(text(R.string.dialog_new_playlist));
        enterName("");
        assertEquals(text(R.string.no_empty), ShadowToast.getTextOfLatestToast());
        // The empty name is refused with the no_empty toast, leaving only the two playlists from
        // setup.
        assertEquals(2, playlistNames().size());

        openMenu();
        tap(text(R.string.dialog_add_to_playlist));
        tap(text(R.string.dialog_new_playlist));
        enterName("Road trip");
        assertTrue(playlistNames().contains("Road trip"));
    }

    @Test
    public void cancelKeepsAndConfirmDeletes() {
        openMenu();
        tap(text(R.string.dialog_delete));
        // Delete first asks for a confirmation that names the song. Cancel keeps the song; OK
        // removes it from both the database and the adapter.
        assertNotNull(find(shown(), app.getString(R.string.confirm_delete_music, "Song One")));
        tap(text(R.string.dialog_cancel));
        assertEquals(1, db.getCollectMusics(app, mine.id).size());

        openMenu();
        tap(text(R.string.dialog_delete));
        tap(text(R.string.dialog_ok));
        assertEquals(0, db.getCollectMusics(app, mine.id).size());
        assertEquals(0, activity.adapter.getItemCount());
    }

    @Test
    public void coverAndBlurredBackgroundLoadFromServer() throws Exception {
        assertTrue(Host.waitFor(() -> loaded(activity.coverView) != null && loaded(activity.blurBackground) != null));
        // The expected colour uses the first three MD5 bytes of the id as red, green and blue. The
        // mask 0xf8fcf8 keeps the top 5, 6 and 5 bits of those channels, which is the precision
        // RGB_565 stores, so both sides compare only bits that survive decoding.
        byte[] rgb = MessageDigest.getInstance("MD5").digest("c1".getBytes("UTF-8"));
        // The server's colour for "c1", as Glide's default RGB_565 decoding keeps it.
        int colour = ((rgb[0] & 0xff) << 16 | (rgb[1] & 0xff) << 8 | (rgb[2] & 0xff)) & 0xf8fcf8;
        assertEquals(colour, loaded(activity.coverView).getPixel(5, 5) & 0xf8fcf8);
        Bitmap blur = loaded(activity.blurBackground);
        // The blurred background is decoded 4 pixels wide and still carries the cover's colour.
        assertEquals(4, blur.getWidth());
        assertEquals(colour, blur.getPixel(1, 1) & 0xf8fcf8);
    }

    private static Bitmap loaded(ImageView view) {
        // During Glide's cross-fade the view holds a TransitionDrawable whose layer 1 is the new
        // image. Any other drawable gives null, so waitFor keeps polling until the bitmap is set.
        Drawable drawable = view.getDrawable();
        if (drawable instanceof TransitionDrawable) {
            drawable = ((TransitionDrawable) drawable).getDrawable(1);
        }
        return drawable instanceof GlideBitmapDrawable ? ((GlideBitmapDrawable) drawable).getBitmap() : null;
    }
}
