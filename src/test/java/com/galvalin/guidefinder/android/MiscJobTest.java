/*
 * Covers several start-screen features, each with its own server start. These are the legal pages
 * opened from the drawer and their analytics events, the privacy screen's analytics opt-out, the
 * register-as-guide link, the rate prompt, campaign buttons from the server's start data, and a
 * push payload passed as launch extras. Analytics runs in dry-run mode with its logging captured,
 * so gaHits, logged and hasHit read the hits that would have been sent from the shadow log. One
 * test writes changed server data to a temp file and points a system property at it, and tearDown
 * clears that property.
 */
package com.galvalin.guidefinder.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvalin.guidefinder.android.screens.booking.BookingOverviewActivity;
import com.galvalin.guidefinder.android.screens.event.EventEditActivity;
import com.galvalin.guidefinder.android.screens.imprint.WebViewActivity;
import com.galvalin.guidefinder.android.screens.start.StartActivity;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import unnamed.LoginFragment;
import unnamed.RateDialogFragment;

/** Legal pages and the analytics opt-out, analytics hits, register as guide, the rate prompt, campaign buttons and push payloads. */
@RunWith(RobolectricTestRunner.class)
public class MiscJobTest {

    /**
     * Grants the network permissions the analytics library needs, and puts it in dry-run mode so
     * that it logs hits instead of sending them.
     */
    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).setDryRun(true);
        ShadowLog.setLoggable("GAv4", Log.VERBOSE); // GA logs what it drops at debug level
    }

    /**
     * Only the campaign test sets the data property; clearing it means the other tests read the
     * default server data.
     */
    @After
    public void tearDown() {
        System.clearProperty("guidefinder.server.data");
    }

    /**
     * A null intent starts the screen as a plain launch with no extras.
     */
    private StartActivity start(Intent intent) {
        return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
    }

    /**
     * Checks that the drawer item starts WebViewActivity, then builds that activity from the
     * recorded intent.
     */
    private WebViewActivity openFromDrawer(StartActivity activity, int item) {
        assertTrue(activity.findViewById(item).performClick());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
    }

    // GA's dry run logs each hit it would have sent
    private List<String> gaHits() {
        // Collects the hits in log order, so index 0 is the first hit of the test.
        List<String> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains("Would have sent hit")) hits.add(item.msg);
        }
        return hits;
    }

    /**
     * Matches any captured log line, not just hits; it is used to find the library's own line
     * about dropping a hit.
     */
    private boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) return true;
        }
        return false;
    }

    /**
     * el= is the event label field in a hit, so this finds the event sent for a given label.
     */
    private boolean hasHit(String label) {
        for (String hit : gaHits()) {
            if (hit.contains("el=" + label)) return true;
        }
        return false;
    }

    @Test
    public void legalPagesOpenTheirAssetWithTitleAndCountInAnalytics() throws Exception {
        ServerSupport.start();
        StartActivity activity = start(null);

        WebViewActivity imprint = openFromDrawer(activity, R.id.itemImprint);
        assertEquals(activity.getString(R.string.webview_title_imprint), imprint.getSupportActionBar().getTitle());
        // The page is a bundled asset loaded by file URL, not fetched from the server.
        assertEquals("file:///android_asset/html/impressum.html", shadowOf((WebView) imprint.findViewById(R.id.wvContent)).getLastLoadedUrl());
        // The analytics checkbox appears only on the privacy page.
        assertEquals(View.GONE, imprint.findViewById(R.id.cbAllowGoogleAnalytics).getVisibility());
        ServerSupport.await("the analytics hit", () -> hasHit("Imprint"));
        // ec= is the event category field; the first hit belongs to the drawer menu.
        assertTrue(gaHits().get(0).contains("ec=Burger Menu"));

        WebViewActivity legal = openFromDrawer(activity, R.id.itemLegalNotice);
        assertEquals(activity.getString(R.string.webview_title_legal_notice), legal.getSupportActionBar().getTitle());
        assertEquals("file:///android_asset/html/rechtliche_hinweise_android.html", shadowOf((WebView) legal.findViewById(R.id.wvContent)).getLastLoadedUrl());
        ServerSupport.await("the analytics hit", () -> hasHit("Legal Notes"));
    }

    @Test
    public void privacyStatementTurnsAnalyticsOffAcrossRestarts() throws Exception {
        ServerSupport.start();
        StartActivity activity = start(null);

        WebViewActivity privacy = openFromDrawer(activity, R.id.itemPrivacyStatement);
        assertEquals(activity.getString(R.string.webview_title_privacy_statement), privacy.getSupportActionBar().getTitle());
        assertEquals("file:///android_asset/html/datenschutzerklaerung.html", shadowOf((WebView) privacy.findViewById(R.id.wvContent)).getLastLoadedUrl());
        CheckBox box = (CheckBox) privacy.findViewById(R.id.cbAllowGoogleAnalytics);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertTrue(box.isChecked());
        // Unchecking turns on the library's app-level opt-out right away.
        box.performClick();
        assertFalse(box.isChecked());
        assertTrue(GoogleAnalytics.getInstance(activity).getAppOptOut());

        // a restart of the app: a fresh GA state and tracker, new screens read the choice back
        GoogleAnalytics.getInstance(activity).setAppOptOut(false);
        // Clearing the application's tracker field makes the next screens create a new tracker, as
        // after a restart; it also follows the reset of the opt-out flag above.
        ReflectionHelpers.setField(activity.getApplication(), "tracker", null);
        ServerSupport.start();
        activity = start(null);
        privacy = openFromDrawer(activity, R.id.itemPrivacyStatement);
        // The checkbox is read back unchecked, so the choice was stored outside the library's
        // state that was reset.
        assertFalse(((CheckBox) privacy.findViewById(R.id.cbAllowGoogleAnalytics)).isChecked());

        // opted out: the imprint's event is not sent
        openFromDrawer(activity, R.id.itemImprint);
        assertTrue(GoogleAnalytics.getInstance(activity).getAppOptOut());
        // The library logs a dropped hit, and waiting for that line shows that the hit was
        // attempted and refused.
        ServerSupport.await("the dropped hit", () -> logged("AppOptOut is set to true. Not sending Google Analytics hit"));
        assertFalse(hasHit("Imprint"));
    }

    @Test
    public void registerAsGuideOpensTheWebAddress() throws Exception {
        ServerSupport.start();
        StartActivity activity = start(null);
        // The item is hidden until someone is logged in.
        assertEquals(View.GONE, activity.findViewById(R.id.itemRegisterAsGuide).getVisibility());
        ServerSupport.logIn(activity, "lena@example.com", "lena-pass");
        // Clears the activities started during login, so the next one recorded is the browser
        // intent.
        shadowOf(activity).clearNextStartedActivities();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.itemRegisterAsGuide).getVisibility());
        assertTrue(activity.findViewById(R.id.itemRegisterAsGuide).performClick());
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(activity.getString(R.string.fmo_web_register_guide_url), browser.getDataString());
    }

    @Test
    public void rateDialogShowsAfterNineStartsAndYesOpensTheStore() throws Exception {
        ServerSupport.start();
        // Each pass builds a new start screen; the first nine starts must not show the prompt.
        for (int i = 0; i < 9; i++) {
            StartActivity activity = start(null);
            assertNull("no rate dialog on start " + (i + 1), activity.getSupportFragmentManager().findFragmentByTag(RateDialogFragment.TAG));
        }
        StartActivity activity = start(null);
        DialogFragment rate = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(RateDialogFragment.TAG);
        assertNotNull("the rate dialog on the tenth start", rate);
        AlertDialog dialog = (AlertDialog) rate.getDialog();
        assertEquals(activity.getString(R.string.rate_dialog_title), shadowOf(dialog).getTitle().toString());

        shadowOf(activity).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the click's posted work before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is built from the app's own package name.
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());

        // rated: the prompt stays away
        for (int i = 0; i < 10; i++) {
            assertNull(start(null).getSupportFragmentManager().findFragmentByTag(RateDialogFragment.TAG));
        }
    }

    @Test
    public void campaignButtonForTheUsersTypeOpensItsScreenWithExtras() throws Exception {
        // Starts from the stub server data and adds campaign buttons. One button is for guides and
        // one is for users in the same slot, and a small button is for users.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        data.getAsJsonObject("startInfo").add("campaignButtons", JsonParser.parseString("{\"bigButton1\": ["
                + "{\"userTypes\": [\"GUIDE\"], \"config\": {\"active\": \"true\", \"buttonName\": \"Guides only\", \"buttonIcon\": {\"android\": \"icon_events\"},"
                + "  \"buttonAction\": {\"android\": {\"type\": \"intent\", \"action\": \"com.galvalin.guidefinder.android.screens.map.MapActivity\"}}}},"
                + "{\"userTypes\": [\"USER\"], \"config\": {\"active\": \"true\", \"buttonName\": \"Powder tour\", \"buttonIcon\": {\"android\": \"icon_add_small\"},"
                + "  \"buttonAction\": {\"android\": {\"type\": \"intent\", \"action\": \"com.galvalin.guidefinder.android.screens.event.EventEditActivity\"},"
                + "  \"extra\": [{\"formValues\": [{\"hashtags\": \"#powder\"}]}]}}}],"
                + "\"smallButton3\": [{\"userTypes\": [\"USER\"], \"config\": {\"active\": \"true\", \"buttonName\": \"Snow finder\", \"buttonIcon\": {\"android\": \"icon_snow_small\"},"
                + "  \"buttonAction\": {\"android\": {\"type\": \"intent\", \"action\": \"com.galvalin.guidefinder.android.screens.snowfinder.SnowFinderActivity\"}}}}]}"));
        // The data goes to a temp file removed when the JVM exits. The property must be set before
        // ServerSupport.start so the server loads this file.
        File file = File.createTempFile("data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("guidefinder.server.data", file.getPath());
        ServerSupport.start();

        StartActivity activity = start(null);
        ServerSupport.logIn(activity, "lena@example.com", "lena-pass");
        View bigButton = activity.findViewById(R.id.gfBtnAddTour);
        // The big button's text changes once the campaign data applies to the logged-in user. That
        // account is a user, so the guide-only entry in the same slot is skipped.
        ServerSupport.await("the campaign button", () -> "Powder tour".equals(((TextView) bigButton.findViewById(R.id.tvText)).getText().toString()));
        assertEquals(R.drawable.icon_add_small, shadowOf(((ImageView) bigButton.findViewById(R.id.ivIcon)).getDrawable()).getCreatedFromResId());
        View snowFinder = activity.findViewById(R.id.gfBtnSnowFinder);
        assertEquals(View.VISIBLE, snowFinder.getVisibility());
        assertEquals("Snow finder", ((TextView) snowFinder.findViewById(R.id.tvText)).getText().toString());
        assertEquals(R.drawable.icon_snow_small, shadowOf(((ImageView) snowFinder.findViewById(R.id.ivIcon)).getDrawable()).getCreatedFromResId());

        shadowOf(activity).clearNextStartedActivities();
        assertTrue(bigButton.performClick());
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventEditActivity.class.getName(), edit.getComponent().getClassName());
        // The formValues entry's key is passed as an extra prefixed with formValues_, and the
        // editor fills the hashtags field from it.
        assertEquals("#powder", edit.getStringExtra("formValues_hashtags"));
        EventEditActivity editor = Robolectric.buildActivity(EventEditActivity.class, edit).setup().get();
        assertEquals("#powder", ((TextView) editor.findViewById(R.id.etHashtags)).getText().toString());
    }

    @Test
    public void pushPayloadShowsItsDialogAndOpensTheBookingAfterLogin() throws Exception {
        ServerSupport.start();
        // Launch extras take the place of a push payload: a title, a message, an action and the
        // booking id it points to.
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), StartActivity.class);
        launch.putExtra("dt", "Booking request");
        launch.putExtra("dm", "Your booking has an answer");
        launch.putExtra("action", "BOOKING_DETAIL");
        launch.putExtra("extra", "bk-1");
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class, launch).setup();
        StartActivity activity = controller.get();
        ((LoginFragment) activity.getSupportFragmentManager().findFragmentByTag(LoginFragment.TAG)).dismiss();

        ServerSupport.await("the push dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Booking request", shadowOf(dialog).getTitle().toString());
        assertEquals("Your booking has an answer", shadowOf(dialog).getMessage().toString());
        // Confirming the push dialog does not open the booking; that happens only after the login
        // below.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(activity).clearNextStartedActivities();
        ServerSupport.logIn(activity, "lena@example.com", "lena-pass");
        Intent booking = null;
        // Drains every recorded start, since login can start other screens too, and keeps the last
        // one for BookingOverviewActivity.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (BookingOverviewActivity.class.getName().equals(next.getComponent().getClassName())) booking = next;
        }
        assertNotNull("the booking is opened", booking);
        assertEquals("bk-1", booking.getStringExtra("extra_booking_id"));

        // back on the start screen the push dialog does not come again
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is still the same object, so no new push dialog was shown.
        assertTrue(dialog == ShadowAlertDialog.getLatestAlertDialog());
    }
}
