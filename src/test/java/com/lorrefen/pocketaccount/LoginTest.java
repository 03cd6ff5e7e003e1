/*
 * Covers the sign-in screen: a cancelled Google sign-in, a successful one after which the login
 * screen skips straight to the dashboard, and logout, which clears the account so the login screen
 * stays open again.
 */
package com.lorrefen.pocketaccount;

import static com.lorrefen.pocketaccount.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.lorrefen.pocketaccount.activities.LoginActivity;
import com.lorrefen.pocketaccount.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @Test
    public void cancelledSignInStaysOnLoginWithMessage() {
        LoginActivity login = start(LoginActivity.class, null);
        assertEquals(View.VISIBLE, login.findViewById(R.id.btnSignIn).getVisibility());
        click(login, R.id.btnSignIn);
        // The sign-in request is answered as cancelled with no data.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("Sign in failed, please try again.", ShadowToast.getTextOfLatestToast());
        // The login screen is not finishing, and the next started intent is another sign-in
        // request.
        assertFalse(login.isFinishing());
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, shadowOf(login).getNextStartedActivity().getAction());
    }

    @Test
    public void signInReachesDashboardAndRestartGoesStraightThere() {
        MainActivity main = signIn();
        assertNotNull(GoogleSignIn.getLastSignedInAccount(main));
        LoginActivity restart = start(LoginActivity.class, null);
        // With an account already signed in, the login screen finishes at once and starts the
        // dashboard.
        assertTrue(restart.isFinishing());
        follow(restart, MainActivity.class);
    }

    @Test
    public void logoutSignsOutAndShowsLoginAgain() {
        MainActivity main = signIn();
        menu(main, R.id.logout);
        // Logout needs confirming in a dialog before it signs out.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
        follow(main, LoginActivity.class);
        // The account is cleared, so a newly started login screen stays open and shows its sign-in
        // button.
        assertNull(GoogleSignIn.getLastSignedInAccount(main));
        LoginActivity next = start(LoginActivity.class, null);
        assertFalse(next.isFinishing());
        assertNotNull(next.findViewById(R.id.btnSignIn));
    }
}
