/*
 * Base for the booking detail screens' view holders: it looks up the widgets that every detail
 * layout shares, by id from the activity. Subclasses call this constructor first and then add
 * their own lookups. A missing id leaves its field null; a widget of another type throws
 * ClassCastException.
 */
package unnamed;

import android.support.v7.widget.Toolbar;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.screens.booking.BookingDetailActivity;

public abstract class BookingDetailViews {

    public Toolbar toolbar;
    public ProgressBar progressBar;
    /**
     * Package-private, unlike its neighbours, so only classes in this package can reach it.
     */
    ScrollView scrollContainer;
    public TextView bookingId;
    public TextView period;
    public TextView detailActivities;
    public TextView message;
    public TextView detailPersonCount;
    public TextView location;
    public TextView requestDate;

    /**
     * Accepts any BookingDetailActivity, so subclasses pass their more specific activity types
     * straight through.
     */
    public BookingDetailViews(BookingDetailActivity activity) {
        toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        progressBar = (ProgressBar) activity.findViewById(R.id.progressBar);
        scrollContainer = (ScrollView) activity.findViewById(R.id.scrollContainer);
        bookingId = (TextView) activity.findViewById(R.id.tvId);
        period = (TextView) activity.findViewById(R.id.tvPeriod);
        detailActivities = (TextView) activity.findViewById(R.id.tvDetailActivities);
        detailPersonCount = (TextView) activity.findViewById(R.id.tvPersonCount);
        location = (TextView) activity.findViewById(R.id.tvLocation);
        message = (TextView) activity.findViewById(R.id.tvMessage);
        requestDate = (TextView) activity.findViewById(R.id.tvRequestDate);
    }
}
