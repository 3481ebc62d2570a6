// Stand-in for Google sign-in, a sign-in service that isn't rebuilt here: nobody is signed in at
// first; the host's part (Unity's Play Games plugin in the game) signs an account in or out.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public class GoogleSignIn {
    private static GoogleSignInAccount lastSignedInAccount;

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    /** Signs the account in, or signs out with null. */
    public static void setLastSignedInAccount(GoogleSignInAccount account) {
        lastSignedInAccount = account;
    }
}
