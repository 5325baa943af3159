/*
 * Logs in through the social buttons of the login dialog shown on start, answering each started
 * sign-in screen with receiveResult instead of running it. setUp gives each test a fresh server
 * and StartActivity. clickOnStartDialog returns the started screen's intent, and awaitSession
 * checks the session, the closed dialog, the toast and the drawer.
 */
package com.galvalin.guidefinder.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.galvalin.guidefinder.android.screens.start.StartActivity;
import com.galvalin.guidefinder.android.screens.register.RegisterActivity;
import com.facebook.AccessToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.LoginFragment;

/** Log in with Facebook through the login dialog shown on start; new Google and Twitter users get the second registration screen (the stand-ins answer the sign-in screens). */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginJobTest {

    private StartActivity activity;
    private GFApplication app;

    @Before
    public void setUp() throws Exception {
        ServerSupport.start();
        // The Facebook SDK keeps its current token in static state that start() does not reset, so
        // it is cleared here before the activity is built.
        AccessToken.setCurrentAccessToken(null);
        activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        app = (GFApplication) activity.getApplication();
    }

    // clicks a button of the dialog shown on start and returns the sign-in screen it starts
    private Intent clickOnStartDialog(int buttonId) {
        LoginFragment fragment = (LoginFragment) activity.getSupportFragmentManager().findFragmentByTag(LoginFragment.TAG);
        assertNotNull("the login dialog is shown on start", fragment);
        assertTrue(fragment.getDialog().findViewById(buttonId).performClick());
        // The intent is returned so the test can answer that screen with a result.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertNotNull(started);
        return started;
    }

    private void awaitSession() throws Exception {
        ServerSupport.await("the session", () -> app.isLoggedIn());
        // The dialog is removed after the session exists, so the two are awaited in turn.
        ServerSupport.await("the dialog to close", () -> activity.getSupportFragmentManager().findFragmentByTag(LoginFragment.TAG) == null);
        assertEquals(activity.getString(R.string.login_message_success), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.itemLogin).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.itemLogout).getVisibility());
    }

    @Test
    public void userLogsInWithFacebook() throws Exception {
        Intent facebook = clickOnStartDialog(R.id.btnFacebook);
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());

        // The result carries the extras of a Facebook login: an access token and a user id.
        shadowOf(activity).receiveResult(facebook, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "fb-token-lena").putExtra("user_id", "fb-lena"));
        awaitSession();

        // The server maps this Facebook user id to the uuid asserted here, a user who is no guide,
        // so the guide section stays hidden.
        assertEquals("u-lena", app.getUuid());
        assertFalse(app.isGuide());
        assertEquals(View.GONE, activity.findViewById(R.id.guideSection).getVisibility());
    }

    @Test
    public void newGoogleAndTwitterUsersAreAskedToRegister() throws Exception {
        Intent picker = clickOnStartDialog(R.id.btnGooglePlus);

        // The Google button's screen is answered with an account name only.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "new.hiker@gmail.com"));
        Intent second = ServerSupport.awaitStarted(activity, RegisterActivity.class);
        assertEquals(RegisterActivity.RegistrationMode.SecondScreen, second.getSerializableExtra("extra_registration_mode"));

        // Twitter's web sign-in, from the same dialog
        LoginFragment login = (LoginFragment) activity.getSupportFragmentManager().findFragmentByTag(LoginFragment.TAG);
        assertTrue(login.getDialog().findViewById(R.id.btnTwitter).performClick());
        // awaitStarted passes over any other screen started before the second RegisterActivity.
        second = ServerSupport.awaitStarted(activity, RegisterActivity.class);
        assertEquals(RegisterActivity.RegistrationMode.SecondScreen, second.getSerializableExtra("extra_registration_mode"));
        // Neither user got a session.
        assertFalse(app.isLoggedIn());
    }
}
