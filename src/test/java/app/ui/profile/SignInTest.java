/*
 * Checks the Me tab header against Google sign-in. A helper presets the account, builds
 * MainActivity, taps the Google button and answers the request it started with RESULT_OK. Whether
 * that account is present decides which header layout shows. Signing out must bring the pre-login
 * buttons back.
 */
package app.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.network.ApiServer;

import com.free.musicfm.music.player.Host;
import com.free.musicfm.music.player.MainActivity;
import com.free.musicfm.music.player.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The Me tab's Google sign-in: the button starts it, its result switches the header. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private MainActivity main;

    @ClassRule public static final ApiServer SERVER = new ApiServer();

    /**
     * Looks up a view in the Me fragment of whichever activity signIn built last.
     */
    private View view(int id) {
        return main.meFragment.getView().findViewById(id);
    }

    /** Taps the Google button and answers the sign-in screen it opened with RESULT_OK. */
    private void signIn(GoogleSignInAccount account) {
        // Set before the activity exists, so the sign-in result reads this account; null leaves
        // none.
        GoogleSignIn.setAccountForTest(account);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle();
        view(R.id.googleLogin).performClick();
        // The tap must have started an activity for a result; its intent is answered with an empty
        // data intent.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull(started);
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        Host.idle();
    }

    private void assertSignedOut() {
        assertEquals(View.VISIBLE, view(R.id.layoutPreLogin).getVisibility());
        assertEquals(View.GONE, view(R.id.layoutLogged).getVisibility());
        // Signed out means the pre-login buttons show, while the logged-in header and the sign-out
        // button are gone.
        assertEquals(View.GONE, view(R.id.exitLogin).getVisibility());
    }

    @Test
    public void resultWithoutAccountKeepsTheSignInButtons() {
        signIn(null);
        assertSignedOut();
    }

    @Test
    public void accountShowsNameAndPhotoThenSignOutReturnsToButtons() throws Exception {
        // An account with a display name and a photo URI, both of which must appear in the header.
        signIn(new GoogleSignInAccount("Ann Lee", Uri.parse("http://media.example/img/c1.png")));

        assertEquals(View.GONE, view(R.id.layoutPreLogin).getVisibility());
        assertTrue(view(R.id.layoutLogged).isShown());
        assertEquals("Ann Lee", ((TextView) view(R.id.title)).getText().toString());
        assertTrue(view(R.id.exitLogin).isShown());
        ImageView cover = (ImageView) view(R.id.cover);
        // Glide drops the layout's placeholder when the load starts; a drawable is back once the
        // photo has arrived.
        assertTrue(Host.waitFor(() -> cover.getDrawable() != null));

        // Signing out and idling must restore all three signed-out visibilities.
        view(R.id.exitLogin).performClick();
        Host.idle();
        assertSignedOut();
    }
}
