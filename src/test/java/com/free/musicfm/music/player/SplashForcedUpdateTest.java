package com.free.musicfm.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import app.data.OfflineDatabase;
import app.network.ApiServer;
import app.ui.ForcedUpdateDialog;

import java.io.File;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashForcedUpdateTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.start("--set", "switches.forced_up=1");
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @Test
    public void forcedUpdateExportsTheDatabaseAndShowsTheDialogInsteadOfMain() throws Exception {
        OfflineDatabase.getInstance().addCollectMenu(RuntimeEnvironment.getApplication(), "Road trip");
        Host.grantStorage();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ForcedUpdateDialog));
        File copy = new File(Environment.getExternalStorageDirectory(), "data/.fdmusicfm/OFFLINE.db");
        assertEquals(splash.getDatabasePath("OFFLINE.db").length(), copy.length());
        assertEquals(ApiServer.data().getJSONObject("switches").getString("forced_desc"),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
