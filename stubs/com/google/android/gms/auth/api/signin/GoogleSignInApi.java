/*
 * Stand-in for Google Play services (not served here, and only working through the Play services
 * app on a phone): only the members this app calls. See README, "Stand-ins".
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Scope;

import java.util.LinkedHashSet;
import java.util.Set;

/** Stand-in: reads the sign-in screen's answer and remembers a signed-in account. */
public class GoogleSignInApi {

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(GoogleSignIn.EXTRA_ACCOUNT_NAME) == null)
            return new GoogleSignInResult(null);
        String[] granted = data.getStringArrayExtra(GoogleSignIn.EXTRA_GRANTED_SCOPES);
        Set<Scope> scopes = new LinkedHashSet<>();
        if (granted == null) {
            scopes.addAll(GoogleSignIn.requestedScopes);
        } else {
            for (String uri : granted)
                scopes.add(new Scope(uri));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra(GoogleSignIn.EXTRA_ACCOUNT_NAME), scopes);
        GoogleSignIn.remember(account);
        return new GoogleSignInResult(account);
    }
}
