/*
 * Robolectric tests that drive the event screens from end to end: creating an event from the start
 * screen, viewing one from a guide profile, applying and being accepted, editing with removal of a
 * participant, deleting, listing My events and searching by hashtag. Each test builds activities
 * with Robolectric and clicks their views. When a screen starts another for a result, the test
 * takes the started intent from the shadow activity, builds the next activity from it, and later
 * hands that activity's result back with receiveResult. Asynchronous work is waited for with
 * ServerSupport.await, given a label and a condition. Results are checked on screen and by reading
 * the event back through EventApi in readEvent.
 */
package com.galvalin.guidefinder.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvalin.guidefinder.android.models.Event;
import com.galvalin.guidefinder.android.models.UserView;
import com.galvalin.guidefinder.android.screens.event.EventActivity;
import com.galvalin.guidefinder.android.screens.event.EventEditActivity;
import com.galvalin.guidefinder.android.screens.event.EventUserStateChangeWithMessageActivity;
import com.galvalin.guidefinder.android.screens.event.MyEventsActivity;
import com.galvalin.guidefinder.android.screens.guideprofile.GuideProfileActivity;
import com.galvalin.guidefinder.android.screens.hashtag.HashTagActivity;
import com.galvalin.guidefinder.android.screens.placeautocomplete.PlaceAutocompleteActivity;
import com.galvalin.guidefinder.android.screens.start.StartActivity;
import com.galvalin.guidefinder.android.screens.users.UserProfileActivity;
import com.galvalin.guidefinder.android.views.EventGallery;
import com.galvalin.guidefinder.android.views.FromToDateTextViewButton;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.ErrorDialogHandler;
import unnamed.EventApi;
import unnamed.EventListAdapter;
import unnamed.ImageLoader;
import unnamed.LoginFragment;

/** Jobs 20 to 25: create, view, take part in, edit and delete events; My events; hashtags. */
@RunWith(RobolectricTestRunner.class)
public class EventJobTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test. The tests then log in with fixed accounts and open events by
        // fixed ids, and expect the server side to answer for them.
        ServerSupport.start();
    }

    /**
     * Clicking the date text must show a DatePickerDialog. The helper sets the date, confirms it,
     * and idles the main looper so the form has taken the date before the caller checks it.
     */
    private static void pickDate(View dateText, DateTime date) {
        dateText.performClick();
        // The cast assumes the click made a DatePickerDialog the latest dialog; any other dialog
        // here throws ClassCastException.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Joda months run from 1 and DatePickerDialog months from 0, hence the minus one: March is
        // 3 in Joda and becomes 2 here.
        dialog.updateDate(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Without idling, the date-set callback posted by the dialog may not have run yet, and the
        // form would still hold the old date.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fetches the event through the app's own EventApi rather than a raw HTTP call, waits until
     * the success listener has stored the JSON, then parses it with Gson. If the request never
     * succeeds, json[0] stays null and the await condition never holds.
     */
    private static Event readEvent(Activity activity, String id) throws Exception {
        // A one-element array lets the lambda store the response, because a captured local has to
        // be effectively final.
        final String[] json = new String[1];
        EventApi.getInstance(activity).getEvent(id, true, ErrorDialogHandler.create(activity)
                .setSuccessListener((response, cached) -> json[0] = response));
        ServerSupport.await("the event from the server", () -> json[0] != null);
        // The parse uses a new Gson with default settings, so the JSON field names must match the
        // Event fields.
        return new Gson().fromJson(json[0], Event.class);
    }

    /**
     * Encodes a blank 40 by 30 RGB image as PNG bytes with ImageIO. This gives the image picker
     * decodable content without a file on disk.
     */
    private static byte[] png() throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** An intent as the system hands it over: its extras written to a parcel and read back. */
    private static Intent parcelled(Intent intent) {
        // Writing the intent into a Parcel and reading it back makes every Parcelable extra, such
        // as a UserView, go through real marshalling. A model that does not parcel correctly then
        // fails here instead of being passed on as the same object.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds to the start, since reading would otherwise begin where writing ended and find
        // no data.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // The copy is built from the parcel's data, so the parcel can go back to the pool once
        // createFromParcel has returned.
        parcel.recycle();
        // Extras are unmarshalled later, so the class loader is set for the app's Parcelable
        // classes to be found when an extra is first read.
        copy.setExtrasClassLoader(EventJobTest.class.getClassLoader());
        return copy;
    }

    private static EventActivity openEvent(Intent intent) throws Exception {
        // Window focus is given after setup so that views which react to focus behave as on a
        // device.
        final EventActivity event = Robolectric.buildActivity(EventActivity.class, intent).setup().windowFocusChanged(true).get();
        // The event counts as loaded once the name field is non-empty and the progress bar is
        // GONE. Checking both avoids reading the screen while it still shows earlier content
        // during a reload.
        ServerSupport.await("the event", () -> !text(event, R.id.etEventName).isEmpty() && event.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return event;
    }

    private static String text(Activity activity, int id) {
        // A missing id gives a NullPointerException and a view that is not a TextView gives a
        // ClassCastException, either of which fails the test.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Linear search by user id over the event's users. It returns null when the user is not
     * listed, and the edit test relies on that to prove a removal.
     */
    private static UserView userIn(Event event, String id) {
        for (UserView user : event.getUsersView()) {
            if (user.getId().equals(id)) {
                return user;
            }
        }
        return null;
    }

    /** Job 22: the start screen's big button, the form with one image, saved; the start screen then opens My events. */
    @Test
    public void createTourWithAnImageThenMyEventsShowsIt() throws Exception {
        // The start screen is built without a login; logIn signs in through it before the add
        // button is used.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ServerSupport.logIn(start, "lena@example.com", "lena-pass");
        start.findViewById(R.id.gfBtnAddTour).performClick();
        // The add button must start the edit screen for a result with request code 3000. This same
        // create.intent is handed back to the start screen further down.
        ShadowActivity.IntentForResult create = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(EventEditActivity.class.getName(), create.intent.getComponent().getClassName());
        assertEquals(3000, create.requestCode);

        // The edit screen is built from the exact intent the start screen produced, so any extras
        // it carries arrive as sent.
        final EventEditActivity edit = Robolectric.buildActivity(EventEditActivity.class, create.intent).setup()
                .windowFocusChanged(true).get();
        View apply = edit.findViewById(R.id.btnApply);
        // The save button starts disabled and is checked again after each group of inputs, to show
        // which fields gate it.
        assertFalse("an empty form can't be saved", apply.isEnabled());

        ((EditText) edit.findViewById(R.id.etEventName)).setText("Sunrise tour Patscherkofel");
        ((EditText) edit.findViewById(R.id.etMessage)).setText("Up before dawn, down for breakfast.");
        ((EditText) edit.findViewById(R.id.etHashtags)).setText("#sunrise");
        // Fourteen days from today keeps the event in the future whenever the test runs. The end
        // date is one day after the start.
        DateTime from = new DateTime().plusDays(14);
        // The date button holds the start date in tvText2 and the end date in tvText4, picked in
        // that order.
        pickDate(edit.findViewById(R.id.btnFromToDate).findViewById(R.id.tvText2), from);
        pickDate(edit.findViewById(R.id.btnFromToDate).findViewById(R.id.tvText4), from.plusDays(1));
        // The second image of the skill-level control, which the saved event later reports as
        // ADVANCED.
        edit.findViewById(R.id.btnSkillLevel).findViewById(R.id.ivImage2).performClick();
        // Name, text, hashtag, dates and skill level are filled in, yet apply stays disabled until
        // an activity is chosen.
        assertFalse("no activity chosen yet", apply.isEnabled());
        // Opens the activity selector, taps the activity whose view carries the tag 1L, and
        // applies the choice; the saved event then holds exactly one activity.
        edit.findViewById(R.id.btnActivitiesSelect).performClick();
        edit.findViewById(R.id.activityContainer).findViewWithTag(1L).performClick();
        edit.findViewById(R.id.btnActivitiesApply).performClick();
        ((EditText) edit.findViewById(R.id.etExternalWebSite1)).setText("http://lena.example/sunrise");

        // the place, as the place screen answers
        edit.findViewById(R.id.btnLocation).performClick();
        // The location button must start PlaceAutocompleteActivity for a result. The test answers
        // it directly with lat, lon and name extras instead of running that screen.
        ShadowActivity.IntentForResult place = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(PlaceAutocompleteActivity.class.getName(), place.intent.getComponent().getClassName());
        shadowOf(edit).receiveResult(place.intent, Activity.RESULT_OK, new Intent()
                .putExtra("extra_lat", 47.2087).putExtra("extra_lon", 11.4608).putExtra("extra_name", "Patscherkofel"));
        // The label shows the returned name, which proves the edit screen read the extras from the
        // result.
        assertEquals("Patscherkofel", ((TextView) edit.findViewById(R.id.tvLocationLabel)).getText().toString());

        // one image from the picker
        EventGallery gallery = (EventGallery) edit.findViewById(R.id.egEventGallery);
        ((ViewGroup) gallery.getChildAt(0)).getChildAt(0).performClick();
        // The first cell of the gallery's first row must start an ACTION_PICK request for an
        // image.
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri image = Uri.parse("content://media/external/images/media/7");
        // Registers the PNG bytes under the content URI, so the edit screen's content resolver can
        // open the picked image as a real device would.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png()));
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        // Exactly one image in the gallery after the pick.
        assertEquals(1, gallery.getImageList().size());

        // With an activity, place and image set, the form can now be saved.
        assertTrue(apply.isEnabled());
        apply.performClick();
        // Saving talks to the server and then finishes the edit screen, so isFinishing is the
        // signal that the save has completed.
        ServerSupport.await("the saved event", edit::isFinishing);
        // RESULT_OK is what the start screen receives on the next lines.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // back on the start screen: My events with the new tour
        shadowOf(start).receiveResult(create.intent, Activity.RESULT_OK, null);
        // Receiving RESULT_OK for the create request must make the start screen open My events.
        Intent myEventsIntent = shadowOf(start).getNextStartedActivity();
        assertEquals(MyEventsActivity.class.getName(), myEventsIntent.getComponent().getClassName());
        MyEventsActivity myEvents = Robolectric.buildActivity(MyEventsActivity.class, myEventsIntent).setup().get();
        final RecyclerView list = (RecyclerView) myEvents.findViewById(R.id.recyclerView);
        // findRow lays out the list on each poll, so the condition becomes true as soon as the
        // server's list, with the new tour in it, has been bound.
        ServerSupport.await("the new tour under My events", () -> findRow(list, "Sunrise tour Patscherkofel") != null);
        // Tapping the row must start EventActivity with the event's id in extra_event_id, which is
        // read back below.
        findRow(list, "Sunrise tour Patscherkofel").performClick();
        Intent eventIntent = shadowOf(myEvents).getNextStartedActivity();
        // The event screen opened from My events shows the new tour's name.
        assertEquals("Sunrise tour Patscherkofel", text(openEvent(eventIntent), R.id.etEventName));

        // what the server now holds, read back through the app
        Event saved = readEvent(myEvents, eventIntent.getStringExtra("extra_event_id"));
        // Each saved field is compared with what the form was given, which shows the whole form
        // reached the server.
        assertEquals("Sunrise tour Patscherkofel", saved.getName());
        assertEquals("Up before dawn, down for breakfast.", saved.getDescription());
        assertEquals("#sunrise", saved.getHashtags());
        // Only the first ten characters, year-month-day, are compared, so a time or zone part in
        // the stored date does not matter.
        assertEquals(from.toString("yyyy-MM-dd"), saved.getDateFrom().substring(0, 10));
        assertEquals("Patscherkofel", saved.getLocation());
        // Latitude is compared within 1e-6 because a double may not round-trip exactly.
        assertEquals(47.2087, saved.getPosition().getLat(), 1e-6);
        assertEquals(1, saved.getActivities().size());
        // The second skill-level image maps to ADVANCED.
        assertEquals("ADVANCED", saved.getSkillLevel().name());
        assertEquals("http://lena.example/sunrise", saved.getWebsites().get(0).getValue());
        assertEquals(1, saved.getTitleImagesView().size());
        // The image URL contains the event id followed by a slash, which shows the upload was
        // stored under the new event.
        assertTrue(saved.getTitleImagesView().get(0).getOriginalImageUrl().contains(saved.getId() + "/"));
    }

    /** Job 20: an event from a guide profile shows the server's event. */
    @Test
    public void eventFromAGuideProfileShowsTheServersEvent() throws Exception {
        // Opens the profile of the guide with the id thomas-steiner and waits until the guide's
        // events have filled the container.
        final GuideProfileActivity profile = Robolectric.buildActivity(GuideProfileActivity.class,
                new Intent().putExtra("extra_guide_id", "thomas-steiner")).setup().get();
        final ViewGroup events = (ViewGroup) profile.findViewById(R.id.glEvents);
        ServerSupport.await("the guide's events", () -> events.getChildCount() > 0);
        // The first event in the profile must open EventActivity.
        events.getChildAt(0).performClick();
        Intent intent = shadowOf(profile).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), intent.getComponent().getClassName());

        // the default avatars not loaded yet, as at a fresh start: the organiser's avatar still loads
        ReflectionHelpers.setStaticField(ImageLoader.class, "drawableCache", new SparseArray<>());
        // With Picasso's singleton set to null, the next use of Picasso builds a new instance with
        // nothing in memory.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        EventActivity event = openEvent(intent);
        ImageView founder = (ImageView) event.findViewById(R.id.ivGuideProfileImage);
        ServerSupport.await("the organiser's avatar", () -> {
            // Each poll advances the main looper by 200 ms so that Picasso's delayed deliveries
            // reach the ImageView.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // Picasso delivers in batches
            return founder.getDrawable() != null;
        });
        // The text fields must match the event as the server sends it.
        assertEquals("Powder week Arlberg", text(event, R.id.etEventName));
        assertEquals("Five freeride days around St. Anton.", text(event, R.id.tvDescription));
        assertEquals("St. Anton am Arlberg", text(event, R.id.tvPlace));
        FromToDateTextViewButton dates = (FromToDateTextViewButton) event.findViewById(R.id.btnFromToDate);
        // The expected dates are computed from today (10 and 12 days ahead) in dd.MM.yyyy format.
        // They can only match if the served event is also dated relative to the day of the run.
        assertEquals(new DateTime().plusDays(10).toString("dd.MM.yyyy"), dates.getDateFrom());
        assertEquals(new DateTime().plusDays(12).toString("dd.MM.yyyy"), dates.getDateTo());
        assertEquals("Guide", text(event, R.id.tvFounderLabel));
        assertEquals("Thomas Steiner", text(event, R.id.tvFounder));
        // The status label is the public status string.
        assertEquals(event.getString(R.string.event_status_public), text(event, R.id.tvStatus));
        assertEquals(1, ((EventGallery) event.findViewById(R.id.egEventGallery)).getImageList().size());
        // Two activity views for this event.
        assertEquals(2, ((ViewGroup) event.findViewById(R.id.activityContainer)).getChildCount());
        // the organising guide; lena takes part, max's application is only for the organiser
        assertEquals(1, ((ViewGroup) event.findViewById(R.id.guidesContainer)).getChildCount());
        assertEquals(1, ((ViewGroup) event.findViewById(R.id.participantsContainer)).getChildCount());
        assertEquals(View.GONE, event.findViewById(R.id.applicantsWrapper).getVisibility());
        // The spaces around the 5 stop a count such as 15 or 50 from matching.
        assertTrue(text(event, R.id.tvPlacesFreeLabel).contains(" 5 "));
        ViewGroup websites = (ViewGroup) event.findViewById(R.id.websitesContainer);
        assertEquals("http://steiner-freeride.example/powderweek", ((TextView) websites.getChildAt(0)).getText().toString());
        // The legal information block is shown for this event.
        assertEquals(View.VISIBLE, event.findViewById(R.id.legalInfoWrapper).getVisibility());
        // No login happens in this test, and the button offers to participate.
        assertEquals(event.getString(R.string.event_participate), text(event, R.id.btnParticipateOnEvent));

        // a participant's avatar opens that user's profile with the server's user
        ((ViewGroup) event.findViewById(R.id.participantsContainer)).getChildAt(0).findViewById(R.id.ivIcon).performClick();
        // Tapping a participant's avatar must start a profile screen with that user's id.
        Intent userIntent = shadowOf(event).getNextStartedActivity();
        assertEquals("u-lena", userIntent.getStringExtra("extra_user_id"));
        final UserProfileActivity user = Robolectric.buildActivity(UserProfileActivity.class, userIntent).setup().get();
        // The profile loads asynchronously, so the test waits for the name before checking the
        // place.
        ServerSupport.await("the user's profile", () -> "Lena Fischer".equals(((TextView) user.findViewById(R.id.tvName)).getText().toString()));
        assertEquals("Innsbruck", ((TextView) user.findViewById(R.id.tvPlace)).getText().toString());
    }

    /** Job 21: max applies with a message to lena's offer; lena, the organiser, accepts him. */
    @Test
    public void userAppliesWithAMessageAndTheOrganiserAccepts() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ServerSupport.logIn(start, "max@example.com", "max-pass");
        // The same open intent is used again later, after the second login, to show the screen
        // from the organiser's side.
        Intent open = new Intent(start, EventActivity.class).putExtra("extra_event_id", "ev-skitour-beginners");
        EventActivity event = openEvent(open);
        // For this logged-in user, the button offers to apply instead of participate.
        assertEquals(event.getString(R.string.event_apply), text(event, R.id.btnParticipateOnEvent));

        event.findViewById(R.id.btnParticipateOnEvent).performClick();
        // Applying starts the message screen for a result with request code 1700.
        ShadowActivity.IntentForResult apply = shadowOf(event).getNextStartedActivityForResult();
        assertEquals(EventUserStateChangeWithMessageActivity.class.getName(), apply.intent.getComponent().getClassName());
        assertEquals(1700, apply.requestCode);
        final EventUserStateChangeWithMessageActivity message =
                Robolectric.buildActivity(EventUserStateChangeWithMessageActivity.class, parcelled(apply.intent)).setup().get();
        // The info text names the organiser of the event.
        assertTrue(text(message, R.id.tvInfo).contains("Lena Fischer"));
        ((EditText) message.findViewById(R.id.etMessage)).setText("I have done two easy tours.");
        message.findViewById(R.id.btnSend).performClick();
        // Sending talks to the server and finishes the message screen once the application is
        // stored.
        ServerSupport.await("the application", message::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(message).getResultCode());
        Intent result = parcelled(shadowOf(message).getResultIntent());
        // The result intent, after a parcel round trip, carries the applying user as the affected
        // user.
        assertEquals("u-max", ((UserView) result.getParcelableExtra("extra_affected_user")).getId());

        // Handing the result back to the event screen must switch its button to leave.
        shadowOf(event).receiveResult(apply.intent, Activity.RESULT_OK, result);
        final EventActivity applied = event;
        ServerSupport.await("the new state", () -> text(applied, R.id.btnParticipateOnEvent).equals(applied.getString(R.string.event_leave)));
        // The server holds the user as APPLICANT with the message typed on the message screen.
        UserView max = userIn(readEvent(event, "ev-skitour-beginners"), "u-max");
        assertEquals(UserView.StateType.APPLICANT, max.getState());
        assertEquals("I have done two easy tours.", max.getMessage());

        // lena logs in and accepts the applicant
        start.findViewById(R.id.itemLogout).performClick();
        start.findViewById(R.id.itemLogin).performClick();
        ServerSupport.logIn(start, "lena@example.com", "lena-pass");
        // Reopening the same event as its organiser shows the applicants section, which was hidden
        // for the applicant.
        final EventActivity organiser = openEvent(open);
        assertEquals(View.VISIBLE, organiser.findViewById(R.id.applicantsWrapper).getVisibility());
        final ViewGroup applicants = (ViewGroup) organiser.findViewById(R.id.applicantsContainer);
        assertEquals(1, applicants.getChildCount());
        assertEquals("Max Huber", ((TextView) applicants.getChildAt(0).findViewById(R.id.tvGuide)).getText().toString());
        // Accept on the only applicant row.
        applicants.getChildAt(0).findViewById(R.id.ivAccept).performClick();
        // The applicant row must disappear and the participants must grow to two. Both are checked
        // so the wait ends only after the screen has fully updated.
        ServerSupport.await("max among the participants", () -> applicants.getChildCount() == 0
                && ((ViewGroup) organiser.findViewById(R.id.participantsContainer)).getChildCount() == 2);
        // The server confirms the state change to PARTICIPANT.
        assertEquals(UserView.StateType.PARTICIPANT, userIn(readEvent(organiser, "ev-skitour-beginners"), "u-max").getState());
    }

    /** Job 23: thomas renames his event and removes lena with a message, then deletes the event. */
    @Test
    public void organiserEditsRemovesAParticipantAndDeletes() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ServerSupport.logIn(start, "thomas@example.com", "thomas-pass");
        EventActivity event = openEvent(new Intent(start, EventActivity.class).putExtra("extra_event_id", "ev-powder-week"));

        // The edit menu item must start the edit screen for a result; that intent is used again
        // when the result is handed back.
        shadowOf(event).clickMenuItem(R.id.action_edit);
        ShadowActivity.IntentForResult editing = shadowOf(event).getNextStartedActivityForResult();
        assertEquals(EventEditActivity.class.getName(), editing.intent.getComponent().getClassName());
        // The edit screen is built from a parcelled copy, so the event it receives has gone
        // through Parcelable.
        final EventEditActivity edit = Robolectric.buildActivity(EventEditActivity.class, parcelled(editing.intent)).setup()
                .windowFocusChanged(true).get();
        assertEquals("Powder week Arlberg", text(edit, R.id.etEventName));
        // the handed-over event keeps its share data, its initiator's label and its image's share URL
        Event handed = ReflectionHelpers.getField(edit, "event");
        assertEquals("https://api.trailbook.example/events/ev-powder-week", handed.getShareData().getUrl());
        assertEquals("Guide", handed.getInitiatorTypeLabel());
        // The share 2x URL of the first title image must not be null after unparcelling.
        assertNotNull(handed.getTitleImagesView().get(0).getTransformedUrls().getShare2x());

        // lena's avatar among the participants: removing her takes a message
        ViewGroup participants = (ViewGroup) edit.findViewById(R.id.participantsContainer);
        // Exactly one participant before the removal.
        assertEquals(1, participants.getChildCount());
        // On the edit screen, a participant's avatar starts the removal flow instead of opening a
        // profile.
        participants.getChildAt(0).findViewById(R.id.ivIcon).performClick();
        ShadowActivity.IntentForResult remove = shadowOf(edit).getNextStartedActivityForResult();
        // Same request code as applying, with the admin-remove action telling the message screen
        // what to do.
        assertEquals(1700, remove.requestCode);
        assertEquals(EventUserStateChangeWithMessageActivity.ACTION_ADMIN_REMOVES_PARTICIPANT, remove.intent.getAction());
        EventUserStateChangeWithMessageActivity message =
                Robolectric.buildActivity(EventUserStateChangeWithMessageActivity.class, parcelled(remove.intent)).setup().get();
        ((EditText) message.findViewById(R.id.etMessage)).setText("Sorry, the group is for experts only.");
        message.findViewById(R.id.btnSend).performClick();
        ServerSupport.await("the removal", message::isFinishing);
        // The message screen's actual result code and a parcelled copy of its result intent are
        // handed to the edit screen. The edit screen then drops the participant from its list.
        shadowOf(edit).receiveResult(remove.intent, shadowOf(message).getResultCode(), parcelled(shadowOf(message).getResultIntent()));
        // The row disappears as soon as the result is handled, with no wait.
        assertEquals(0, participants.getChildCount());

        ((EditText) edit.findViewById(R.id.etEventName)).setText("Powder days Arlberg");
        // Renaming and saving; the edit screen finishes once the server has stored the change.
        edit.findViewById(R.id.btnApply).performClick();
        ServerSupport.await("the saved event", edit::isFinishing);
        // Handing the edit screen's result to the event screen makes the event screen reload.
        shadowOf(event).receiveResult(editing.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        final EventActivity reloaded = event;
        // The new name shows that the reload has happened. Only after it are the participant count
        // and the server copy checked.
        ServerSupport.await("the new name", () -> text(reloaded, R.id.etEventName).equals("Powder days Arlberg"));
        assertEquals(0, ((ViewGroup) event.findViewById(R.id.participantsContainer)).getChildCount());
        Event saved = readEvent(event, "ev-powder-week");
        assertEquals("Powder days Arlberg", saved.getName());
        // userIn returns null, so the removed participant is no longer in the event.
        assertEquals(null, userIn(saved, "u-lena"));
        // The image count stays at one after the edit.
        assertEquals(1, saved.getTitleImagesView().size());

        // and deleted: edit, remove, confirm; My events no longer lists it
        shadowOf(event).clickMenuItem(R.id.action_edit);
        // A second edit screen, built directly from the next intent the event screen starts.
        EventEditActivity edit2 = Robolectric.buildActivity(EventEditActivity.class, parcelled(shadowOf(event).getNextStartedActivityForResult().intent))
                .setup().windowFocusChanged(true).get();
        shadowOf(edit2).clickMenuItem(R.id.action_remove);
        // The remove item must ask for confirmation with the remove question.
        android.app.AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(edit2.getString(R.string.event_remove_question), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the confirmed delete start its work on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        final Intent[] myEventsIntent = new Intent[1];
        ServerSupport.await("My events after the delete", () -> {
            // Drains the activities the edit screen has started until one targets MyEventsActivity
            // and skips any others. The loop stops when one is found or the queue is empty, and
            // the await repeats it until the delete has led to My events.
            for (Intent next = shadowOf(edit2).getNextStartedActivity(); next != null && myEventsIntent[0] == null; next = shadowOf(edit2).getNextStartedActivity()) {
                myEventsIntent[0] = next.getComponent().getClassName().equals(MyEventsActivity.class.getName()) ? next : null;
            }
            return myEventsIntent[0] != null;
        });
        // Masking with the flag checks that CLEAR_TOP is set, whatever other flags the intent
        // carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, myEventsIntent[0].getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        MyEventsActivity myEvents = Robolectric.buildActivity(MyEventsActivity.class, myEventsIntent[0]).setup().get();
        // The empty view becomes visible once the list has loaded with none of this organiser's
        // events left.
        ServerSupport.await("the empty list", () -> myEvents.findViewById(R.id.txtEmpty).getVisibility() == View.VISIBLE);
    }

    /** Job 24: the drawer's My events asks for a login, then lists lena's events, upcoming before past. */
    @Test
    public void myEventsFromTheDrawerListsTheUsersEvents() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ((android.support.v4.app.DialogFragment) start.getSupportFragmentManager().findFragmentByTag(LoginFragment.TAG)).dismiss();
        // The line above dismisses the login dialog shown at start. Running the pending
        // transactions makes the dismissal take effect before the drawer item is tapped.
        start.getSupportFragmentManager().executePendingTransactions();
        start.findViewById(R.id.itemMyEvents).performClick();
        // While logged out, My events starts no activity.
        assertEquals(null, shadowOf(start).peekNextStartedActivity());
        ServerSupport.logIn(start, "lena@example.com", "lena-pass");
        // After logging in, the same item opens My events.
        start.findViewById(R.id.itemMyEvents).performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(MyEventsActivity.class.getName(), intent.getComponent().getClassName());

        MyEventsActivity myEvents = Robolectric.buildActivity(MyEventsActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) myEvents.findViewById(R.id.recyclerView);
        // Waits until the adapter has items; the rows only become child views once the list is
        // laid out below.
        ServerSupport.await("my events", () -> list.getAdapter().getItemCount() > 0);
        // The assertion below expects all six rows, headers included, to be laid out at the same
        // time.
        layOut(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row is either a section header with tvSeparator or an event row with tvName. The
            // header text is taken when there is one.
            TextView separator = (TextView) list.getChildAt(i).findViewById(R.id.tvSeparator);
            rows.add((separator != null ? separator : (TextView) list.getChildAt(i).findViewById(R.id.tvName)).getText().toString());
        }
        // The upcoming header with three events, then the past header with one, in this order.
        assertEquals(Arrays.asList(myEvents.getString(R.string.my_events_upcoming), "Powder week Arlberg", "Hike with friends", "First ski tour",
                myEvents.getString(R.string.my_events_past), "Spring ski tour"), rows);

        // A row from the upcoming section opens the matching event.
        findRow(list, "First ski tour").performClick();
        EventActivity event = openEvent(shadowOf(myEvents).getNextStartedActivity());
        assertEquals("First ski tour", text(event, R.id.etEventName));
    }

    /** Job 25: the start screen's hashtag button, a featured hashtag, its events, one of them. */
    @Test
    public void hashtagSearchShowsItsEvents() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        final ViewGroup guides = (ViewGroup) start.findViewById(R.id.rvGuidesContainer);
        // Waits until the start info has loaded, shown by the guides container having children,
        // before tapping the hashtag button.
        ServerSupport.await("the start info", () -> guides.getChildCount() > 0);
        start.findViewById(R.id.gfBtnTourSpecials).performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(HashTagActivity.class.getName(), intent.getComponent().getClassName());

        final HashTagActivity hashtags = Robolectric.buildActivity(HashTagActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) hashtags.findViewById(R.id.rvHashTags);
        // The hashtag rows have to be laid out before they can be read as child views.
        layOut(list);
        List<String> tags = new ArrayList<>();
        View powder = null;
        // Collects every hashtag's text and keeps the #powder row for the tap below.
        for (int i = 0; i < list.getChildCount(); i++) {
            String tag = ((TextView) list.getChildAt(i).findViewById(R.id.tvHashTag)).getText().toString();
            tags.add(tag);
            if (tag.equals("#powder")) {
                powder = list.getChildAt(i);
            }
        }
        // Exactly these four hashtags, in this order.
        assertEquals(Arrays.asList("#climbing", "#hiking", "#powder", "#skitouring"), tags);

        powder.performClick();
        // The same RecyclerView switches to an EventListAdapter for the chosen hashtag. Waiting on
        // the adapter type and a known row makes sure the event list has been bound.
        ServerSupport.await("the events with #powder", () -> list.getAdapter() instanceof EventListAdapter && findRow(list, "Powder week Arlberg") != null);
        // Exactly two events carry #powder.
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(findRow(list, "Snowshoe sunset walk") != null);
        findRow(list, "Snowshoe sunset walk").performClick();
        EventActivity event = openEvent(shadowOf(hashtags).getNextStartedActivity());
        // The opened event shows the place of the tapped row's event.
        assertEquals("Mayrhofen", text(event, R.id.tvPlace));
    }

    /** Lays out the rows of a list as a tall screen shows them. */
    private static void layOut(RecyclerView list) {
        // Exact measure specs of 1080 by 4000 pixels, followed by a layout at the same bounds.
        // RecyclerView only creates child views for rows that fit, so the tall height brings every
        // row of these short lists into view.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    /** The row of the list whose name is the given one. */
    private static View findRow(RecyclerView list, String name) {
        // Lays out first, so rows bound since the last layout exist as children. Because it
        // returns null when nothing matches, await conditions can poll it.
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Header rows have no tvName, which is why a null text view is skipped instead of
            // failing.
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.tvName);
            if (text != null && name.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
