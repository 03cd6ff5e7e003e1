/*
 * Stand-in for Google Play services (not served here, and only working through the Play services
 * app on a phone): only the members this app calls. See README, "Stand-ins".
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.Scope;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in: the signed-in account is kept in the app's SharedPreferences with its scopes until
 * signOut.
 */
public class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String ACTION_REQUEST_PERMISSIONS = "com.google.android.gms.auth.REQUEST_PERMISSIONS";
    public static final String EXTRA_ACCOUNT_NAME = "authAccount";
    public static final String EXTRA_GRANTED_SCOPES = "grantedScopes";

    static Set<Scope> requestedScopes = new LinkedHashSet<>();
    private static SharedPreferences store;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        open(activity);
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        open(context);
        String email = store.getString("email", null);
        if (email == null)
            return null;
        Set<Scope> scopes = new LinkedHashSet<>();
        for (String uri : store.getStringSet("scopes", new HashSet<String>()))
            scopes.add(new Scope(uri));
        return new GoogleSignInAccount(email, scopes);
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        return account != null && account.grantedScopes.containsAll(Arrays.asList(scopes));
    }

    /**
     * Opens the consent screen, answered by whoever runs the app; the asked scope URIs travel in
     * EXTRA_GRANTED_SCOPES.
     */
    public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account, Scope... scopes) {
        String[] uris = new String[scopes.length];
        for (int i = 0; i < scopes.length; i++)
            uris[i] = scopes[i].getScopeUri();
        activity.startActivityForResult(new Intent(ACTION_REQUEST_PERMISSIONS).putExtra(EXTRA_GRANTED_SCOPES, uris), requestCode);
    }

    private static void open(Context context) {
        store = context.getApplicationContext().getSharedPreferences("gms_sign_in", Context.MODE_PRIVATE);
    }

    static void remember(GoogleSignInAccount account) {
        Set<String> uris = new HashSet<>();
        for (Scope scope : account.grantedScopes)
            uris.add(scope.getScopeUri());
        store.edit().putString("email", account.getEmail()).putStringSet("scopes", uris).apply();
    }

    static void forget() {
        store.edit().clear().apply();
    }
}
