/*
 * Robolectric tests of the banner and interstitial managers around MainActivity. Each test stores
 * the ads switch in SharedPrefs, starts the activity, and lets queued callbacks run. It then
 * checks the managers' static slots and the banner container, including after a pause-to-resume
 * cycle. Failed loads must still leave the main views on screen.
 */
package app.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import app.music.util.SharedPrefs;

import com.free.musicfm.music.player.Host;
import com.free.musicfm.music.player.MainActivity;
import com.free.musicfm.music.player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Ads under the stand-in: requests end in their failure callbacks and the screens still show. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Before
    public void reset() {
        // The managers keep their ads in static fields that outlive a test, so each test starts
        // with both slots empty.
        BannerAdManager.banner = null;
        InterstitialAdManager.interstitial = null;
    }

    private ActivityController<MainActivity> startMain(boolean adsOn) {
        // The switch is written before the activity is built, so it is already set when
        // MainActivity starts.
        SharedPrefs.putValue(RuntimeEnvironment.getApplication(), "_key_advert_", adsOn);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void failedLoadsLeaveTheScreenAndAnEmptyBanner() {
        ActivityController<MainActivity> controller = startMain(true);
        MainActivity main = controller.get();
        // setup() runs the main looper, where both requests' failure callbacks arrive.
        assertNotNull(BannerAdManager.getBanner());
        assertFalse(BannerAdManager.getBanner().isLoading());
        // The failed interstitial frees its slot; nothing is ready to show.
        assertNull(InterstitialAdManager.interstitial);
        assertFalse(InterstitialAdManager.isInterstitialReady());

        // A stop and resume must keep the same banner attached as the container's first child and
        // leave the menu and pager visible.
        controller.pause().stop().restart().start().resume();
        Host.idle();
        ViewGroup container = main.findViewById(R.id.bannerContainer);
        assertSame(BannerAdManager.getBanner(), container.getChildAt(0));
        assertTrue(main.findViewById(R.id.bottomMenu).isShown());
        assertTrue(main.findViewById(R.id.viewPager).isShown());
    }

    @Test
    public void aRecreatedScreenGetsANewBanner() {
        ActivityController<MainActivity> controller = startMain(true);
        Object destroyed = BannerAdManager.getBanner();
        // After a destroy, a new MainActivity holds a different banner object, so a banner is not
        // carried over to a recreated screen.
        controller.pause().stop().destroy();
        startMain(true);
        assertNotNull(BannerAdManager.getBanner());
        assertNotSame(destroyed, BannerAdManager.getBanner());
    }

    @Test
    public void switchOffLoadsNothing() {
        ActivityController<MainActivity> controller = startMain(false);
        Host.idle();
        controller.pause().stop().restart().start().resume();
        Host.idle();
        // With the switch off, neither a banner nor an interstitial is created, even after a stop
        // and restart, and the container stays empty.
        assertNull(BannerAdManager.getBanner());
        assertNull(InterstitialAdManager.interstitial);
        ViewGroup container = controller.get().findViewById(R.id.bannerContainer);
        assertEquals(0, container.getChildCount());
        assertTrue(controller.get().findViewById(R.id.bottomMenu).isShown());
    }
}
