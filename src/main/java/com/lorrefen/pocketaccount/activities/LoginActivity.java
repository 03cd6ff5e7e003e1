/*
 * Decides at launch whether to show the sign-in button or go straight on to the dashboard, and
 * turns a successful Google sign-in into the stored logged-in flag. onCreate always builds the
 * sign-in client into AppData first. The stored flag then chooses the path, and both paths end in
 * openDashboard.
 */
package com.lorrefen.pocketaccount.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.drive.Drive;
import com.lorrefen.pocketaccount.R;
import com.lorrefen.pocketaccount.utils.AppData;
import com.lorrefen.pocketaccount.utils.PreferenceManager;

/**
 * The launcher: a user who signed in before goes straight to the dashboard; anyone else signs in
 * with Google, asking for the email and the Drive file scope that backup needs.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * This is the request code for the sign-in screen, and onActivityResult ignores results that
     * carry any other code.
     */
    private static final int RC_SIGN_IN = 9001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The client is kept even when already logged in, so the dashboard's logout can sign out.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(Drive.SCOPE_FILE)
                .build();
        AppData.getInstance().mGoogleSignInClient = GoogleSignIn.getClient(this, signInOptions);

        // On this path no layout is set, because the activity finishes before the user sees it.
        if (PreferenceManager.isLoggedIn()) {
            openDashboard();
            return;
        }

        setContentView(R.layout.activity_login);
        findViewById(R.id.btnSignIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(AppData.getInstance().mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // The Google library reads the result from data, and a null result or one that is not
            // a success shows a toast. The flag stays false, so the button can be tapped again.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result != null && result.isSuccess()) {
                // The flag is saved before the dashboard opens, so the next launch skips this
                // screen.
                PreferenceManager.setLoggedIn(true);
                openDashboard();
            } else {
                Toast.makeText(this, "Sign in failed, please try again.", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void openDashboard() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the login screen from the back stack, so Back on the dashboard does
        // not return here.
        finish();
    }
}
