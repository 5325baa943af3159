package com.galvalin.guidefinder.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvalin.guidefinder.android.models.BookingRequest;
import com.galvalin.guidefinder.android.screens.booking.BookingDetailGuideActivity;
import com.galvalin.guidefinder.android.screens.booking.BookingOverviewActivity;
import com.galvalin.guidefinder.android.screens.start.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import unnamed.LoginFragment;
import unnamed.ViewerRole;

/** Job 18: a guide manages booking requests (drawer item, opening one booking), denies or cancels, contacts the requester. */
@RunWith(RobolectricTestRunner.class)
public class GuideBookingJobTest {

    private StartActivity start;
    private GFApplication app;

    @Before
    public void setUp() throws Exception {
        ServerSupport.start();
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        app = (GFApplication) start.getApplication();
    }

    private void logIn(String email, String password) throws Exception {
        start.getSupportFragmentManager().executePendingTransactions();
        LoginFragment fragment = (LoginFragment) start.getSupportFragmentManager().findFragmentByTag(LoginFragment.TAG);
        assertNotNull("the login dialog", fragment);
        ((EditText) fragment.getDialog().findViewById(R.id.etUsername)).setText(email);
        EditText passwordText = (EditText) fragment.getDialog().findViewById(R.id.etPassword);
        passwordText.setText(password);
        passwordText.onEditorAction(EditorInfo.IME_ACTION_GO);
        ServerSupport.await("the session of " + email, () -> app.isLoggedIn());
    }

    private static Intent awaitStarted(final Activity from, final Class<?> screen) throws Exception {
        final Intent[] started = new Intent[1];
        ServerSupport.await(screen.getSimpleName(), () -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }

    private static BookingOverviewActivity openOverview(Intent intent) throws Exception {
        final BookingOverviewActivity overview = Robolectric.buildActivity(BookingOverviewActivity.class, intent).setup().get();
        ServerSupport.await("the bookings", () -> overview.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE
                && ((ListView) overview.findViewById(R.id.list)).getAdapter().getCount() > 0);
        return overview;
    }

    /** The group a booking is listed in: the title of the separator above it. */
    private static String groupOf(ListView list, String bookingId) {
        String group = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            BookingRequest b = (BookingRequest) list.getAdapter().getItem(i);
            View row = list.getAdapter().getView(i, null, list);
            TextView separator = (TextView) row.findViewById(R.id.tvSeparator);
            if (separator != null) group = separator.getText().toString();
            else if (bookingId.equals(b.getId())) return group;
        }
        return null;
    }

    private void logOutAndIn(String email, String password) throws Exception {
        start.findViewById(R.id.itemLogout).performClick();
        start.findViewById(R.id.itemLogin).performClick();
        logIn(email, password);
    }

    private String groupInMyBookings(String bookingId) throws Exception {
        start.findViewById(R.id.itemMyBookings).performClick();
        Intent intent = awaitStarted(start, BookingOverviewActivity.class);
        assertEquals(ViewerRole.User, intent.getSerializableExtra("extra_view_mode"));
        BookingOverviewActivity mine = openOverview(intent);
        return groupOf((ListView) mine.findViewById(R.id.list), bookingId);
    }

    /** anna opens Manage bookings from the drawer, contacts lena about bk-1 and denies it; lena's list shows it closed. */
    @Test
    public void guideContactsTheRequesterAndDeniesFromManageBookings() throws Exception {
        logIn("anna@example.com", "anna-pass");
        awaitStarted(start, BookingOverviewActivity.class); // the prompt for her open requests
        assertEquals(View.VISIBLE, start.findViewById(R.id.itemBookingOverview).getVisibility());
        start.findViewById(R.id.itemBookingOverview).performClick();
        Intent intent = awaitStarted(start, BookingOverviewActivity.class);
        assertEquals(ViewerRole.Guide, intent.getSerializableExtra("extra_view_mode"));
        BookingOverviewActivity overview = openOverview(intent);
        final ListView list = (ListView) overview.findViewById(R.id.list);
        assertEquals("Open", groupOf(list, "bk-1"));
        assertEquals("Accepted", groupOf(list, "bk-2"));

        int pos = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("bk-1".equals(((BookingRequest) list.getAdapter().getItem(i)).getId())) pos = i;
        }
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        Intent detailIntent = awaitStarted(overview, BookingDetailGuideActivity.class);
        BookingDetailGuideActivity detail = Robolectric.buildActivity(BookingDetailGuideActivity.class, detailIntent).setup().get();
        assertEquals("lena@example.com", ((TextView) detail.findViewById(R.id.tvEmail)).getText().toString());
        assertEquals("+43 660 1111111", ((TextView) detail.findViewById(R.id.tvPhone)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.btnCancel).getVisibility());

        detail.findViewById(R.id.btnReply).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.replyContainer).getVisibility());
        detail.findViewById(R.id.tvContactEmail).performClick();
        Intent mail = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:lena@example.com", mail.getDataString());
        detail.findViewById(R.id.tvContactPhone).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+43 660 1111111", dial.getDataString());

        detail.findViewById(R.id.btnDeny).performClick();
        ServerSupport.await("the denial", detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        shadowOf(overview).receiveResult(detailIntent, Activity.RESULT_OK, null);
        ServerSupport.await("the guide's reloaded list", () -> "Closed".equals(groupOf(list, "bk-1")));

        logOutAndIn("lena@example.com", "lena-pass");
        assertEquals("Closed", groupInMyBookings("bk-1"));
    }

    /** A push about bk-2 opens anna's accepted booking by its id; she cancels it; max's list shows it closed. */
    @Test
    public void guideCancelsAnAcceptedBookingOpenedById() throws Exception {
        logIn("anna@example.com", "anna-pass");
        awaitStarted(start, BookingOverviewActivity.class); // the prompt for her open requests
        start.openBooking("bk-2");
        Intent intent = awaitStarted(start, BookingOverviewActivity.class);
        assertEquals("bk-2", intent.getStringExtra("extra_booking_id"));
        assertEquals(ViewerRole.Guide, intent.getSerializableExtra("extra_view_mode"));
        BookingOverviewActivity overview = openOverview(intent);
        Intent detailIntent = awaitStarted(overview, BookingDetailGuideActivity.class);
        BookingDetailGuideActivity detail = Robolectric.buildActivity(BookingDetailGuideActivity.class, detailIntent).setup().get();
        assertEquals("bk-2", ((TextView) detail.findViewById(R.id.tvId)).getText().toString());
        assertEquals("max@example.com", ((TextView) detail.findViewById(R.id.tvEmail)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.btnAccept).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.btnDeny).getVisibility());

        detail.findViewById(R.id.btnCancel).performClick();
        ServerSupport.await("the cancellation", detail::isFinishing);
        final ListView list = (ListView) overview.findViewById(R.id.list);
        shadowOf(overview).receiveResult(detailIntent, Activity.RESULT_OK, null);
        ServerSupport.await("the guide's reloaded list", () -> "Closed".equals(groupOf(list, "bk-2")));

        logOutAndIn("max@example.com", "max-pass");
        assertEquals("Closed", groupInMyBookings("bk-2"));
    }
}
