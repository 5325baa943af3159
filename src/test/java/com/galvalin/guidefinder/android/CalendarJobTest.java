/*
 * Drives the calendar screens under Robolectric against the test server. The tests cover a guide's
 * own profile, a traveller's view of a guide's month with range picking, opening at a given start
 * date, load errors, and a guide editing availability. Day cells are found by scrolling to a date
 * and walking the calendar's view tree for the TextView tagged with that Date, and a day's state
 * is read from the cell's background colour and compared with the four constants. Months load
 * asynchronously, so each test waits for a known day's colour before clicking. The expectations
 * rest on the seeded week pattern and the accepted booking 21 days ahead named in the comments.
 */
package com.galvalin.guidefinder.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvalin.guidefinder.android.screens.booking.BookingActivity;
import com.galvalin.guidefinder.android.screens.booking.BookingOverviewActivity;
import com.galvalin.guidefinder.android.screens.calendar.GuideCalendarActivity;
import com.galvalin.guidefinder.android.screens.calendar.ManageGuideCalendarActivity;
import com.galvalin.guidefinder.android.screens.guideprofile.GuideProfileActivity;
import com.galvalin.guidefinder.android.screens.start.StartActivity;
import com.squareup.timessquare.CalendarPickerView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.ViewerRole;

/** Jobs 12 (own profile), 14 (a guide's calendar, picking dates) and 19 (a guide manages the calendar). */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobTest {

    // the stand-in calendar's day colours
    private static final int ACTIVE = 0xFF8BC34A;
    private static final int INACTIVE = 0xFFE57373;
    private static final int BOOKED = 0xFFBDBDBD;
    /**
     * The colour of a day picked as part of a range; it is checked on the range end after the
     * second tap.
     */
    private static final int SELECTED = 0xFF3F7FBF;

    /**
     * Set only by logIn; the start-date test never logs in and leaves it null.
     */
    private StartActivity start;

    @Before
    public void setUp() throws Exception {
        // Only the server is started here; the start screen is built in logIn, so the start-date
        // test opens its screen with no login at all.
        ServerSupport.start();
    }

    /** Opens the start screen and logs in on the dialog it shows. */
    private void logIn(String email, String password) throws Exception {
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ServerSupport.logIn(start, email, password);
    }

    /**
     * Takes the intent the from screen started, asserts it targets the expected class, and builds
     * that activity through resume. getNextStartedActivity consumes the intent, so a second call
     * reads the next one.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("a started screen", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The day cell of the stand-in calendar for a day, scrolled into view as a user would. */
    private static TextView cell(CalendarPickerView calendar, LocalDate day) throws Exception {
        // Scrolling first makes the calendar create that month's cells; find is then polled until
        // the tagged cell exists.
        calendar.scrollToDate(day.toDate());
        final TextView[] found = new TextView[1];
        ServerSupport.await("the cell of " + day, () -> (found[0] = find(calendar, day.toDate())) != null);
        return found[0];
    }

    /**
     * Depth-first search for the TextView whose tag equals the given Date. Date.equals compares
     * instants, so a cell matches only if its tag is the same instant as LocalDate.toDate,
     * midnight in the default zone.
     */
    private static TextView find(View view, Date day) {
        if (view instanceof TextView && day.equals(view.getTag())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), day);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int colour(CalendarPickerView calendar, LocalDate day) throws Exception {
        // Idling the main looper applies pending UI updates from a loaded month before the colour
        // is read; the cast requires each cell's background to be a ColorDrawable.
        shadowOf(Looper.getMainLooper()).idle();
        return ((ColorDrawable) cell(calendar, day).getBackground()).getColor();
    }

    /** Waits until the server's state of the day marks its cell. */
    private static void awaitColour(CalendarPickerView calendar, LocalDate day, int colour) throws Exception {
        ServerSupport.await("colour of " + day, () -> colour(calendar, day) == colour);
    }

    /** Waits until the server's month of a Thursday marks its Wednesday (not available) or Friday (available). */
    private static void awaitMonth(CalendarPickerView calendar, LocalDate thursday) throws Exception {
        // Either check shows the month has arrived: by the pattern the Wednesday is not available
        // and the Friday is available, while the Thursday itself is unknown and cannot serve as
        // the signal.
        ServerSupport.await("the month of " + thursday, () -> colour(calendar, thursday.minusDays(1)) == INACTIVE
                || colour(calendar, thursday.plusDays(1)) == ACTIVE);
    }

    /** The second line of a date button. */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id).findViewById(R.id.tvText2)).getText().toString();
    }

    /** The next day at or after from with the weekday (1 = Monday). */
    private static LocalDate next(LocalDate from, int dayOfWeek) {
        // Adds the distance to the weekday modulo 7. For example, from a Tuesday (2) to Friday
        // (5): (5 - 2 + 7) % 7 = 3; from a Saturday (6): (5 - 6 + 7) % 7 = 6; on the weekday
        // itself the distance is 0.
        return from.plusDays((dayOfWeek - from.getDayOfWeek() + 7) % 7);
    }

    @Test
    public void guideOpensOwnProfileFromTheDrawer() throws Exception {
        logIn("anna@example.com", "anna-pass");
        // performClick returns true only when a click listener handled the tap.
        assertTrue(start.findViewById(R.id.itemMyProfile).performClick());
        final GuideProfileActivity profile = next(start, GuideProfileActivity.class);
        ServerSupport.await("own profile", () -> ((TextView) profile.findViewById(R.id.tvAbout)).getText().length() > 0);
        assertEquals("Anna Berger", ((TextView) profile.findViewById(R.id.tvName)).getText().toString());
        assertEquals("Innsbruck", ((TextView) profile.findViewById(R.id.tvPlace)).getText().toString());
    }

    @Test
    public void guideCalendarMarksTheMonthAndHandsARangeToTheBooking() throws Exception {
        logIn("lena@example.com", "lena-pass");
        final ViewGroup guides = (ViewGroup) start.findViewById(R.id.rvGuidesContainer);
        // The first promoted guide's icon opens its profile; the assertions below expect that
        // guide to be anna-berger.
        ServerSupport.await("promoted guides", () -> guides.getChildCount() > 0);
        guides.getChildAt(0).findViewById(R.id.nivIcon).performClick();
        GuideProfileActivity profile = next(start, GuideProfileActivity.class);
        profile.findViewById(R.id.gpBtnCalendar).performClick();
        GuideCalendarActivity screen = next(profile, GuideCalendarActivity.class);
        CalendarPickerView calendar = (CalendarPickerView) screen.findViewById(R.id.calendar);

        // anna-berger's week: AANUAAA (Mon..Sun); an accepted booking on +21
        LocalDate today = new LocalDate();
        // Starting from tomorrow means today is never chosen, even when it is a Friday.
        LocalDate friday = next(today.plusDays(1), 5);
        LocalDate booked = today.plusDays(21);
        // the weekend in one month, and neither it nor the Wednesday after it booked
        while (friday.getMonthOfYear() != friday.plusDays(2).getMonthOfYear() || !booked.isBefore(friday) && !booked.isAfter(friday.plusDays(5))) {
            // Moves on a week while the weekend crosses a month end or the booked day falls
            // between this Friday and the following Wednesday. For example, a Friday on the 30th
            // of a 31-day month has its Sunday on the 1st, so the next Friday is tried.
            friday = friday.plusDays(7);
        }
        LocalDate wednesday = friday.plusDays(5);
        // Both colours are awaited before any tap, so the month has loaded when the cells are
        // clicked.
        awaitColour(calendar, wednesday, INACTIVE);
        awaitColour(calendar, friday, ACTIVE);

        // the day a year ahead, the first after the bookable year, is rejected
        cell(calendar, today.plusYears(1)).performClick();
        assertEquals(screen.getString(R.string.calendar_invalid_date_selected), ShadowToast.getTextOfLatestToast());
        // a not available day is refused; it stays the first tap, so the earlier Friday starts anew
        cell(calendar, wednesday).performClick();
        assertEquals(screen.getString(R.string.calendar_unavailable_date_selected), ShadowToast.getTextOfLatestToast());

        // Friday to Sunday
        cell(calendar, friday).performClick();
        // The second tap ends the range on Sunday.
        cell(calendar, friday.plusDays(2)).performClick();
        assertEquals(SELECTED, colour(calendar, friday.plusDays(2)));
        // The date buttons show MEDIUM dates in the default locale, so the expected text is
        // formatted the same way.
        DateFormat format = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, Locale.getDefault());
        assertEquals(format.format(friday.toDate()), text(screen, R.id.btnDateStart));
        assertEquals(format.format(friday.plusDays(2).toDate()), text(screen, R.id.btnDateEnd));

        screen.findViewById(R.id.btnSend).performClick();
        // Send hands the range to the booking screen and finishes the calendar.
        Intent booking = shadowOf(screen).getNextStartedActivity();
        assertEquals(BookingActivity.class.getName(), booking.getComponent().getClassName());
        assertEquals("anna-berger", booking.getStringExtra("extra_guide_id"));
        // The extras are serialized date objects, so each is wrapped in a LocalDate to compare
        // days only.
        assertEquals(friday, new LocalDate(booking.getSerializableExtra("extra_date_start")));
        assertEquals(friday.plusDays(2), new LocalDate(booking.getSerializableExtra("extra_date_end")));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void guideCalendarOpensAtTheSearchStartDate() throws Exception {
        // 150 days ahead is several months beyond the month the calendar would otherwise show
        // first.
        LocalDate day = new LocalDate().plusDays(150);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideCalendarActivity.class)
                .putExtra("extra_guide_id", "anna-berger").putExtra("extra_start_date", new DateTime(day.toDate()));
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // as on a phone
        GuideCalendarActivity screen = Robolectric.buildActivity(GuideCalendarActivity.class, intent).setup().get();
        // The test does not scroll here, so the cell appears only if the screen scrolled to the
        // start-date extra by itself.
        ServerSupport.await("the start date in view", () -> find(screen.findViewById(R.id.calendar), day.toDate()) != null);
    }

    @Test
    public void availabilityErrorClosedWithBackStillShowsTheNextOne() throws Exception {
        logIn("anna@example.com", "anna-pass");
        start.findViewById(R.id.itemManageCalendar).performClick();
        // Set after the drawer click but before next builds the screen, so login has already
        // succeeded and only the manage screen's loads fail.
        System.setProperty("guidefinder.server", "http://127.0.0.1:1"); // the server is out of reach
        ManageGuideCalendarActivity screen = next(start, ManageGuideCalendarActivity.class);
        ServerSupport.await("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // Back dismisses the first error without choosing a button; the test then checks that
        // later failures are still reported.
        first.onBackPressed();
        // a later month fails as well: its error is shown, with Retry
        ((CalendarPickerView) screen.findViewById(R.id.calendar)).scrollToDate(new LocalDate().plusMonths(6).toDate());
        // A different dialog instance shows that a new error was raised for the later month.
        ServerSupport.await("the next error", () -> ShadowAlertDialog.getLatestAlertDialog() != first);
    }

    @Test
    public void guideMarksThreeDaysAvailableAndSeesThemAgain() throws Exception {
        logIn("anna@example.com", "anna-pass");
        start.findViewById(R.id.itemManageCalendar).performClick();
        ManageGuideCalendarActivity screen = next(start, ManageGuideCalendarActivity.class);
        CalendarPickerView calendar = (CalendarPickerView) screen.findViewById(R.id.calendar);

        // three Thursdays, unknown in anna-berger's week AANUAAA (+21 is booked); mark them available
        LocalDate booked = new LocalDate().plusDays(21);
        List<LocalDate> thursdays = new ArrayList<>();
        // Starts at the first Thursday after today and steps weekly, skipping the booked day,
        // until three days are collected.
        for (LocalDate day = next(new LocalDate().plusDays(1), 4); thursdays.size() < 3; day = day.plusWeeks(1)) {
            if (!day.equals(booked)) {
                thursdays.add(day);
            }
        }
        for (LocalDate day : thursdays) {
            // Waits for each Thursday's month to load, then a tap on the unknown day turns it
            // ACTIVE.
            awaitMonth(calendar, day);
            cell(calendar, day).performClick();
            assertEquals(ACTIVE, colour(calendar, day));
        }
        // saved on a device whose locale writes other digits
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            screen.findViewById(R.id.btnApply).performClick();
        } finally {
            // Restoring the default in finally keeps the changed locale from reaching later code
            // even if the click throws.
            Locale.setDefault(locale);
        }
        // A successful save finishes the screen and shows the success toast.
        ServerSupport.await("saved", screen::isFinishing);
        assertEquals(screen.getString(R.string.manage_guide_update_success), ShadowToast.getTextOfLatestToast());

        // reopened, the calendar shows the saved days; the accepted booking on +21 opens it
        start.findViewById(R.id.itemManageCalendar).performClick();
        // Reopened from the same start screen's drawer, the calendar loads again from the server.
        ManageGuideCalendarActivity again = next(start, ManageGuideCalendarActivity.class);
        CalendarPickerView calendar2 = (CalendarPickerView) again.findViewById(R.id.calendar);
        for (LocalDate day : thursdays) {
            awaitMonth(calendar2, day);
            assertEquals(ACTIVE, colour(calendar2, day));
        }
        // The booked day shows BOOKED, and tapping it opens the overview for bk-2 in Guide mode
        // instead of toggling availability.
        awaitColour(calendar2, booked, BOOKED);
        cell(calendar2, booked).performClick();
        Intent booking = shadowOf(again).getNextStartedActivity();
        assertEquals(BookingOverviewActivity.class.getName(), booking.getComponent().getClassName());
        assertEquals("bk-2", booking.getStringExtra("extra_booking_id"));
        assertEquals(ViewerRole.Guide, booking.getSerializableExtra("extra_view_mode"));
    }
}
