/*
 * Holds the toolbar, progress bar and date picker shared by the calendar screens, looked up by id;
 * subclasses extend it with their own widgets.
 */
package unnamed;

import android.support.v7.widget.Toolbar;
import android.widget.ProgressBar;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.screens.calendar.CalendarActivity;
import com.squareup.timessquare.CalendarPickerView;

public class CalendarViews {

    public Toolbar toolbar;
    public ProgressBar progressBar;
    public CalendarPickerView calendar;

    /**
     * Subclasses pass their own activities here, so each of those activities must be a
     * CalendarActivity.
     */
    public CalendarViews(CalendarActivity activity) {
        toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        progressBar = (ProgressBar) activity.findViewById(R.id.progressBar);
        calendar = (CalendarPickerView) activity.findViewById(R.id.calendar);
    }
}
