/*
 * Base for screens that show one booking. A subclass calls bindBooking with its view holder, which
 * parses the booking JSON from the "extra_booking" extra and fills the shared fields; booking is
 * usable only after that call. createUpdateHandler shows the progress bar and returns a handler
 * whose success sets RESULT_OK and closes the screen. Both methods take the same view holder, so
 * the subclass's layout must provide the views they touch.
 */
package com.galvalin.guidefinder.android.screens.booking;

import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.models.BookingRequest;
import com.google.gson.Gson;

import org.joda.time.DateTime;

import unnamed.BookingDetailViews;
import unnamed.DateConverter;
import unnamed.ErrorDialogHandler;

public abstract class BookingDetailActivity extends ActionBarActivity {

    protected BookingRequest booking;

    // reads the booking handed over by BookingOverviewActivity and shows its common part
    protected void bindBooking(final BookingDetailViews views) {
        // Gson rebuilds the BookingRequest from the JSON string the caller put into the intent.
        booking = new Gson().fromJson(getIntent().getStringExtra("extra_booking"), BookingRequest.class);

        setSupportActionBar(views.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        views.bookingId.setText(booking.getId());
        views.period.setText(booking.getPeriodFormatted(this));
        views.detailActivities.setText(booking.getActivitiesFormatted());
        // Group size 4 is shown as "4 " followed by the participants label.
        views.detailPersonCount.setText(booking.getGroupSize() + " " + getString(R.string.booking_label_participants));
        views.location.setText(booking.getLocation());
        views.message.setText(booking.getMessage());
        // Joda's DateTime parses the ISO timestamp string, which is then shown in dotted date
        // form.
        views.requestDate.setText(DateConverter.formatDotDate(new DateTime(booking.getCreatedDateTime())));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // handler for a change of the booking: the overview reloads on RESULT_OK
    protected ErrorDialogHandler createUpdateHandler(final BookingDetailViews views) {
        // The progress bar appears as soon as the handler is created, so call this right before
        // the request.
        views.progressBar.setVisibility(View.VISIBLE);
        return ErrorDialogHandler.create(this)
                .setSuccessListener(new ErrorDialogHandler.SuccessCallback() {
                    @Override
                    public void onSuccess(String response, boolean isCached) {
                        // Hidden on success as well as in onFinish, and then the result is set
                        // before the screen closes.
                        views.progressBar.setVisibility(View.INVISIBLE);
                        setResult(RESULT_OK);
                        finish();
                    }
                })
                .setFinishListener(new ErrorDialogHandler.FinishCallback() {
                    @Override
                    public void onFinish() {
                        views.progressBar.setVisibility(View.INVISIBLE);
                    }
                });
    }
}
