/*
 * Parses one month of availability from a JSON string with Gson on a background thread, then
 * reports the result to a listener on the UI thread. doInBackground takes the raw JSON as its
 * first parameter and passes it to loadAvailability, which files each day's date into one of three
 * lists by its availability value. onPostExecute routes the parsed response through deliverResult,
 * which hands the three lists and the response to the listener. The lists are instance state: they
 * are filled during the background step and read afterwards.
 */
package unnamed;

import android.os.AsyncTask;

import com.galvalin.guidefinder.android.models.AvailabilityForMonthResponse;
import com.galvalin.guidefinder.android.models.GuideProfile;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AvailabilityLoadTask extends AsyncTask {

    private static final String TAG = AvailabilityLoadTask.class.getSimpleName();

    /**
     * Called once, from deliverResult; a null listener makes that call throw a
     * NullPointerException.
     */
    private AvailabilityListener listener;
    /**
     * Filled on the background thread by loadAvailability and read on the UI thread by
     * deliverResult; AsyncTask runs the first step before the second.
     */
    private List<Date> availableDates = new ArrayList<>();
    private List<Date> unavailableDates = new ArrayList<>();
    private List<Date> bookedDates = new ArrayList<>();

    public AvailabilityLoadTask(AvailabilityListener listener) {
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Only params[0] is read, and it must be the JSON string; any other type throws
        // ClassCastException here.
        return loadAvailability((String) params[0]);
    }

    /**
     * Only responses[0] is used. If parsing yields null, or the response's day list is null, the
     * loop throws a NullPointerException.
     */
    protected AvailabilityForMonthResponse loadAvailability(String... responses) {
        AvailabilityForMonthResponse response = parseResponse(responses[0]);
        // For example, a day marked Booked is added to bookedDates; a day whose value matches none
        // of the three branches lands in no list.
        for (AvailabilityForMonthResponse.AvailabilityForDay day : response.getDays()) {
            if (day.getAvailability() == GuideProfile.Availability.Available) {
                availableDates.add(day.toDate());
            } else if (day.getAvailability() == GuideProfile.Availability.NotAvailable) {
                unavailableDates.add(day.toDate());
            } else if (day.getAvailability() == GuideProfile.Availability.Booked) {
                bookedDates.add(day.toDate());
            }
        }
        // Returned so that onPostExecute receives the parsed object along with the three lists
        // filled above.
        return response;
    }

    private AvailabilityForMonthResponse parseResponse(String next) {
        // Logs the raw JSON before parsing.
        Logger.log(TAG + " parsing next response:", next);

        // Maps the JSON fields onto AvailabilityForMonthResponse; a new Gson instance is made on
        // each call.
        return new Gson().fromJson(next, AvailabilityForMonthResponse.class);
    }


    @Override
    protected void onPostExecute(Object response) {
        // The cast matches doInBackground, which returns loadAvailability's
        // AvailabilityForMonthResponse.
        deliverResult((AvailabilityForMonthResponse) response);
    }

    /**
     * Runs on the UI thread and passes the task's own list instances, not copies, to the listener.
     */
    protected void deliverResult(AvailabilityForMonthResponse response) {
        super.onPostExecute(response);
        listener.onAvailabilityLoaded(availableDates, unavailableDates, bookedDates, response);
    }

    /**
     * Receives the dates grouped by availability together with the full parsed response.
     */
    public interface AvailabilityListener {
        void onAvailabilityLoaded(List<Date> availableDates, List<Date> unavailableDates,
                                  List<Date> bookedDates, AvailabilityForMonthResponse response);
    }
}
