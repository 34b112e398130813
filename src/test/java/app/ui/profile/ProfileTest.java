/*
 * Exercises the Me tab of a freshly built MainActivity. The two switches must write their
 * SharedPrefs keys. Clearing the image cache must wait for a confirm dialog. The update check
 * reads a version from the ApiServer rule and opens the store page. Feedback starts its own
 * screen. All views are looked up under meFragment's root view.
 */
package app.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import app.music.core.common.lib.dialog.ConfirmDialog;
import app.music.util.SharedPrefs;
import app.network.ApiServer;

import com.free.musicfm.music.player.FeedBackActivity;
import com.free.musicfm.music.player.Host;
import com.free.musicfm.music.player.MainActivity;
import com.free.musicfm.music.player.R;

import java.io.File;

import org.junit.ClassRule;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private MainActivity main;
    private View root;

    /**
     * One server for the whole class, serving the data the update check reads.
     */
    @ClassRule public static final ApiServer SERVER = new ApiServer();

    @Before
    public void openMeTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        root = main.meFragment.getView();
    }

    /**
     * Asserts that the newest dialog shows the expected message, then presses OK and runs whatever
     * that press posted.
     */
    private void confirm(int message) {
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(message), ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.dialog_ok).performClick();
        Host.idle();
    }

    @Test
    public void switchesFlipTheStoredSettings() {
        View headSet = root.findViewById(R.id.headSet), lockScreen = root.findViewById(R.id.lockScreen);
        headSet.performClick();
        assertTrue(headSet.isSelected());
        // One tap selects the switch and stores true.
        assertTrue(SharedPrefs.getBoolean(main, "key_head_set", false));
        lockScreen.performClick();
        lockScreen.performClick();
        assertFalse(lockScreen.isSelected());
        // Two taps leave it off; the default is true, so reading false proves a value was written.
        assertFalse(SharedPrefs.getBoolean(main, "key_lock_screen", true));
    }

    @Test
    public void clearCacheEmptiesTheImageCacheAfterConfirming() throws Exception {
        // The FM tab's covers go to Glide's disk cache in offline/cache_dir.
        File dir = new File(Environment.getExternalStorageDirectory(), "offline/cache_dir");
        // Waits until the FM tab has put more than one entry in the cache folder, so that emptying
        // it can be seen.
        assertTrue(Host.waitFor(() -> dir.list() != null && dir.list().length > 1));
        root.findViewById(R.id.cacheClear).performClick();
        // Cancelling must leave the cache untouched.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        assertTrue(dir.list().length > 1);
        root.findViewById(R.id.cacheClear).performClick();
        confirm(R.string.cache_clear);
        // After OK the folder is empty and the finished toast is shown.
        assertEquals(0, dir.list().length);
        assertEquals(main.getString(R.string.cache_clear_finished), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateCheckOffersTheStorePageWhenTheServerHasANewerVersion() throws Exception {
        // A precondition on the served data, so that the dialog awaited below is the newer-version
        // prompt.
        assertTrue(ApiServer.data().getInt("version") > 4);
        root.findViewById(R.id.update).performClick();
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog));
        confirm(R.string.version_check);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link must carry this app's package name as its id parameter; the data string
        // is reported on failure.
        assertTrue(store.getDataString(), store.getDataString().contains("id=" + main.getPackageName()));
    }

    @Test
    public void feedbackOpensTheRequestScreen() {
        root.findViewById(R.id.feedback).performClick();
        assertEquals(FeedBackActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
