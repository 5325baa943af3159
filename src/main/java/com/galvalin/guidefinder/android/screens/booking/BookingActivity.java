/*
 * Screen that sends a booking request to one guide for a period, optionally on behalf of an event.
 * onCreate reads the guide id, dates, sender email and event from intent extras, fills the form
 * and builds activity toggles from the guide found through StartScreenManager. sendRequest checks
 * the selection and the email, then posts the reservation through GuideApiClient. With an event,
 * it then adds the new booking to that event. bookingId remembers the first step so that a retry
 * repeats only the second. ErrorDialogHandler callbacks switch the progress bar and close the
 * screen on success.
 */
package com.galvalin.guidefinder.android.screens.booking;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.models.BookingRequest;
import com.galvalin.guidefinder.android.models.Event;
import com.galvalin.guidefinder.android.models.GuideProfile;
import com.galvalin.guidefinder.android.models.SportActivity;
import com.galvalin.guidefinder.android.views.toggle.ActivityToggleButton;
import com.google.gson.Gson;

import org.joda.time.DateTime;
import org.joda.time.Days;

import java.util.ArrayList;
import java.util.List;

import unnamed.BookingEditViews;
import unnamed.DateConverter;
import unnamed.ErrorDialogHandler;
import unnamed.GuideApiClient;
import unnamed.Logger;
import unnamed.StartScreenManager;

public class BookingActivity extends ActionBarActivity {

    private static final String TAG = BookingActivity.class.getSimpleName();
    private BookingEditViews views;
    private String guideId;
    private DateTime dateStart;
    private DateTime dateEnd;
    private Event event;
    /**
     * Number of persons, kept between 1 and 99 by the plus and minus buttons.
     */
    private int personCount = 1;
    private String bookingId; // the request made for the event, once the server has it

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking);

        views = new BookingEditViews(this);
        setSupportActionBar(views.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        guideId = getIntent().getStringExtra("extra_guide_id");
        // DateTime is Serializable, so both dates travel as serializable extras and are cast back
        // here.
        dateStart = (DateTime) getIntent().getSerializableExtra("extra_date_start");
        dateEnd = (DateTime) getIntent().getSerializableExtra("extra_date_end");
        event = getIntent().getParcelableExtra("extra_event");

        views.fromDate.setText(DateConverter.formatDotDate(dateStart));
        views.toDate.setText(DateConverter.formatDotDate(dateEnd));
        // Inclusive day count: start and end on the same day give 0 + 1 = 1 day; three days apart
        // give 4.
        views.period.setText(getString(R.string.booking_label_days, Days.daysBetween(dateStart, dateEnd).getDays() + 1));
        views.email.setText(getIntent().getStringExtra("extra_from"));

        List<SportActivity> selected = new ArrayList<>();
        if (event != null) {
            views.place.setText(event.getLocation());
            // An event with zero guest slots still yields one person.
            personCount = Math.max(1, event.getGuestSlotsTotal());
            // The event's activities are preselected; without an event the list stays empty.
            selected = event.getActivities();
        }
        views.personCount.setText("" + personCount);
        buildActivityToggles(selected);

        views.increaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pre-increment updates the field before it is shown; at 99 a click does nothing.
                if (personCount < 99) views.personCount.setText(Integer.toString(++personCount));
            }
        });
        views.decreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at 1, so the group can never be empty.
                if (personCount > 1) views.personCount.setText(Integer.toString(--personCount));
            }
        });
        views.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRequest();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setLoadingVisible(boolean isVisible) {
        // INVISIBLE keeps the bar's layout space; disabling send while loading blocks a second
        // request.
        views.progressBar.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        views.sendButton.setEnabled(!isVisible);
    }

    // one toggle per activity of the guide, three in a row (like the search panel)
    private void buildActivityToggles(List<SportActivity> selected) {
        StartScreenManager appData = StartScreenManager.getInstance(getApplicationContext());
        // An unknown guide gives an empty activity list, so there are no toggles and the title is
        // left unchanged.
        GuideProfile guide = appData.findGuideById(guideId);
        List<SportActivity> activities = guide != null ? guide.getActivities() : new ArrayList<SportActivity>();
        if (guide != null) setTitle(guide.getName());

        views.activityContainer.removeAllViews();
        LinearLayout rowLayout = null;
        for (int i = 0; i < activities.size(); i++) {
            // Indices 0, 3, 6 open a new row, so five activities give a row of three and a row of
            // two. Width 0 with weight 1 shares each row evenly, so the two toggles in the short
            // row each get half its width.
            if (i % 3 == 0) {
                rowLayout = new LinearLayout(this);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                views.activityContainer.addView(rowLayout, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            // Prefers the app-wide activity with the same id for its name and icon, and falls back
            // to the guide's own copy.
            SportActivity sport = appData.findActivityById(activities.get(i).getId());
            if (sport == null) sport = activities.get(i);
            ActivityToggleButton toggle = new ActivityToggleButton(this, null);
            // The tag carries the activity id that getSelectedActivityIds reads back.
            toggle.setTag(sport.getId());
            toggle.setText(sport.getName());
            toggle.loadIcon(sport.getId(), sport.getIconImage());
            // A guide with a single activity always has it checked; otherwise a toggle is checked
            // only if the activity is among the event's activities.
            toggle.setChecked(activities.size() == 1 || selected.contains(sport));
            rowLayout.addView(toggle, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private List<Long> getSelectedActivityIds() {
        List<Long> ids = new ArrayList<>();
        // Walks the same two levels that buildActivityToggles creates, rows and then toggles; any
        // other child in the container would break the casts.
        for (int i = 0; i < views.activityContainer.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) views.activityContainer.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                ActivityToggleButton toggle = (ActivityToggleButton) row.getChildAt(j);
                if (toggle.isChecked()) ids.add((Long) toggle.getTag());
            }
        }
        return ids;
    }

    private void sendRequest() {
        final List<Long> activityIds = getSelectedActivityIds();
        final String email = views.email.getText().toString().trim();
        // No checked activity, or an email that is blank after trimming, shows a dialog and sends
        // nothing.
        if (activityIds.isEmpty() || TextUtils.isEmpty(email)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_title_error)
                    .setMessage(R.string.booking_incomplete_data)
                    .setPositiveButton(R.string.dialog_button_ok, null)
                    .show();
            return;
        }

        // Loading starts before any request; each handler's finish listener turns it off again.
        setLoadingVisible(true);

        // The final handler: on success it logs, shows a toast and closes the screen; a retry
        // reruns sendRequest with the current form values.
        final ErrorDialogHandler handler = ErrorDialogHandler.create(this)
                .setSuccessListener(new ErrorDialogHandler.SuccessCallback() {
                    @Override
                    public void onSuccess(String response, boolean isCached) {
                        Logger.log(TAG, "booking request SUCCESS: " + response);
                        Toast.makeText(BookingActivity.this, R.string.booking_message_success, Toast.LENGTH_LONG).show();
                        finish();
                    }
                })
                .setFinishListener(new ErrorDialogHandler.FinishCallback() {
                    @Override
                    public void onFinish() {
                        setLoadingVisible(false);
                    }
                })
                .setRetryListener(new ErrorDialogHandler.RetryCallback() {
                    @Override
                    public void onRetry() {
                        sendRequest();
                    }
                });

        // invited from an event: the new request is then added to the event
        ErrorDialogHandler reservationHandler = event == null ? handler : ErrorDialogHandler.create(this)
                .setSuccessListener(new ErrorDialogHandler.SuccessCallback() {
                    @Override
                    public void onSuccess(String response, boolean isCached) {
                        // Stored before the second call, so a retry after a failed event step
                        // takes the bookingId path and does not create a second reservation.
                        bookingId = new Gson().fromJson(response, BookingRequest.class).getId();
                        // Chains the final handler, so its toast, finish and retry apply to the
                        // event step.
                        GuideApiClient.getInstance(BookingActivity.this).postEventBooking(event, bookingId, handler);
                    }
                })
                .setFinishListener(new ErrorDialogHandler.FinishCallback() {
                    @Override
                    public void onFinish() {
                        setLoadingVisible(false);
                    }
                });
        // a retry after the request was made only adds it to the event
        if (bookingId != null) {
            // Without an event, bookingId is never set, so this path is only reached in the event
            // flow.
            GuideApiClient.getInstance(this).postEventBooking(event, bookingId, handler);
            return;
        }
        // Dates go out as ISO strings, place, message and phone as raw field text, and the email
        // trimmed.
        GuideApiClient.getInstance(this).postReservation(guideId,
                DateConverter.formatIsoDate(dateStart), DateConverter.formatIsoDate(dateEnd),
                views.place.getText().toString(), views.message.getText().toString(),
                views.phone.getText().toString(), email, personCount, activityIds, reservationHandler);
    }
}
