/*
 * Stand-in for Google Play services (not served here, and only working through the Play services
 * app on a phone): only the members this app calls. See README, "Stand-ins".
 */
package com.google.android.gms.auth.api.signin;

/** Stand-in: the outcome of the sign-in screen. */
public class GoogleSignInResult {
    private final GoogleSignInAccount account;

    GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
