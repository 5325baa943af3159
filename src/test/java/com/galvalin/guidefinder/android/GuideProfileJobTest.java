/*
 * Drives the start screen and the guide profile screen under Robolectric against the server that
 * ServerSupport starts, checking what a promoted guide's profile shows and how following it
 * behaves. openFirstPromotedGuide waits for the start screen's list, taps the first guide and
 * passes the recorded intent to open. open builds the profile and waits for both the profile load
 * and the availability load. The follow test logs in through the dialog the heart opens. It then
 * checks the follower count on screen and the follow list fetched from the server, and checks both
 * again after a reopen and an unfollow.
 */
package com.galvalin.guidefinder.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galvalin.guidefinder.android.models.GuideProfile;
import com.galvalin.guidefinder.android.screens.guideprofile.GuideProfileActivity;
import com.galvalin.guidefinder.android.screens.start.StartActivity;
import com.galvalin.guidefinder.android.views.AvailabilityButton;
import com.galvalin.guidefinder.android.views.AvailabilityButton.AvailabilityState;
import com.google.gson.Gson;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.ErrorDialogHandler;
import unnamed.FileStorage;
import unnamed.GuideApiClient;
import unnamed.LoginFragment;

/** Jobs 12 and 13: a promoted guide's profile from the start screen, and following it with the heart. */
@RunWith(RobolectricTestRunner.class)
public class GuideProfileJobTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so the server is up before any activity is built and starts its
        // first request.
        ServerSupport.start();
    }

    /** Starts the start screen, waits for the promoted guides and taps the first one; returns the opened profile. */
    private GuideProfileActivity openFirstPromotedGuide() throws Exception {
        // setup() runs the activity through create, start and resume, so the start screen has
        // already sent its requests when this returns.
        final StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        final ViewGroup guides = (ViewGroup) start.findViewById(R.id.rvGuidesContainer);
        // The list fills once the server answers, so the tap waits for a first child; without the
        // wait getChildAt(0) would be null.
        ServerSupport.await("promoted guides", () -> guides.getChildCount() > 0);
        // The click goes to the icon view inside the row, which is the view that starts the
        // profile.
        guides.getChildAt(0).findViewById(R.id.nivIcon).performClick();
        // Robolectric records started activities instead of launching them, so the recorded intent
        // is checked here and the profile is built from it by hand.
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(GuideProfileActivity.class.getName(), intent.getComponent().getClassName());
        return open(intent);
    }

    /**
     * Shared by both tests: it serves the tap from the start screen and the reopen by guide id.
     */
    private GuideProfileActivity open(Intent intent) throws Exception {
        final GuideProfileActivity profile = Robolectric.buildActivity(GuideProfileActivity.class, intent).setup().get();
        // An about text that is not empty shows that the full profile has loaded. A state on the
        // last weekend button shows that availability has loaded; the two arrive separately.
        ServerSupport.await("full profile and availability", () -> !text(profile, R.id.tvAbout).isEmpty()
                && ((AvailabilityButton) profile.findViewById(R.id.btnAvailabilityNextNextWeekend)).getState() != null);
        return profile;
    }

    /**
     * The view must be a TextView, or the cast throws.
     */
    private static String text(GuideProfileActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void promotedGuideShowsFactsAndAvailabilityPreview() throws Exception {
        GuideProfileActivity profile = openFirstPromotedGuide();

        // anna-berger: 25 followers in the data + lena's follow; week pattern AANUAAA (Mon..Sun)
        assertEquals("Anna Berger", text(profile, R.id.tvName));
        // The 25 followers in the data plus one existing follow give 26. The follow test later
        // expects 27, then 26 again.
        assertEquals("26", text(profile, R.id.tvFollowCount));
        assertEquals("Innsbruck", text(profile, R.id.tvPlace));
        assertEquals("IFMGA mountain guide", text(profile, R.id.tvQualifications));
        assertEquals("Certified mountain and ski guide from Innsbruck.", text(profile, R.id.tvAbout));
        assertEquals("IFMGA mountain guides", text(profile, R.id.tvAssociation));
        // getDayOfWeek gives 1 for Monday through 7 for Sunday, so minus 1 indexes the
        // Monday-first pattern. If tomorrow is Wednesday (3), index 2 gives 'N' and NotAvailable
        // is expected; any letter other than 'A' or 'N' means Unknown.
        char tomorrow = "AANUAAA".charAt(new DateTime().plusDays(1).getDayOfWeek() - 1);
        assertEquals(tomorrow == 'A' ? AvailabilityState.Available : tomorrow == 'N' ? AvailabilityState.NotAvailable
                : AvailabilityState.Unknown, ((AvailabilityButton) profile.findViewById(R.id.btnAvailabilityTomorrow)).getState());
        // Saturday and Sunday are both 'A' in the pattern, so both weekend previews are Available
        // on any day the test runs.
        assertEquals(AvailabilityState.Available, ((AvailabilityButton) profile.findViewById(R.id.btnAvailabilityNextWeekend)).getState());
        assertEquals(AvailabilityState.Available, ((AvailabilityButton) profile.findViewById(R.id.btnAvailabilityNextNextWeekend)).getState());
        // the loaded profile is stored for the next opening
        assertTrue(new FileStorage(profile).hasGuide("anna-berger"));
    }

    @Test
    public void followingAPromotedGuideNeedsLoginLastsAndUndoes() throws Exception {
        final GuideProfileActivity profile = openFirstPromotedGuide();
        // The cast gives access to isLoggedIn, which the login wait below polls.
        final GFApplication app = (GFApplication) profile.getApplication();

        // not logged in: the heart asks for a login; max logs in there
        profile.findViewById(R.id.ibtnFollow).performClick();
        // The click only queues the dialog's fragment transaction; running it now makes the login
        // fragment findable by its tag.
        profile.getSupportFragmentManager().executePendingTransactions();
        DialogFragment login = (DialogFragment) profile.getSupportFragmentManager().findFragmentByTag(LoginFragment.TAG);
        assertNotNull("login dialog", login);
        ((EditText) login.getDialog().findViewById(R.id.etUsername)).setText("max@example.com");
        EditText password = (EditText) login.getDialog().findViewById(R.id.etPassword);
        password.setText("max-pass");
        // The Go action on the password field submits the login, as a keyboard press would.
        password.onEditorAction(EditorInfo.IME_ACTION_GO);
        ServerSupport.await("login", app::isLoggedIn);

        // Now logged in, the same heart follows the guide, and the count rises from 26 to 27.
        profile.findViewById(R.id.ibtnFollow).performClick();
        ServerSupport.await("follower count", () -> text(profile, R.id.tvFollowCount).equals("27"));

        // the server's follow list, read through the app
        final String[] followed = new String[1];
        GuideApiClient.getInstance(profile).getFollowedGuides(ErrorDialogHandler.create(profile)
                .setSuccessListener((response, cached) -> followed[0] = response));
        ServerSupport.await("followed guides", () -> followed[0] != null);
        // The response is a JSON array of profiles; exactly one entry means the follow list holds
        // this guide alone.
        GuideProfile[] guides = new Gson().fromJson(followed[0], GuideProfile[].class);
        assertEquals(1, guides.length);
        assertEquals("anna-berger", guides[0].getId());

        // reopened, the profile shows the heart on and the server's count
        profile.finish();
        // The reopen goes straight to the profile by the guide id extra, without passing through
        // the start screen.
        GuideProfileActivity again = open(new Intent(profile, GuideProfileActivity.class).putExtra("extra_guide_id", "anna-berger"));
        // The heart's state shows only through the drawable resource it was created from, and it
        // is set after the profile reloads, hence the wait.
        ServerSupport.await("followed state", () -> shadowOf(((ImageButton) again.findViewById(R.id.ibtnFollow))
                .getDrawable()).getCreatedFromResId() == R.drawable.icon_wishlist_active);
        assertEquals("27", text(again, R.id.tvFollowCount));

        // a second tap unfollows, also on the server
        again.findViewById(R.id.ibtnFollow).performClick();
        ServerSupport.await("follower count", () -> text(again, R.id.tvFollowCount).equals("26"));
        // The old response is cleared so that the wait below ends only on the new answer.
        followed[0] = null;
        GuideApiClient.getInstance(again).getFollowedGuides(ErrorDialogHandler.create(again)
                .setSuccessListener((response, cached) -> followed[0] = response));
        ServerSupport.await("followed guides", () -> followed[0] != null);
        // After the unfollow, the server's list is an empty array.
        assertEquals(0, new Gson().fromJson(followed[0], GuideProfile[].class).length);
    }
}
