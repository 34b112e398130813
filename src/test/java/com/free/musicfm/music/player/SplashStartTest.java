/*
 * Covers the splash-to-main start in Robolectric against the local API server. The first test
 * checks the order: permission request, no main screen until the answer, then exactly one
 * MainActivity start after the splash's wait, with the splash finishing and the main screen having
 * four tabs tied to a four-page pager. The second points the HTTP proxy at a closed port so the
 * server cannot be reached, and checks that the main screen still opens. The third checks that the
 * rating dialog shows on the second MainActivity launch only.
 */
package com.free.musicfm.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import app.music.module.client.core.dialog.RatingDialog;
import app.network.ApiServer;
import app.network.HttpClient;

import com.free.musicfm.music.player.view.bottom_menu.BottomMenu;

import java.net.ServerSocket;
import java.time.Duration;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashStartTest {
    @ClassRule public static final ApiServer SERVER = new ApiServer();

    @Test
    public void splashOpensMainWithFourTabsOnceStorageIsAllowed() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits for the splash's jumpToMain flag; the main screen is still not started at that
        // point, as the lines below check.
        assertTrue(Host.waitFor(() -> splash.jumpToMain));
        // Activity.requestPermissions is recorded as a started activity with this action, so it is
        // the first intent drained.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(splash).getNextStartedActivity().getAction());
        // A second of main-looper time with no permission answer must start nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull("no main screen before the permission answer", shadowOf(splash).getNextStartedActivity());

        // Answered within three seconds of the switches reply, as on a usual first start.
        Host.allowRequestedPermission(splash, 1001);
        // Four seconds of main-looper time cover the splash's wait with a second to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertNull("one main screen only", shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());

        // The recorded intent is handed to the new MainActivity, so it starts with whatever the
        // splash put in that intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        assertNull("no rating on the first start", ShadowDialog.getLatestDialog());
        assertEquals(4, ((BottomMenu) main.findViewById(R.id.bottomMenu)).getChildCount());
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        ((BottomMenu) main.findViewById(R.id.bottomMenu)).getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void splashOpensMainWhenTheSwitchesRequestFails() throws Exception {
        HttpClient.getInstance().release();
        // Port 0 gets a free port, and closing the socket at once leaves nothing listening there,
        // so requests through a proxy on that port are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Unlike the first test, the permission is granted before the flag is awaited, so the
            // failing request and the answer overlap.
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(splash).getNextStartedActivity().getAction());
            Host.allowRequestedPermission(splash, 1001);
            assertTrue(Host.waitFor(() -> splash.jumpToMain));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // finally restores the proxy to the API server's port even when an assertion fails, so
            // later tests in the same JVM reach the server again.
            System.setProperty("http.proxyPort", String.valueOf(ApiServer.port));
        }
    }

    @Test
    public void ratePromptShowsOnTheSecondStartOnly() {
        // The first launch runs through its whole lifecycle; the negated instanceof also passes
        // when no dialog was shown at all.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof RatingDialog));
        Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        // Dismissing the dialog and clearing ShadowDialog's record means getLatestDialog on the
        // third launch sees only dialogs that launch creates.
        ShadowDialog.getLatestDialog().dismiss();
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
