// Stand-in for Google Sign-In's GoogleSignIn: no Google account exists here. The sign-in intent
// has no screen behind it, and a sign-in result carries no account unless a test has given one
// with setAccountForTest.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class GoogleSignIn {
    private static GoogleSignInAccount account;

    /** Test only (the app never calls it): the account the next sign-in result carries. */
    public static void setAccountForTest(GoogleSignInAccount testAccount) {
        account = testAccount;
    }

    public static Intent getSignInIntent(Context context) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage(context.getPackageName());
    }

    /**
     * Ignores data and returns the account itself; Google Sign-In gives a Task read from the
     * intent.
     */
    public static GoogleSignInAccount getSignedInAccountFromIntent(Intent data) {
        return account;
    }

    public static void signOut(Context context) {
        Log.d("GoogleSignIn", "signOut");
    }
}
