/*
 * Skips the login dialog, then builds StartActivity a second time within the same test and server,
 * so the second build sees whatever the skip left behind in this application.
 */
package com.galvalin.guidefinder.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galvalin.guidefinder.android.screens.start.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.LoginFragment;

/** Skip the login dialog shown on start: it is not shown again on the next start. */
@RunWith(RobolectricTestRunner.class)
public class SkipLoginJobTest {

    @Test
    public void skippedDialogIsNotShownOnTheNextStart() throws Exception {
        ServerSupport.start();
        StartActivity first = Robolectric.buildActivity(StartActivity.class).setup().get();
        LoginFragment fragment = (LoginFragment) first.getSupportFragmentManager().findFragmentByTag(LoginFragment.TAG);
        assertNotNull("the login dialog is shown on start", fragment);

        assertTrue(fragment.getDialog().findViewById(R.id.btnSkip).performClick());
        // Lets the dismissal posted by the click run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // Holds whether the dialog is gone entirely or only hidden.
        assertFalse(fragment.getDialog() != null && fragment.getDialog().isShowing());

        StartActivity next = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Runs queued work first, so a dialog commit would already have happened and a missing
        // fragment means none was shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(next.getSupportFragmentManager().findFragmentByTag(LoginFragment.TAG));
        assertFalse(((GFApplication) next.getApplication()).isLoggedIn());
    }
}
