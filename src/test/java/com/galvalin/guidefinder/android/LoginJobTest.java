/*
 * Tests the login flow on the start screen against the server from ServerSupport. Each test builds
 * a fresh start screen, which shows the login dialog at once. logInOnStartDialog fills that dialog
 * and submits it. The tests then check the session on the application object, the drawer's login,
 * logout and guide items, and the toasts or error dialog that follow. One test rebuilds the
 * application by hand to show that the session survives a restart. Another uses the dialog's
 * password recovery with an unknown address and with a known one.
 */
package com.galvalin.guidefinder.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.galvalin.guidefinder.android.screens.start.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.LoginFragment;

/** Log in with e-mail and password in the login dialog shown on start, recover a password, and log out through the drawer. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    /**
     * Built anew in each setUp, so each test starts from a fresh screen and its login dialog.
     */
    private StartActivity activity;
    /**
     * Holds the session state that the tests assert on.
     */
    private GFApplication app;

    @Before
    public void setUp() throws Exception {
        // The server must be up before the activity is built, because the start screen sends
        // requests during setup.
        ServerSupport.start();
        activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        app = (GFApplication) activity.getApplication();
    }

    // types into the dialog shown on start and presses "Go" on the password field
    private void logInOnStartDialog(String email, String password) throws Exception {
        // Fails with a clear message if the dialog did not appear, instead of a
        // NullPointerException on getDialog.
        LoginFragment fragment = (LoginFragment) activity.getSupportFragmentManager().findFragmentByTag(LoginFragment.TAG);
        assertNotNull("the login dialog is shown on start", fragment);
        EditText username = (EditText) fragment.getDialog().findViewById(R.id.etUsername);
        EditText passwordText = (EditText) fragment.getDialog().findViewById(R.id.etPassword);
        username.setText(email);
        passwordText.setText(password);
        // Go on the password field submits the form, so no login button is pressed.
        passwordText.onEditorAction(EditorInfo.IME_ACTION_GO);
    }

    @Test
    public void guideLogsInAndKeepsTheSession() throws Exception {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.itemLogin).getVisibility());
        logInOnStartDialog("anna@example.com", "anna-pass");
        ServerSupport.await("the session", () -> app.isLoggedIn());
        // The dialog closes after the session is stored, so it is awaited on its own before the
        // views are checked.
        ServerSupport.await("the dialog to close", () -> activity.getSupportFragmentManager().findFragmentByTag(LoginFragment.TAG) == null);

        assertEquals(activity.getString(R.string.login_message_success), ShadowToast.getTextOfLatestToast());
        assertEquals("anna-berger", app.getUuid());
        // Only presence is checked; the token's value comes from the server.
        assertNotNull("the server's device token is kept", app.getDeviceToken());
        // A guide account also shows the drawer's guide section, asserted below.
        assertTrue(app.isGuide());
        assertEquals(View.GONE, activity.findViewById(R.id.itemLogin).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.itemLogout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.guideSection).getVisibility());

        // a restart of the app reads the session back
        GFApplication restarted = new GFApplication();
        // attachBaseContext is protected in ContextWrapper, so it is called through reflection.
        // Giving the new instance the running app's base context lets onCreate read the same
        // stored data as the first instance.
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, restarted, "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
        // onCreate must follow the attach, since it reads the stored session through that context.
        restarted.onCreate();
        assertTrue(restarted.isLoggedIn());
        assertEquals("anna-berger", restarted.getUuid());
        assertTrue(restarted.isGuide());
    }

    @Test
    public void wrongPasswordShowsItsError() throws Exception {
        logInOnStartDialog("lena@example.com", "not-lenas-pass");
        // A wrong password shows an alert dialog, not a toast, so the wait is on the latest
        // dialog.
        ServerSupport.await("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.login_message_wrong_password), shadowOf(error).getMessage().toString());
        // A failed login leaves no session, and the drawer still offers login.
        assertFalse(app.isLoggedIn());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.itemLogin).getVisibility());
    }

    @Test
    public void userLogsOutThroughTheDrawer() throws Exception {
        logInOnStartDialog("lena@example.com", "lena-pass");
        ServerSupport.await("the session", () -> app.isLoggedIn());
        // This account is not a guide, so the guide section stays hidden even when logged in.
        assertEquals(View.GONE, activity.findViewById(R.id.guideSection).getVisibility());

        assertTrue(activity.findViewById(R.id.itemLogout).performClick());
        // Idling the main looper runs the work posted by the logout click before the state is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertFalse(app.isLoggedIn());
        // Logout also clears the user id, not just the logged-in flag.
        assertNull(app.getUuid());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.itemLogin).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.itemLogout).getVisibility());
        assertEquals(activity.getString(R.string.logout_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordIsRecoveredForAKnownEmailOnly() throws Exception {
        // Recovery uses the login dialog that opens on start; the same fragment serves both
        // attempts below.
        LoginFragment fragment = (LoginFragment) activity.getSupportFragmentManager().findFragmentByTag(LoginFragment.TAG);
        EditText username = (EditText) fragment.getDialog().findViewById(R.id.etUsername);
        username.setText("nobody@example.com");
        assertTrue(fragment.getDialog().findViewById(R.id.btnRecoverPassword).performClick());
        // The refusal for an unknown address is matched as a literal text, not a string resource.
        ServerSupport.await("the refusal", () -> "No account uses this e-mail address.".equals(ShadowToast.getTextOfLatestToast()));

        // The same field is reused; a known address gets the success toast.
        username.setText("thomas@example.com");
        assertTrue(fragment.getDialog().findViewById(R.id.btnRecoverPassword).performClick());
        ServerSupport.await("the recovery", () -> activity.getString(R.string.login_recover_password_success).equals(ShadowToast.getTextOfLatestToast()));
    }
}
