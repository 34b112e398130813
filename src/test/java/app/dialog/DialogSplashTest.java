package app.dialog;

import static app.dialog.DialogSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.network.ApiServer;
import app.ui.ForcedUpdateDialog;

import com.free.musicfm.music.player.Host;
import com.free.musicfm.music.player.R;
import com.free.musicfm.music.player.SplashActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** A forced update keeps the app on the splash screen with the update prompt. */
@RunWith(RobolectricTestRunner.class)
public class DialogSplashTest {

    @BeforeClass
    public static void server() throws Exception {
        ApiServer.start("--set", "switches.forced_up=1", "--set", "switches.forced_package=com.example.newer");
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @Test
    public void forcedUpdateOpensStoreAndNeverLeavesSplash() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.allowRequestedPermission(splash, 1001);
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ForcedUpdateDialog));
        assertNotNull(find(shown(), ApiServer.data().getJSONObject("switches").getString("forced_desc")));
        shown().onBackPressed();
        assertNotNull(shown());
        tap(text(R.string.dialog_update));
        assertTrue(nextView(splash).getDataString().endsWith("id=com.example.newer"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next;
        while ((next = shadowOf(splash).getNextStartedActivity()) != null) {
            assertFalse(next.getComponent() != null && next.getComponent().getClassName().endsWith("MainActivity"));
        }
        assertNotNull(shown());
    }
}
