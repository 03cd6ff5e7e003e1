/*
 * Stand-in for Google Play services (not served here, and only working through the Play services
 * app on a phone): only the members this app calls. See README, "Stand-ins".
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/** Stand-in: starts the sign-in screen and signs out. */
public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /**
     * The intent is answered by whoever runs the app, as the account chooser would be: RESULT_OK
     * with the account's email in GoogleSignIn.EXTRA_ACCOUNT_NAME, and optionally the granted
     * scope URIs in GoogleSignIn.EXTRA_GRANTED_SCOPES (all asked ones when absent).
     */
    public Intent getSignInIntent() {
        GoogleSignIn.requestedScopes = options.scopes;
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }

    public void signOut() {
        GoogleSignIn.forget();
    }
}
