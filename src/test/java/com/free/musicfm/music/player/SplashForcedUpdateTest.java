/*
 * Starts the splash screen against a local API server whose switches ask for a forced update, then
 * checks the whole forced path. The offline database must be copied to external storage, a
 * ForcedUpdateDialog must show the server's forced_desc, Back must leave it open, and its update
 * button must start an ACTION_VIEW link ending in the package the server names, never
 * MainActivity. The server is a class rule, so its overrides hold for the class's single test.
 */
package com.free.musicfm.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import app.data.OfflineDatabase;
import app.network.ApiServer;
import app.ui.ForcedUpdateDialog;

import java.io.File;
import java.time.Duration;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashForcedUpdateTest {
    /**
     * The two --set pairs override the server's switches; forced_package is the value the started
     * link is checked for below.
     */
    @ClassRule public static final ApiServer SERVER = new ApiServer("--set", "switches.forced_up=1",
            "--set", "switches.forced_package=com.example.newer");

    @Test
    public void forcedUpdateExportsTheDatabaseAndShowsTheDialogInsteadOfMain() throws Exception {
        // Writes a row before the splash starts so the database holds data; the export is later
        // checked by file length only.
        OfflineDatabase.getInstance().addCollectMenu(RuntimeEnvironment.getApplication(), "Road trip");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Grants the permission the splash requested with request code 1001, as a user would.
        Host.allowRequestedPermission(splash, 1001);
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ForcedUpdateDialog));
        // File.length gives 0 for a missing file, so the equality below would also pass if both
        // files were absent; the row written above guards against that.
        File copy = new File(Environment.getExternalStorageDirectory(), "data/.fdmusicfm/OFFLINE.db");
        assertEquals(splash.getDatabasePath("OFFLINE.db").length(), copy.length());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message must equal forced_desc exactly as the server sends it, read back from
        // ApiServer.data().
        assertEquals(ApiServer.data().getJSONObject("switches").getString("forced_desc"),
                ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_update).performClick();
        // Advances the main looper five seconds so anything the click posted has run before the
        // started intents are drained.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        boolean store = false;
        // Drains every intent the splash started: none may name MainActivity, and at least one
        // must be an ACTION_VIEW whose data ends in id=com.example.newer.
        for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) {
            assertFalse(next.getComponent() != null && next.getComponent().getClassName().endsWith("MainActivity"));
            store |= Intent.ACTION_VIEW.equals(next.getAction()) && next.getDataString().endsWith("id=com.example.newer");
        }
        assertTrue(store);
        // The click opens the link without closing the dialog.
        assertTrue(dialog.isShowing());
    }
}
