/*
 * Holds the booking overview screen's toolbar, progress bar and list, looked up by id from the
 * activity once its layout is set.
 */
package unnamed;

import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.screens.booking.BookingOverviewActivity;

public class BookingOverviewViews {

    public Toolbar toolbar;
    public ProgressBar progressBar;
    public ListView list;

    public BookingOverviewViews(BookingOverviewActivity activity) {
        toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        progressBar = (ProgressBar) activity.findViewById(R.id.progressBar);
        // The id must name a ListView in the layout, or the cast throws.
        list = (ListView) activity.findViewById(R.id.list);
    }
}
