/*
 * Stand-in for Google Play services (not served here, and only working through the Play services
 * app on a phone): only the members this app calls. See README, "Stand-ins".
 */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

/** Stand-in: entry point of the sign-in API. */
public class Auth {
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();
}
