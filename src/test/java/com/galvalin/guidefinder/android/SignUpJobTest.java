/*
 * Drives registration end to end against ReplacementServer; setUp gives each test a fresh server,
 * a StartActivity and the login dialog fragment it shows. Robolectric only records the screens the
 * dialog starts, so each test builds RegisterActivity from the started intent and hands its result
 * back to StartActivity with receiveResult under that same intent. awaitSessionAndProfilePrompt
 * then checks what a new session brings: the toast, the drawer's items and a profile start for the
 * user id me.
 */
package com.galvalin.guidefinder.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.galvalin.guidefinder.android.screens.register.RegisterActivity;
import com.galvalin.guidefinder.android.screens.start.StartActivity;
import com.galvalin.guidefinder.android.screens.users.UserProfileActivity;
import com.janrain.android.Jump;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.LoginFragment;

/** Register a new user from the login dialog shown on start (and log in again through the drawer), cancel it, and sign up with Facebook (two-step form). */
@RunWith(RobolectricTestRunner.class)
public class SignUpJobTest {

    private StartActivity activity;
    private GFApplication app;
    private LoginFragment fragment;

    @Before
    public void setUp() throws Exception {
        ServerSupport.start();
        activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        app = (GFApplication) activity.getApplication();
        // Taken once per test; after a logout the drawer's Login shows a new dialog, which the
        // tests look up again.
        fragment = (LoginFragment) activity.getSupportFragmentManager().findFragmentByTag(LoginFragment.TAG);
        assertNotNull("the login dialog is shown on start", fragment);
    }

    private RegisterActivity openRegisterActivity(Intent intent) {
        // Fails on the component name before building, so a start of another screen is reported as
        // such rather than by the activity's setup.
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
    }

    private Intent clickRegister() {
        // performClick returns true only if a click listener was set, so a button without one
        // fails here.
        assertTrue(fragment.getDialog().findViewById(R.id.btnRegister).performClick());
        // The register screen is started for a result, and the returned intent is what
        // receiveResult later needs to match the request.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RegisterActivity.RegistrationMode.NewUser, intent.getSerializableExtra("extra_registration_mode"));
        return intent;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the dialog right after the click, so it covers only checks the screen makes before any
     * server call; the dialog is dismissed so a later wait on isShowing cannot be met by it.
     */
    private static String acceptAndReadError(Activity register) {
        assertTrue(register.findViewById(R.id.btnAccept).performClick());
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(register.isFinishing());
        String message = shadowOf(error).getMessage().toString();
        error.dismiss();
        return message;
    }

    private void awaitSessionAndProfilePrompt() throws Exception {
        // Waits for the session, then reads the toast and the drawer straight away without further
        // idling.
        ServerSupport.await("the session", () -> app.isLoggedIn());
        assertEquals(activity.getString(R.string.login_message_success), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.itemLogin).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.itemLogout).getVisibility());
        // a later request carries the session's headers: the server answers "me" for the new user, who is asked to complete the profile
        Intent prompt = ServerSupport.awaitStarted(activity, UserProfileActivity.class);
        assertEquals("me", prompt.getStringExtra("extra_user_id"));
    }

    @Test
    public void newUserRegistersAndIsSignedIn() throws Exception {
        Intent intent = clickRegister();
        RegisterActivity register = openRegisterActivity(intent);
        assertEquals(View.VISIBLE, register.findViewById(R.id.rowPassword).getVisibility());

        // With every field empty, Accept yields the incomplete-form message.
        assertEquals(register.getString(R.string.register_error_incomplete), acceptAndReadError(register));
        type(register, R.id.etDisplayName, "Paula Peak");
        type(register, R.id.etFirstName, "Paula");
        type(register, R.id.etLastName, "Peak");
        type(register, R.id.etEmail, "lena@example.com");
        type(register, R.id.etPassword, "paula-pass");
        // The repeat lacks the password's last letter, so the second message is the password
        // mismatch.
        type(register, R.id.etPasswordRepeat, "paula-pas");
        assertEquals(register.getString(R.string.register_error_password), acceptAndReadError(register));

        // the server refuses an e-mail in use with a text to read
        type(register, R.id.etPasswordRepeat, "paula-pass");
        assertTrue(register.findViewById(R.id.btnAccept).performClick());
        // The refusal comes from the server, so it is awaited; the earlier dialogs were dismissed
        // and are not showing, so only the new one ends the wait.
        ServerSupport.await("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("This e-mail address is already in use.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        type(register, R.id.etEmail, "paula@example.com");
        assertTrue(register.findViewById(R.id.btnAccept).performClick());
        // A successful registration finishes the screen with RESULT_OK.
        ServerSupport.await("the registration", () -> register.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

        // Delivers that result to StartActivity as the system would, under the intent it started.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        awaitSessionAndProfilePrompt();
        // The app's uuid matches the one the Jump library reports for the signed-in user.
        assertEquals(Jump.getSignedInUser().optString("uuid"), app.getUuid());
        assertEquals("paula@example.com", app.getUsername());
        // Kept to show that the later login reaches the same account.
        String uuid = app.getUuid();

        // log out, and log in again with the same e-mail through the drawer's Login item
        assertTrue(activity.findViewById(R.id.itemLogout).performClick());
        // Logout takes effect synchronously: the session is gone right after the click.
        assertFalse(app.isLoggedIn());
        assertTrue(activity.findViewById(R.id.itemLogin).performClick());
        // Runs the Login item's queued work so the dialog's fragment is added before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        LoginFragment login = (LoginFragment) activity.getSupportFragmentManager().findFragmentByTag(LoginFragment.TAG);
        ((EditText) login.getDialog().findViewById(R.id.etUsername)).setText("paula@example.com");
        EditText password = (EditText) login.getDialog().findViewById(R.id.etPassword);
        password.setText("paula-pass");
        password.onEditorAction(EditorInfo.IME_ACTION_GO);
        ServerSupport.await("the session", () -> app.isLoggedIn());
        // The drawer is updated after the session exists, so it gets its own wait.
        ServerSupport.await("the drawer", () -> activity.findViewById(R.id.itemLogin).getVisibility() == View.GONE);
        assertEquals(uuid, app.getUuid());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.itemLogout).getVisibility());
    }

    @Test
    public void cancelledRegistrationShowsTheCancelToast() throws Exception {
        Intent intent = clickRegister();
        RegisterActivity register = openRegisterActivity(intent);
        // Cancel finishes the screen at once with RESULT_CANCELED, with no server round trip.
        assertTrue(register.findViewById(R.id.btnCancel).performClick());
        assertTrue(register.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(register).getResultCode());

        shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
        // The cancel toast is shown while the result is handled, and no session is made.
        assertEquals(activity.getString(R.string.register_toast_message_canceled), ShadowToast.getTextOfLatestToast());
        assertFalse(app.isLoggedIn());
    }

    // answers the Facebook sign-in that the dialog's button starts with a token of Sam, whom Facebook knows and the server doesn't
    private void signInWithFacebook(LoginFragment login) {
        // The Facebook button starts a screen for a result; the test answers it directly with the
        // token and user id extras instead of running it.
        assertTrue(login.getDialog().findViewById(R.id.btnFacebook).performClick());
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "fb-token-sam").putExtra("user_id", "fb-sam"));
    }

    @Test
    public void newFacebookUserRegistersOnTheSecondScreenThenSignsInDirectly() throws Exception {
        signInWithFacebook(fragment);
        // awaitStarted, because the RegisterActivity start follows a server lookup and other
        // starts may come first.
        Intent intent = ServerSupport.awaitStarted(activity, RegisterActivity.class);
        // In this mode the form arrives filled from the Facebook profile and the password row is
        // hidden, so Accept needs no typing.
        assertEquals(RegisterActivity.RegistrationMode.SecondScreen, intent.getSerializableExtra("extra_registration_mode"));

        RegisterActivity register = openRegisterActivity(intent);
        assertEquals("Sam Snow", text(register, R.id.etDisplayName));
        assertEquals("Sam", text(register, R.id.etFirstName));
        assertEquals("Snow", text(register, R.id.etLastName));
        assertEquals("sam@example.com", text(register, R.id.etEmail));
        assertEquals(View.GONE, register.findViewById(R.id.rowPassword).getVisibility());
        assertTrue(register.findViewById(R.id.btnAccept).performClick());
        ServerSupport.await("the registration", () -> register.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        awaitSessionAndProfilePrompt();
        assertEquals("sam@example.com", app.getUsername());
        String uuid = app.getUuid();

        // log out; the next Facebook sign-in through the drawer's Login item signs in with no registration
        assertTrue(activity.findViewById(R.id.itemLogout).performClick());
        assertFalse(app.isLoggedIn());
        assertTrue(activity.findViewById(R.id.itemLogin).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        // The same token again; the wait ends on a session, and the unchanged uuid shows it is the
        // account registered above.
        signInWithFacebook((LoginFragment) activity.getSupportFragmentManager().findFragmentByTag(LoginFragment.TAG));
        ServerSupport.await("the session", () -> app.isLoggedIn());
        assertEquals(uuid, app.getUuid());
    }
}
