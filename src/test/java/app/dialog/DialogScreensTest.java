/*
 * Drives the app's dialogs in Robolectric the way a user would. Each test builds a real activity,
 * opens a dialog by clicking, and uses the DialogSteps helpers to find visible text in the dialog
 * shown last and tap it. Outcomes are checked in the shared OfflineDatabase, in the intents the
 * activity started, or in how each dialog laid out its text. The database instance is closed after
 * every test.
 */
package app.dialog;

import static app.dialog.DialogSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.OfflineDatabase;
import app.music.core.common.lib.dialog.ConfirmDialog;
import app.music.core.common.lib.dialog.MoreMenuDialog;
import app.music.core.common.lib.dialog.MusicActionDialog;
import app.music.core.lib.common.dialog.DownloadMenuDialog;
import app.music.module.client.core.dialog.RatingDialog;
import app.music.util.DataCache;
import app.music.util.SharedPrefs;
import app.network.ApiServer;
import app.ui.ForcedUpdateDialog;

import com.android.process.player.Music;
import com.free.musicfm.music.player.DailyMusicActivity;
import com.free.musicfm.music.player.Host;
import com.free.musicfm.music.player.MainActivity;
import com.free.musicfm.music.player.PlayerActivity;
import com.free.musicfm.music.player.PrivacyActivity;
import com.free.musicfm.music.player.R;
import com.free.musicfm.music.player.StartApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/** The song menus of the list screens, the player's overflow menu, the rating prompt, every dialog's text. */
@RunWith(RobolectricTestRunner.class)
public class DialogScreensTest {
    /**
     * The Robolectric application, used as the context for preferences, database queries and
     * string lookups.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final OfflineDatabase db = OfflineDatabase.getInstance();

    @After
    public void close() {
        OfflineDatabase.getInstance().close();
    }

    /**
     * Idles first so the RecyclerView has bound its rows; without that, getChildAt(0) can be null.
     * Only the first row's overflow button is clicked.
     */
    private static void openMenu(RecyclerView list) {
        Host.idle();
        list.getChildAt(0).findViewById(R.id.overFlow).performClick();
    }

    @Test
    public void dailySongMenuAddsToFavourites() {
        // The daily screen takes its songs from DataCache, so the cache must be filled before the
        // activity is built.
        ArrayList<Music> songs = new ArrayList<>();
        songs.add(song("d1", "Daily one"));
        DataCache.getInstance().setItems(songs);
        DailyMusicActivity activity = Robolectric.buildActivity(DailyMusicActivity.class).setup().get();
        openMenu(activity.recyclerView);
        assertNotNull(find(shown(), text(R.string.dialog_share)));
        assertNull("no download outside download mode", find(shown(), text(R.string.dialog_download)));
        assertNull(find(shown(), text(R.string.dialog_delete)));
        // Two taps because the first opens a playlist chooser, and tap always acts on the dialog
        // shown last, which is then that chooser.
        tap(text(R.string.dialog_add_to_playlist));
        tap(text(R.string.dialog_favourites));
        // Reads the collection back from the database to prove the tap stored song d1 first.
        assertEquals("d1", db.getCollectMusics(app, "0000000000000000").get(0).id);
    }

    @Test
    public void playerOverflowOpensPrivacyPage() {
        Host.startServices();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        // This overflow button belongs to the activity's own layout, not to a list row.
        player.findViewById(R.id.overFlow).performClick();
        tap(text(R.string.dialog_privacy));
        // Robolectric records started intents but does not launch them, so the privacy screen is
        // built from the popped intent.
        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), next.getComponent().getClassName());
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, next).setup().get();
        assertNotNull(find(privacy.getWindow().getDecorView(), text(R.string.privacy_text)));
        find(privacy.getWindow().getDecorView(), text(R.string.lbl_back)).performClick();
        assertTrue(privacy.isFinishing());
    }

    /**
     * NATIVE graphics mode gives real text measurement, so line breaks, layout heights and
     * ellipsis counts below reflect real rendering.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void everyDialogShowsItsWholeTextAndButtonWords() throws Exception {
        SharedPrefs.putValue(app, "_download_test_", true); // every row of the song menus
        // Adds a named playlist so the playlist dialog has an entry of its own to lay out.
        db.addCollectMenu(app, "Evening drive");
        // The privacy screen serves only as a host window for the dialogs.
        Activity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        ForcedUpdateDialog update = new ForcedUpdateDialog(activity);
        // The update message comes from the stub server's data file, so the text measured is the
        // same text the server sends; data() reads the file and needs no running server.
        update.setMessage(ApiServer.data().getJSONObject("switches").getString("forced_desc"));
        ConfirmDialog confirm = new ConfirmDialog(activity);
        confirm.setMessage(app.getString(R.string.confirm_delete_music, "Midnight Rain"));
        // The menu flags are OR'ed bit values that add the refresh and delete rows on top of the
        // default ones.
        Dialog[] dialogs = {update, new NameInputDialog(activity), new RatingDialog(activity), confirm,
                new MusicMenuDialog(activity, song("s1", "Midnight Rain"), MusicMenuDialog.ROW_REFRESH | MusicMenuDialog.ROW_DELETE),
                new MusicActionDialog(activity), new PlaylistDialog(activity), new MoreMenuDialog(activity, null),
                new DownloadMenuDialog(activity)};
        for (Dialog dialog : dialogs) {
            // Each dialog is shown, idled so it lays out, saved as a named capture, checked, then
            // dismissed so only one dialog window is open at a time.
            dialog.show();
            Host.idle();
            View root = dialog.getWindow().getDecorView();
            StartApp.show("dialog-" + dialog.getClass().getSimpleName(), root);
            assertWholeText(root);
            dialog.dismiss();
        }
    }

    /** Every shown text lies whole in its window: no line cut off or ellipsized, no word broken. */
    private static void assertWholeText(View view) {
        // Returning here skips the whole subtree of a hidden view, not just the view itself.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            TextView textView = (TextView) view;
            String text = textView.getText().toString();
            Layout layout = textView.getLayout();
            Rect shown = new Rect();
            // The visible rect must equal the full size: a view 300 px wide with only 250 px on
            // screen fails, because the window or a parent clips it.
            assertTrue(text, view.getGlobalVisibleRect(shown) && shown.width() == view.getWidth()
                    && shown.height() == view.getHeight());
            // The laid-out text must fit in the height left after padding, or its bottom lines are
            // cut.
            assertTrue(text, layout.getHeight() <= view.getHeight() - textView.getTotalPaddingTop()
                    - textView.getTotalPaddingBottom());
            for (int i = 0; i < layout.getLineCount(); i++) {
                assertEquals(text, 0, layout.getEllipsisCount(i));
                int end = layout.getLineEnd(i);
                // Each line must end at the end of the text or just after whitespace. "Delete
                // song" broken after "Dele" ends at index 4 with 'e' before it and fails; broken
                // after "Delete " it ends at index 7 with a space before it and passes.
                assertTrue(text, end == text.length() || Character.isWhitespace(text.charAt(end - 1)));
            }
        }
        // Recurses into every child, so nested buttons and rows are checked too.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            assertWholeText(((ViewGroup) view).getChildAt(i));
        }
    }

    @Test
    public void ratingPromptOpensStorePage() {
        // With parse_star set to false, building the main screen is expected to show the rating
        // prompt at once.
        SharedPrefs.putValue(app, "parse_star", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(find(shown(), text(R.string.dialog_rate_message)));
        tap(text(R.string.dialog_rate_now));
        // nextView skips any intents that are not ACTION_VIEW. The store link must end with id=
        // and the app's package name.
        assertTrue(nextView(main).getDataString().endsWith("id=" + app.getPackageName()));
        // The prompt must be gone once the rate button is tapped.
        assertNull(shown());
    }
}
