/*
 * Exercises the booking flows under Robolectric against the server ServerSupport starts before
 * each test. The flows covered are a traveller sending requests from a guide's calendar or
 * profile, cancelling one from My bookings, and a guide accepting, denying or cancelling one. Each
 * test logs in on the StartActivity built in setUp. It drives screens by building each started
 * activity from the intent the previous one fired, then checks the outcome through the API clients
 * or through the grouped overview list. The helpers rows, position and groupOf read the overview's
 * adapter directly and build a fresh view per row, so they see what the list would render. When a
 * detail screen finishes, its result is handed to the overview with receiveResult, and the test
 * then waits for the reloaded list.
 */
package com.galvalin.guidefinder.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvalin.guidefinder.android.models.BookingRequest;
import com.galvalin.guidefinder.android.models.BookingRequestResponse;
import com.galvalin.guidefinder.android.models.Event;
import com.galvalin.guidefinder.android.models.EventBookingItem;
import com.galvalin.guidefinder.android.screens.booking.BookingActivity;
import com.galvalin.guidefinder.android.screens.booking.BookingDetailGuideActivity;
import com.galvalin.guidefinder.android.screens.booking.BookingDetailUserActivity;
import com.galvalin.guidefinder.android.screens.booking.BookingOverviewActivity;
import com.galvalin.guidefinder.android.screens.calendar.GuideCalendarActivity;
import com.galvalin.guidefinder.android.screens.guideprofile.GuideProfileActivity;
import com.galvalin.guidefinder.android.screens.start.StartActivity;
import com.galvalin.guidefinder.android.views.AvailabilityButton;
import com.google.gson.Gson;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import unnamed.DateConverter;
import unnamed.ErrorDialogHandler;
import unnamed.EventApi;
import unnamed.GuideApiClient;
import unnamed.RequestStatus;
import unnamed.StartScreenManager;
import unnamed.ViewerRole;

/** Jobs 15 to 18: send a booking request (also for an event), my bookings with cancelling, and a guide answering a request. */
@RunWith(RobolectricTestRunner.class)
public class BookingJobTest {

    /**
     * Replaced in the accept test when the guide logs in on a freshly built start screen;
     * logOutAndIn and groupInMyBookings act on whichever instance it holds at that moment.
     */
    private StartActivity start;
    private GFApplication app;

    @Before
    public void setUp() throws Exception {
        // Called before the start screen is built, so the screen's first requests have a server to
        // reach.
        ServerSupport.start();
        // setup() runs create, start and resume, so the start screen has already begun loading by
        // the time a test logs in.
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        app = (GFApplication) start.getApplication();
    }

    /**
     * Builds the overview from an intent a previous screen started, then waits until the progress
     * bar is hidden and the adapter holds at least one row; a list that loads empty keeps this
     * wait going, so call it only where bookings are expected.
     */
    private static BookingOverviewActivity openOverview(Intent intent) throws Exception {
        final BookingOverviewActivity overview = Robolectric.buildActivity(BookingOverviewActivity.class, intent).setup().get();
        ServerSupport.await("the bookings", () -> overview.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE
                && ((ListView) overview.findViewById(R.id.list)).getAdapter().getCount() > 0);
        return overview;
    }

    // what the list shows: "[separator]" or "name | period", row by row
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // convertView is null, so each row is inflated fresh and reflects the adapter's
            // current data rather than a recycled view.
            View row = list.getAdapter().getView(i, null, list);
            TextView separator = (TextView) row.findViewById(R.id.tvSeparator);
            // A row counts as a separator exactly when its layout has tvSeparator; any other row
            // must have both tvItemName and tvItemPeriod, or the text lookup throws a
            // NullPointerException.
            rows.add(separator != null ? "[" + separator.getText() + "]" : ((TextView) row.findViewById(R.id.tvItemName)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.tvItemPeriod)).getText());
        }
        return rows;
    }

    /**
     * Returns the adapter index of a booking id, or fails the test with the id in the message
     * instead of returning -1. Every item, separators included, is cast to BookingRequest and
     * asked for its id, so this relies on the adapter returning a non-null BookingRequest for each
     * row.
     */
    private static int position(ListView list, String bookingId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (bookingId.equals(((BookingRequest) list.getAdapter().getItem(i)).getId())) return i;
        }
        throw new AssertionError("booking " + bookingId + " not in the list");
    }

    /**
     * Clicks the booking's row as a user would, passing the index as both position and row id, and
     * returns the intent for the detail screen the overview started; the caller still has to build
     * that screen.
     */
    private static Intent clickBooking(BookingOverviewActivity overview, String bookingId, Class<?> detail) throws Exception {
        ListView list = (ListView) overview.findViewById(R.id.list);
        int pos = position(list, bookingId);
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        return ServerSupport.awaitStarted(overview, detail);
    }

    /** Job 15/16, flow 10: lena invites a guide to her event from the guide's calendar; both the request and the event booking are sent. */
    @Test
    public void inviteAGuideToMyEventFromTheCalendar() throws Exception {
        ServerSupport.logIn(start, "lena@example.com", "lena-pass");
        // One-element arrays let the asynchronous success lambdas hand a value to the test thread,
        // and await polls until it is set.
        final Event[] event = new Event[1];
        EventApi.getInstance(start).getEvent("ev-skitour-beginners", true, ErrorDialogHandler.create(start)
                .setSuccessListener((response, cached) -> event[0] = new Gson().fromJson(response, Event.class)));
        ServerSupport.await("lena's event", () -> event[0] != null);
        // a guide free on the event's day (+3): anna's week is AANUAAA, thomas' AAAAANN
        String guideId = "AANUAAA".charAt(new DateTime().plusDays(3).getDayOfWeek() - 1) == 'A' ? "anna-berger" : "thomas-steiner";

        // guideId, set above, picks the guide whose week string has 'A' on the event's day. Joda's
        // getDayOfWeek runs from 1 (Monday) to 7, so charAt(day - 1) indexes the week. For
        // example, a Wednesday gives index 2, which is 'N' for the first guide, so the second
        // guide, whose Wednesday is 'A', is used. The event extra travels with the guide id into
        // the calendar and from there into the booking form.
        Intent calendarIntent = new Intent(start, GuideCalendarActivity.class).putExtra("extra_guide_id", guideId).putExtra("extra_event", event[0]);
        final GuideCalendarActivity calendar = Robolectric.buildActivity(GuideCalendarActivity.class, calendarIntent).setup().get();
        // After the month has loaded, idling the main looper runs any work the screen posted, so
        // Send acts on a settled screen.
        ServerSupport.await("the guide's month", () -> calendar.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        calendar.findViewById(R.id.btnSend).performClick();
        // Robolectric records the started intent but does not launch the activity, so the next
        // line builds it from that intent.
        Intent bookingIntent = ServerSupport.awaitStarted(calendar, BookingActivity.class);

        final BookingActivity booking = Robolectric.buildActivity(BookingActivity.class, bookingIntent).setup().get();
        // The form is prefilled from the event: its place, and a period of one day.
        assertEquals("Innsbruck", ((EditText) booking.findViewById(R.id.etPlace)).getText().toString());
        assertEquals(booking.getString(R.string.booking_label_days, 1), ((TextView) booking.findViewById(R.id.tvPeriod)).getText().toString());
        ((EditText) booking.findViewById(R.id.etMessage)).setText("Could you guide our beginners?");
        booking.findViewById(R.id.btnSend).performClick();
        // A successful send finishes the booking screen, so isFinishing marks the end of the
        // request.
        ServerSupport.await("the request to be sent", booking::isFinishing);
        assertEquals(booking.getString(R.string.booking_message_success), ShadowToast.getTextOfLatestToast());

        // the server now holds a request to the guide that belongs to the event, and the event lists the guide
        final String[] mine = new String[1];
        // Reads back the user's bookings and the event through the API clients, apart from any
        // screen, so the check covers what the server stored.
        GuideApiClient.getInstance(start).getMyBookings(true, ErrorDialogHandler.create(start).setSuccessListener((r, c) -> mine[0] = r));
        final Event[] again = new Event[1];
        EventApi.getInstance(start).getEvent("ev-skitour-beginners", true, ErrorDialogHandler.create(start)
                .setSuccessListener((response, cached) -> again[0] = new Gson().fromJson(response, Event.class)));
        ServerSupport.await("read back", () -> mine[0] != null && again[0] != null);
        // Scans the open requests for one to this guide that is tied to an event, skipping bk-3;
        // if several match, the last one wins.
        BookingRequest sent = null;
        for (BookingRequest b : new Gson().fromJson(mine[0], BookingRequestResponse.class).getOpen()) {
            if (guideId.equals(b.getRequestedGuide().getId()) && b.getEventView() != null && !"bk-3".equals(b.getId())) sent = b;
        }
        assertNotNull("a request tied to the event", sent);
        assertEquals("ev-skitour-beginners", sent.getEventView().getId());
        assertEquals("Could you guide our beginners?", sent.getMessage());
        // Counts the event's open entries for the guide. The expected 2 for the first guide and 1
        // for the second means the seeded event already holds one open entry for the first guide,
        // so this send adds exactly one either way.
        int invites = 0;
        for (EventBookingItem item : again[0].getBookingsView()) {
            if (guideId.equals(item.getGuideId()) && item.getState() == RequestStatus.OPEN) invites++;
        }
        assertEquals(guideId.equals("anna-berger") ? 2 : 1, invites);
    }

    /** Job 16: the event is deleted before the request is sent; the request is made, adding it to the event fails, Retry makes no second one. */
    @Test
    public void retryAfterTheEventRefusedTheRequestMakesNoSecondOne() throws Exception {
        ServerSupport.logIn(start, "lena@example.com", "lena-pass");
        final Event[] event = new Event[1];
        EventApi.getInstance(start).getEvent("ev-skitour-beginners", true, ErrorDialogHandler.create(start)
                .setSuccessListener((response, cached) -> event[0] = new Gson().fromJson(response, Event.class)));
        // Also waits until StartScreenManager.finished is set, so the start screen's own loading
        // is over before the booking screen is built.
        ServerSupport.await("lena's event and the guides", () -> event[0] != null && StartScreenManager.finished);
        DateTime day = new DateTime().plusDays(3);
        // Builds the booking screen directly with the extras a calendar would pass: the first
        // guide, the traveller's address, and a start and end on the same day three days ahead,
        // plus the event.
        BookingActivity booking = Robolectric.buildActivity(BookingActivity.class, new Intent(start, BookingActivity.class)
                .putExtra("extra_guide_id", "anna-berger").putExtra("extra_from", "lena@example.com")
                .putExtra("extra_date_start", day).putExtra("extra_date_end", day).putExtra("extra_event", event[0])).setup().get();
        final boolean[] deleted = new boolean[1];
        // The event is deleted after the form is built but before Send, so the screen still holds
        // an event the server no longer has.
        EventApi.getInstance(start).deleteEvent(event[0], ErrorDialogHandler.create(start).setSuccessListener((r, c) -> deleted[0] = true));
        ServerSupport.await("the event deleted", () -> deleted[0]);

        ((EditText) booking.findViewById(R.id.etMessage)).setText("For the deleted event");
        booking.findViewById(R.id.btnSend).performClick();
        ServerSupport.await("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        final AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's positive button is the retry.
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waiting for a different dialog instance shows that the retry also ended in an error.
        ServerSupport.await("the retry's error", () -> ShadowAlertDialog.getLatestAlertDialog() != first);

        final String[] mine = new String[1];
        GuideApiClient.getInstance(start).getMyBookings(true, ErrorDialogHandler.create(start).setSuccessListener((r, c) -> mine[0] = r));
        ServerSupport.await("my bookings", () -> mine[0] != null);
        // The new request has no known id, so it is counted by its message text; a count of 1
        // means the retry did not create the request again.
        int made = 0;
        for (BookingRequest b : new Gson().fromJson(mine[0], BookingRequestResponse.class).getOpen()) {
            if ("For the deleted event".equals(b.getMessage())) made++;
        }
        assertEquals(1, made);
    }

    /** Job 17: lena opens My bookings from the drawer, opens a request and cancels it; the list shows it closed. */
    @Test
    public void travellerCancelsARequestFromMyBookings() throws Exception {
        ServerSupport.logIn(start, "lena@example.com", "lena-pass");
        start.findViewById(R.id.itemMyBookings).performClick();
        Intent intent = ServerSupport.awaitStarted(start, BookingOverviewActivity.class);
        // The drawer's My bookings item opens the overview in User mode.
        assertEquals(ViewerRole.User, intent.getSerializableExtra("extra_view_mode"));
        BookingOverviewActivity overview = openOverview(intent);
        ListView list = (ListView) overview.findViewById(R.id.list);
        BookingRequest bk1 = (BookingRequest) list.getAdapter().getItem(position(list, "bk-1"));
        // The period text comes from the booking's own formatting with the overview as context, so
        // the expected row matches whatever the date and locale.
        String row = "Anna Berger | " + bk1.getPeriodFormatted(overview);
        // The Open separator heads the list.
        assertEquals("[Open]", rows(list).get(0));
        assertTrue(rows(list).contains(row));

        Intent detailIntent = clickBooking(overview, "bk-1", BookingDetailUserActivity.class);
        BookingDetailUserActivity detail = Robolectric.buildActivity(BookingDetailUserActivity.class, detailIntent).setup().get();
        assertEquals("OPEN", ((TextView) detail.findViewById(R.id.tvStatus)).getText().toString());
        detail.findViewById(R.id.btnCancel).performClick();
        // The cancel button only asks first; the cancellation is sent when the dialog's positive
        // button is clicked.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(detail.getString(R.string.booking_cancel_question), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServerSupport.await("the cancellation", detail::isFinishing);
        // RESULT_OK is the result the overview is given next to trigger its reload.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        // Activities built separately are not linked, so the detail's result is delivered to the
        // overview by hand.
        shadowOf(overview).receiveResult(detailIntent, Activity.RESULT_OK, null);
        ServerSupport.await("the reloaded list", () -> {
            List<String> now = rows(list);
            // indexOf returns -1 for a missing entry, so the contains check stops a list with no
            // Closed group from passing on the comparison alone; the row must sit below the Closed
            // separator.
            return now.indexOf(row) > now.indexOf("[Closed]") && now.contains("[Closed]");
        });
    }

    /** Jobs 15 and 18, flows 5 and 6: lena requests anna for a weekend; anna logs in, is prompted, accepts; lena sees it accepted. */
    @Test
    public void travellerRequestsGuideAcceptsTravellerSeesIt() throws Exception {
        ServerSupport.logIn(start, "lena@example.com", "lena-pass");
        final GuideProfileActivity profile = Robolectric.buildActivity(GuideProfileActivity.class,
                new Intent(start, GuideProfileActivity.class).putExtra("extra_guide_id", "anna-berger")).setup().get();
        // The weekend button is clicked only once its state is set, that is, after the guide's
        // availability has loaded.
        ServerSupport.await("anna's availability", () ->
                ((AvailabilityButton) profile.findViewById(R.id.btnAvailabilityNextWeekend)).getState() != null);
        profile.findViewById(R.id.btnAvailabilityNextWeekend).performClick();
        Intent bookingIntent = ServerSupport.awaitStarted(profile, BookingActivity.class);
        // The start date the profile passed is kept so the form's From field can be checked
        // against it.
        DateTime from = (DateTime) bookingIntent.getSerializableExtra("extra_date_start");

        final BookingActivity booking = Robolectric.buildActivity(BookingActivity.class, bookingIntent).setup().get();
        assertEquals(DateConverter.formatDotDate(from), ((TextView) booking.findViewById(R.id.tvFrom)).getText().toString());
        // A weekend request spans two days.
        assertEquals(booking.getString(R.string.booking_label_days, 2), ((TextView) booking.findViewById(R.id.tvPeriod)).getText().toString());
        assertEquals("Anna Berger", ((android.support.v7.widget.Toolbar) booking.findViewById(R.id.toolbar)).getTitle().toString());
        // The e-mail field is filled in asynchronously for the logged-in user, so it is polled
        // rather than read once.
        ServerSupport.await("lena's e-mail address", () ->
                "lena@example.com".equals(((EditText) booking.findViewById(R.id.etEmail)).getText().toString()));
        // no activity chosen: refused
        booking.findViewById(R.id.btnSend).performClick();
        // Without an activity chosen, Send shows the incomplete-data dialog and the screen stays
        // open.
        assertEquals(booking.getString(R.string.booking_incomplete_data),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(booking.isFinishing());
        // Activity toggles are nested one level inside the container; the first child of the first
        // group picks an activity.
        ViewGroup toggles = (ViewGroup) booking.findViewById(R.id.activityContainer);
        ((ViewGroup) toggles.getChildAt(0)).getChildAt(0).performClick();
        booking.findViewById(R.id.btnSend).performClick();
        ServerSupport.await("the request to be sent", booking::isFinishing);
        assertEquals(booking.getString(R.string.booking_message_success), ShadowToast.getTextOfLatestToast());

        // anna logs in on a fresh start and is prompted with her open requests
        start.findViewById(R.id.itemLogout).performClick();
        // The old start screen is left behind after logout, and a new one is built for the guide,
        // replacing the field's value for the rest of the test.
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ServerSupport.logIn(start, "anna@example.com", "anna-pass");
        // A guide who has open requests is sent straight to the overview in Guide mode after
        // login.
        Intent prompt = ServerSupport.awaitStarted(start, BookingOverviewActivity.class);
        assertEquals(ViewerRole.Guide, prompt.getSerializableExtra("extra_view_mode"));
        BookingOverviewActivity overview = openOverview(prompt);
        ListView list = (ListView) overview.findViewById(R.id.list);
        String newId = null;
        // The new request is the one whose id is not seeded; the null check skips items without an
        // id, such as separators may be.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            BookingRequest b = (BookingRequest) list.getAdapter().getItem(i);
            // the seeded requests are bk-1..bk-3
            if (b.getId() != null && !b.getId().matches("bk-[123]")) newId = b.getId();
        }
        assertNotNull("lena's new request", newId);
        BookingRequest sent = (BookingRequest) list.getAdapter().getItem(position(list, newId));
        final String row = "Lena Fischer | " + sent.getPeriodFormatted(overview);
        // Coming before the Accepted separator means the request still sits in an earlier group.
        assertTrue(rows(list).indexOf(row) < rows(list).indexOf("[Accepted]"));

        Intent detailIntent = clickBooking(overview, newId, BookingDetailGuideActivity.class);
        BookingDetailGuideActivity detail = Robolectric.buildActivity(BookingDetailGuideActivity.class, detailIntent).setup().get();
        assertEquals("lena@example.com", ((TextView) detail.findViewById(R.id.tvEmail)).getText().toString());
        detail.findViewById(R.id.btnAccept).performClick();
        ServerSupport.await("the acceptance", detail::isFinishing);
        shadowOf(overview).receiveResult(detailIntent, Activity.RESULT_OK, null);
        // After the accept and the reload, the row has moved below the Accepted separator.
        ServerSupport.await("the guide's reloaded list", () -> rows(list).indexOf(row) > rows(list).indexOf("[Accepted]"));

        // lena logs in again and finds it accepted in My bookings
        start.findViewById(R.id.itemLogout).performClick();
        // After logout, the login item reopens the login dialog that ServerSupport.logIn then
        // fills, this time on the same start screen.
        start.findViewById(R.id.itemLogin).performClick();
        ServerSupport.logIn(start, "lena@example.com", "lena-pass");
        start.findViewById(R.id.itemMyBookings).performClick();
        BookingOverviewActivity mine = openOverview(ServerSupport.awaitStarted(start, BookingOverviewActivity.class));
        final ListView myList = (ListView) mine.findViewById(R.id.list);
        final String myRow = "Anna Berger | " + sent.getPeriodFormatted(mine);
        List<String> myRows = rows(myList);
        // The whole row list is the failure message, so a mismatch shows every row; the Accepted
        // group must exist and the row must sit below it.
        assertTrue(myRows.toString(), myRows.indexOf(myRow) > myRows.indexOf("[Accepted]") && myRows.indexOf("[Accepted]") >= 0);
        // The row must not have slid into the Closed group: either there is no Closed group or the
        // row comes before it.
        assertTrue(myRows.indexOf("[Closed]") < 0 || myRows.indexOf(myRow) < myRows.indexOf("[Closed]"));
    }

    /** The group a booking is listed in: the title of the separator above it. */
    private static String groupOf(ListView list, String bookingId) {
        // Walks the rows in order, remembering the latest separator title, and returns it at the
        // first booking row with the id. It returns null when the id is absent or sits above every
        // separator. Like position, it casts every item to BookingRequest.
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

    /**
     * Logs out and back in on the current start screen, for tests that switch users without
     * rebuilding it.
     */
    private void logOutAndIn(String email, String password) throws Exception {
        start.findViewById(R.id.itemLogout).performClick();
        start.findViewById(R.id.itemLogin).performClick();
        ServerSupport.logIn(start, email, password);
    }

    /**
     * Opens My bookings from the drawer, asserts User mode, waits for the list and reports which
     * group the booking falls under.
     */
    private String groupInMyBookings(String bookingId) throws Exception {
        start.findViewById(R.id.itemMyBookings).performClick();
        Intent intent = ServerSupport.awaitStarted(start, BookingOverviewActivity.class);
        assertEquals(ViewerRole.User, intent.getSerializableExtra("extra_view_mode"));
        BookingOverviewActivity mine = openOverview(intent);
        return groupOf((ListView) mine.findViewById(R.id.list), bookingId);
    }

    /** anna opens Manage bookings from the drawer, contacts lena about bk-1 and denies it; lena's list shows it closed. */
    @Test
    public void guideContactsTheRequesterAndDeniesFromManageBookings() throws Exception {
        ServerSupport.logIn(start, "anna@example.com", "anna-pass");
        // A guide with open requests is taken to the overview by the login itself; that intent is
        // consumed here, so the next awaitStarted reads the one the drawer starts.
        ServerSupport.awaitStarted(start, BookingOverviewActivity.class); // the prompt for her open requests
        assertEquals(View.VISIBLE, start.findViewById(R.id.itemBookingOverview).getVisibility());
        start.findViewById(R.id.itemBookingOverview).performClick();
        Intent intent = ServerSupport.awaitStarted(start, BookingOverviewActivity.class);
        assertEquals(ViewerRole.Guide, intent.getSerializableExtra("extra_view_mode"));
        BookingOverviewActivity overview = openOverview(intent);
        final ListView list = (ListView) overview.findViewById(R.id.list);
        assertEquals("Open", groupOf(list, "bk-1"));
        assertEquals("Accepted", groupOf(list, "bk-2"));

        // Works like position, but keeps the last match and leaves -1 when the id is absent.
        int pos = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("bk-1".equals(((BookingRequest) list.getAdapter().getItem(i)).getId())) pos = i;
        }
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        Intent detailIntent = ServerSupport.awaitStarted(overview, BookingDetailGuideActivity.class);
        BookingDetailGuideActivity detail = Robolectric.buildActivity(BookingDetailGuideActivity.class, detailIntent).setup().get();
        assertEquals("lena@example.com", ((TextView) detail.findViewById(R.id.tvEmail)).getText().toString());
        assertEquals("+43 660 1111111", ((TextView) detail.findViewById(R.id.tvPhone)).getText().toString());
        // The guide's detail for an open request offers no cancel button.
        assertEquals(View.GONE, detail.findViewById(R.id.btnCancel).getVisibility());

        detail.findViewById(R.id.btnReply).performClick();
        // Reply reveals the container holding the requester's contact links.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.replyContainer).getVisibility());
        detail.findViewById(R.id.tvContactEmail).performClick();
        Intent mail = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Tapping the address starts a SENDTO intent with a mailto URI for the requester.
        assertEquals("mailto:lena@example.com", mail.getDataString());
        detail.findViewById(R.id.tvContactPhone).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The phone number is passed into the tel URI exactly as shown, spaces included.
        assertEquals("tel:+43 660 1111111", dial.getDataString());

        detail.findViewById(R.id.btnDeny).performClick();
        // Deny finishes the detail with RESULT_OK, the same reload path as cancelling.
        ServerSupport.await("the denial", detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        shadowOf(overview).receiveResult(detailIntent, Activity.RESULT_OK, null);
        ServerSupport.await("the guide's reloaded list", () -> "Closed".equals(groupOf(list, "bk-1")));

        // Switching to the traveller checks that the denial is also shown as closed from their
        // side.
        logOutAndIn("lena@example.com", "lena-pass");
        assertEquals("Closed", groupInMyBookings("bk-1"));
    }

    /** A push about bk-2 opens anna's accepted booking by its id; she cancels it. */
    @Test
    public void guideCancelsAnAcceptedBookingOpenedById() throws Exception {
        ServerSupport.logIn(start, "anna@example.com", "anna-pass");
        ServerSupport.awaitStarted(start, BookingOverviewActivity.class); // the prompt for her open requests
        // openBooking takes only an id and starts the overview with it as extra_booking_id in
        // Guide mode.
        start.openBooking("bk-2");
        Intent intent = ServerSupport.awaitStarted(start, BookingOverviewActivity.class);
        assertEquals("bk-2", intent.getStringExtra("extra_booking_id"));
        assertEquals(ViewerRole.Guide, intent.getSerializableExtra("extra_view_mode"));
        BookingOverviewActivity overview = openOverview(intent);
        // Given a booking id, the overview starts that booking's detail screen by itself once it
        // has loaded.
        Intent detailIntent = ServerSupport.awaitStarted(overview, BookingDetailGuideActivity.class);
        BookingDetailGuideActivity detail = Robolectric.buildActivity(BookingDetailGuideActivity.class, detailIntent).setup().get();
        assertEquals("bk-2", ((TextView) detail.findViewById(R.id.tvId)).getText().toString());
        assertEquals("max@example.com", ((TextView) detail.findViewById(R.id.tvEmail)).getText().toString());
        // For an accepted booking, accept and deny are hidden, leaving cancel.
        assertEquals(View.GONE, detail.findViewById(R.id.btnAccept).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.btnDeny).getVisibility());

        detail.findViewById(R.id.btnCancel).performClick();
        // The guide's cancel finishes the screen with no confirmation dialog, unlike the
        // traveller's.
        ServerSupport.await("the cancellation", detail::isFinishing);
        final ListView list = (ListView) overview.findViewById(R.id.list);
        shadowOf(overview).receiveResult(detailIntent, Activity.RESULT_OK, null);
        // The result is delivered by hand, and the reload shows bk-2 in the Closed group.
        ServerSupport.await("the guide's reloaded list", () -> "Closed".equals(groupOf(list, "bk-2")));
    }
}
