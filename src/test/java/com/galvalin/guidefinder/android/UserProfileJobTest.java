/*
 * Exercises a user's profile, editing one's own profile, and a brand's profile against
 * ReplacementServer, logging in through the start screen's dialog with ServerSupport.logIn.
 * Started screens are built by hand from their intents, and results go back through receiveResult
 * under the started intent. Intents that carry a User go through acrossProcesses first, so the
 * edit screen gets a copy read from a parcel as on a device. readMyUser reads the user back from
 * the server through the app's UserApi, so the tests check what was stored, not only what a screen
 * shows.
 */
package com.galvalin.guidefinder.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.galvalin.guidefinder.android.models.SportActivity;
import com.galvalin.guidefinder.android.models.User;
import com.galvalin.guidefinder.android.screens.event.EventActivity;
import com.galvalin.guidefinder.android.screens.guideprofile.GuideProfileActivity;
import com.galvalin.guidefinder.android.screens.placeautocomplete.PlaceAutocompleteActivity;
import com.galvalin.guidefinder.android.screens.sponsorprofile.SponsorProfileActivity;
import com.galvalin.guidefinder.android.screens.start.StartActivity;
import com.galvalin.guidefinder.android.screens.users.UserEditActivity;
import com.galvalin.guidefinder.android.screens.users.UserProfileActivity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import unnamed.ErrorDialogHandler;
import unnamed.HashUtils;
import unnamed.UserApi;

/** Jobs 28 to 30: a user's profile, editing one's own profile, and a brand's profile. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileJobTest {

    // a 4x4 red PNG, the picture picked from the gallery
    private static final byte[] RED_PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGP4z8AARwzEcQCukw/x0F8jngAAAABJRU5ErkJggg==", Base64.DEFAULT);

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server; userEditsHomeTownAndAvatar starts another with its own
        // data, which stops this one.
        ServerSupport.start();
    }

    /** Logs in on the dialog the start screen shows. */
    private StartActivity logIn(String email, String password) throws Exception {
        // A new StartActivity on each call, whose login dialog ServerSupport.logIn fills in.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ServerSupport.logIn(start, email, password);
        return start;
    }

    /** The drawer's "My profile". */
    private Intent openMyProfile(StartActivity start) {
        assertTrue(start.findViewById(R.id.itemMyProfile).performClick());
        // Not started for a result; the profile screen is built from this intent.
        return shadowOf(start).getNextStartedActivity();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The intent as the started screen gets it from the system: its extras written to a parcel and read back. */
    private static Intent acrossProcesses(Intent intent) {
        Parcel parcel = Parcel.obtain();
        // Writing leaves the parcel's position at the end, so it is rewound to 0 before the intent
        // is read back.
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        // recycle returns the parcel to its pool once the copy exists.
        parcel.recycle();
        // Bundle extras are unmarshalled lazily, so a User in them needs the app's class loader
        // when they are first read.
        received.setExtrasClassLoader(User.class.getClassLoader());
        return received;
    }

    /** The signed-in user as the server now has it, read through the app. */
    private static User readMyUser(Activity activity) throws Exception {
        final String[] json = new String[1];
        // The success listener stores the raw JSON, the wait lasts until it has arrived, and Gson
        // turns it into a User.
        UserApi.getInstance(activity).getUser("me", true, ErrorDialogHandler.create(activity)
                .setSuccessListener((response, cached) -> json[0] = response));
        ServerSupport.await("my user", () -> json[0] != null);
        return new Gson().fromJson(json[0], User.class);
    }

    @Test
    public void userEditsHomeTownAndAvatar() throws Exception {
        // lena is one of the brand's users too
        File data = File.createTempFile("data", ".json");
        data.deleteOnExit();
        String seed = new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8);
        // String.replace changes every occurrence: each array written exactly as
        // "associatedUsers": [ gets u-lena as its first entry, and a seed with other spacing is
        // left unchanged.
        Files.write(data.toPath(), seed.replace("\"associatedUsers\": [", "\"associatedUsers\": [\"u-lena\", ").getBytes(StandardCharsets.UTF_8));
        // Set just before this start() and cleared right after it, so only this server's start can
        // see it.
        System.setProperty("guidefinder.server.data", data.getPath());
        ServerSupport.start();
        System.clearProperty("guidefinder.server.data");
        Intent profileIntent = openMyProfile(logIn("lena@example.com", "lena-pass"));
        assertEquals(UserProfileActivity.class.getName(), profileIntent.getComponent().getClassName());
        final UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, profileIntent).setup().get();
        // The profile loads asynchronously, and the name is the sign that it has arrived.
        ServerSupport.await("my profile", () -> text(profile, R.id.tvName).equals("Lena Fischer"));
        assertEquals("Innsbruck", text(profile, R.id.tvPlace));
        assertEquals("Skier and hiker.", text(profile, R.id.tvAbout));
        assertEquals(2, ((ViewGroup) profile.findViewById(R.id.usersActivityContainer)).getChildCount());

        // the edit action opens the edit screen with my user
        assertTrue(shadowOf(profile).clickMenuItem(R.id.action_edit));
        // Started for a result, so the edit screen's result can be handed back to the profile
        // below.
        IntentForResult editStart = shadowOf(profile).getNextStartedActivityForResult();
        final UserEditActivity edit = Robolectric.buildActivity(UserEditActivity.class, acrossProcesses(editStart.intent)).setup().get();
        assertEquals("Innsbruck", text(edit, R.id.tvLocationLabel));
        // Reads the edit screen's private user field to check that the brand came along through
        // the parcel.
        assertEquals("her brand handed over", 1, ((User) ReflectionHelpers.getField(edit, "user")).getAssociatedBrandsView().size());

        // home town: type into the place search and tap the first suggestion
        edit.findViewById(R.id.tvLocationLabel).performClick();
        IntentForResult placeStart = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(1010, placeStart.requestCode);
        // Kept as a controller so that window focus can be given to the place screen after setup.
        ActivityController<PlaceAutocompleteActivity> placeController = Robolectric.buildActivity(PlaceAutocompleteActivity.class, placeStart.intent).setup();
        final PlaceAutocompleteActivity places = placeController.get();
        placeController.windowFocusChanged(true);
        final AutoCompleteTextView placeInput = (AutoCompleteTextView) places.findViewById(R.id.etPlace);
        placeInput.requestFocus();
        // Set by the adapter's observer when its data changes, which marks the arrival of
        // suggestions.
        final boolean[] suggested = new boolean[1];
        placeInput.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                suggested[0] = true;
            }
        });
        placeInput.setText("Salz");
        // Advances the main looper's clock by a second, running tasks posted with delays up to
        // then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ServerSupport.await("the suggestions", () -> suggested[0]);
        assertEquals("Salzburg, Austria", placeInput.getAdapter().getItem(0));
        // Robolectric keeps the window's visibility GONE, so the drop-down is shown here instead of by the adapter's change
        placeInput.showDropDown();
        // mPopup is the field's private drop-down, and its list view exists once the drop-down is
        // shown.
        ListView suggestions = ((ListPopupWindow) ReflectionHelpers.getField(placeInput, "mPopup")).getListView();
        // Fires the list's item click for position 0 with a view the adapter builds, as a tap on
        // the first suggestion would.
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
        ServerSupport.await("the chosen place", places::isFinishing);
        // The place screen's result code and intent are forwarded to the edit screen under the
        // intent it started.
        shadowOf(edit).receiveResult(placeStart.intent, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        assertEquals("Salzburg, Austria", text(edit, R.id.tvLocationLabel));

        // avatar: pick a picture from the gallery
        shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        edit.findViewById(R.id.ivAddImage).performClick();
        IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/42");
        // The content resolver answers that URI with a new stream of the PNG bytes on every open.
        shadowOf(edit.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(RED_PNG));
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));

        // the activity selector applied again keeps the skill levels
        edit.findViewById(R.id.btnActivitiesSelect).performClick();
        edit.findViewById(R.id.btnActivitiesApply).performClick();

        // save: the profile is told to reload
        edit.findViewById(R.id.btnApply).performClick();
        ServerSupport.await("the save and the upload", edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        shadowOf(profile).receiveResult(editStart.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        ServerSupport.await("the reloaded profile", () -> text(profile, R.id.tvPlace).equals("Salzburg, Austria"));

        // the server holds the new home town and the uploaded avatar
        User me = readMyUser(profile);
        assertEquals("Salzburg, Austria", me.getHomeTown());
        StringBuilder skills = new StringBuilder();
        // Lists each activity's id and skill level in the server's order, each followed by a
        // space, hence the trailing space.
        for (SportActivity activity : me.getActivities()) {
            skills.append(activity.getId()).append(' ').append(activity.getSkillLevel()).append(' ');
        }
        assertEquals("1 ADVANCED 6 EXPERT ", skills.toString());
        String avatar = me.getProfileImageView().getOriginalImageUrl();
        // The avatar URL sits under the user's uuid.
        assertTrue(avatar, avatar.contains("/images/u-lena/"));
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        // The avatar is fetched over HTTP from its URL and compared byte for byte with the picked
        // picture.
        try (InputStream in = new URL(avatar).openStream()) {
            for (int b = in.read(); b != -1; b = in.read()) {
                served.write(b);
            }
        }
        assertArrayEquals("the picked picture is the avatar", RED_PNG, served.toByteArray());
        // the uploads' ids are MD5 hashes: of every byte of a text, also beyond ASCII
        assertEquals("49c5f675b49037b6044b803ac9d1a6d7", HashUtils.md5("Gr\u00fc\u00dfe"));
    }

    @Test
    public void incompleteProfileIsPromptedAndAnIncompleteSaveRefused() throws Exception {
        // max's profile is incomplete: after his login the start screen opens his profile with the prompt
        StartActivity start = logIn("max@example.com", "max-pass");
        // peek does not consume the start, so getNextStartedActivity below still returns it.
        ServerSupport.await("the prompt's profile", () -> shadowOf(start).peekNextStartedActivity() != null);
        Intent profileIntent = shadowOf(start).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profileIntent.getComponent().getClassName());
        assertTrue(profileIntent.getBooleanExtra("extra_show_promt", false));
        final UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, profileIntent).setup().get();
        // The prompt dialog appears after the profile's setup, so its creation is awaited.
        ServerSupport.await("the prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Max Huber", text(profile, R.id.tvName));
        assertEquals("Vienna", text(profile, R.id.tvPlace));
        // The about text view is hidden for this profile.
        assertEquals(View.GONE, profile.findViewById(R.id.tvAbout).getVisibility());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(profile.getString(R.string.user_profile_prompt_message), shadowOf(prompt).getMessage().toString());

        // OK leads to editing; saving without birthday and activities is refused
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button queued, which starts the edit screen for a result.
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult editStart = shadowOf(profile).getNextStartedActivityForResult();
        final UserEditActivity edit = Robolectric.buildActivity(UserEditActivity.class, acrossProcesses(editStart.intent)).setup().get();
        assertEquals("Max", ((EditText) edit.findViewById(R.id.etName)).getText().toString());
        ((EditText) edit.findViewById(R.id.etTelephone)).setText("+43 660 2222222");
        edit.findViewById(R.id.btnApply).performClick();
        // The refusal dialog is read right after the click, with no wait, so the check runs before
        // any server call.
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(edit.getString(R.string.user_incomplete_data), shadowOf(refusal).getMessage().toString());
        assertFalse(edit.isFinishing());

        // the server still has max's old data and the prompt
        User me = readMyUser(profile);
        // The phone typed above was not stored: the server still returns the empty value.
        assertEquals("", me.getPhone());
        // The complete-profile prompt is still set.
        assertTrue(me.getPromts().isCompleteProfile());
    }

    @Test
    public void brandOpensItsProfileWithItsEventsAndGuides() throws Exception {
        Intent sponsorIntent = openMyProfile(logIn("brand@example.com", "brand-pass"));
        assertEquals(SponsorProfileActivity.class.getName(), sponsorIntent.getComponent().getClassName());
        // A brand's My profile opens the sponsor screen for the id me rather than the user
        // profile.
        assertEquals("me", sponsorIntent.getStringExtra("extra.sponsor.id"));
        final SponsorProfileActivity sponsor = Robolectric.buildActivity(SponsorProfileActivity.class, sponsorIntent).setup().get();
        ServerSupport.await("the brand", () -> text(sponsor, R.id.tvName).equals("Alpine Outfitters"));
        assertEquals("Outdoor gear and guided events in the Alps.", text(sponsor, R.id.tvAbout));
        assertEquals("Alpine Outfitters GmbH", text(sponsor, R.id.tvLegalName));
        // Three activity views for the brand.
        assertEquals(3, ((ViewGroup) sponsor.findViewById(R.id.glActivities)).getChildCount());

        // its event
        ViewGroup events = (ViewGroup) sponsor.findViewById(R.id.glEvents);
        assertEquals(1, events.getChildCount());
        assertEquals("Climbing camp Arco", ((TextView) events.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
        // Clicking the event's row starts the event screen with that event's id.
        events.getChildAt(0).performClick();
        Intent eventIntent = shadowOf(sponsor).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), eventIntent.getComponent().getClassName());
        assertEquals("ev-climbing-camp", eventIntent.getStringExtra("extra_event_id"));

        // its guides
        ViewGroup guides = (ViewGroup) sponsor.findViewById(R.id.glUsers);
        assertEquals(2, guides.getChildCount());
        assertEquals("Anna Berger", ((TextView) guides.getChildAt(0).findViewById(R.id.tvText)).getText().toString());
        // For a guide the click goes to the row's icon, which starts the guide profile.
        guides.getChildAt(0).findViewById(R.id.ivIcon).performClick();
        Intent guideIntent = shadowOf(sponsor).getNextStartedActivity();
        assertEquals(GuideProfileActivity.class.getName(), guideIntent.getComponent().getClassName());
        assertEquals("anna-berger", guideIntent.getStringExtra("extra_guide_id"));
    }
}
