/*
 * signIn starts the sign-in screen from a fragment with REQUEST_SIGN_IN. The fragment's
 * onActivityResult must then pass its codes and intent to handleResult, which ignores other
 * request codes and gives the callback an account or null. The helper holds no state, so one
 * eagerly built INSTANCE serves every caller.
 */
package app.music.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Starts the Google sign-in for request code 1001 and hands its result's account to a callback.
 */
public final class GoogleSignInHelper {
    public static final int REQUEST_SIGN_IN = 1001;

    private static final GoogleSignInHelper INSTANCE = new GoogleSignInHelper();

    public interface SignInCallback {
        void onSignIn(GoogleSignInAccount account);
    }

    public static GoogleSignInHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The result comes back to the fragment's onActivityResult.
     */
    public void signIn(Fragment fragment) {
        try {
            fragment.startActivityForResult(GoogleSignIn.getSignInIntent(fragment.getContext()), REQUEST_SIGN_IN);
        } catch (ActivityNotFoundException e) {
            LogUtil.logError("no sign-in screen");
        }
    }

    /**
     * The callback gets null unless the result is OK and carries an account.
     */
    public void handleResult(int resultCode, int requestCode, Intent data, SignInCallback callback) {
        // Mind the argument order: resultCode comes before requestCode, the reverse of
        // onActivityResult's own parameters.
        if (requestCode != REQUEST_SIGN_IN) {
            return;
        }
        GoogleSignInAccount account = null;
        if (resultCode == Activity.RESULT_OK) {
            account = GoogleSignIn.getSignedInAccountFromIntent(data);
        }
        callback.onSignIn(account);
    }

    public void signOut(Context context) {
        GoogleSignIn.signOut(context);
    }
}
