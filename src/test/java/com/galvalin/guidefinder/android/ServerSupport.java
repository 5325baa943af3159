/*
 * Gives each Robolectric test a fresh ReplacementServer and a reset app, and lets it wait for
 * asynchronous work. start() stops any earlier server, starts a new one and puts its base URL in
 * the guidefinder.server system property. It then clears the static state of the listed app
 * classes and Picasso's singleton; tests call it before building any activity. await() polls a
 * condition while draining the main looper, so results that background threads post there get
 * delivered, and awaitStarted() and logIn() are built on it.
 */
package com.galvalin.guidefinder.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.squareup.picasso.Picasso;

import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

import server.ReplacementServer;
import unnamed.LoginFragment;

/** A fresh replacement server for each test, the app's setting pointed at it, and waiting on the main looper. */
public final class ServerSupport {

    /**
     * Each name is loaded with Class.forName on every start(), so each entry must be on the test
     * classpath or start() throws ClassNotFoundException.
     */
    private static final String[] SINGLETONS = {"unnamed.BaseApi", "unnamed.GuideApiClient", "unnamed.EventApi", "unnamed.UserApi",
            "unnamed.ForecastApi", "unnamed.AppHelper", "unnamed.SearchController", "unnamed.StartScreenManager",
            "com.galvalin.guidefinder.android.GFApplication"};

    /**
     * The current test's server, kept across tests in the JVM so the next start() can stop it.
     */
    private static ReplacementServer server;

    public static ReplacementServer start() throws Exception {
        if (server != null) {
            server.stop();
        }
        server = ReplacementServer.start();
        System.setProperty("guidefinder.server", server.baseUrl());
        // the app's singletons outlive an Application in one test JVM
        for (String name : SINGLETONS) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                // Only static non-final fields are reset; a boolean gets false because a primitive
                // field cannot be set to null, and any other field gets null.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, field.getType() == boolean.class ? (Object) false : null);
                }
            }
        }
        // Picasso's too: the last test's images must not reach this test's main looper
        Picasso last = ReflectionHelpers.getStaticField(Picasso.class, "singleton");
        // Null when no earlier test used Picasso; otherwise its dispatcher thread is quit and the
        // singleton cleared, so Picasso builds a new one for this test.
        if (last != null) {
            ((HandlerThread) ReflectionHelpers.getField(ReflectionHelpers.getField(last, "dispatcher"), "dispatcherThread")).quit();
            ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        }
        return server;
    }

    public static void await(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is 20 seconds from the call, and the condition is checked first, so one
        // that is already true returns without idling the looper.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            // Each round fails once the deadline has passed, then runs every task queued on the
            // main looper and sleeps 20 ms to let background threads progress.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The next start of the given screen; starts of other screens before it are printed and passed over. */
    public static Intent awaitStarted(Activity activity, Class<?> screen) throws Exception {
        final Intent[] started = new Intent[1];
        await("a start of " + screen.getSimpleName(), () -> {
            // Each call takes one recorded start off the shadow's list, so a non-matching one,
            // including one with no component, is printed and dropped, and the next round looks at
            // another.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                started[0] = next;
            } else if (next != null) {
                System.out.println("passed over: " + next);
            }
            return started[0] != null;
        });
        return started[0];
    }

    /** Logs in on the login dialog that the screen shows, as a user types it, and waits for the session. */
    public static void logIn(FragmentActivity activity, String email, String password) throws Exception {
        // Runs any committed but pending fragment transaction, so a login dialog added by one is
        // found by its tag.
        activity.getSupportFragmentManager().executePendingTransactions();
        LoginFragment login = (LoginFragment) activity.getSupportFragmentManager().findFragmentByTag(LoginFragment.TAG);
        assertNotNull("the login dialog", login);
        ((EditText) login.getDialog().findViewById(R.id.etUsername)).setText(email);
        EditText passwordText = (EditText) login.getDialog().findViewById(R.id.etPassword);
        passwordText.setText(password);
        // Submits through the password field's editor action, as the keyboard's Go key does,
        // without pressing any button.
        passwordText.onEditorAction(EditorInfo.IME_ACTION_GO);
        await("the session of " + email, ((GFApplication) activity.getApplication())::isLoggedIn);
        await("the login dialog to close", () -> activity.getSupportFragmentManager().findFragmentByTag(LoginFragment.TAG) == null);
    }
}
