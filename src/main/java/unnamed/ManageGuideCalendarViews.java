/*
 * Adds an apply button to the shared calendar widgets. The toolbar, progress bar and calendar are
 * looked up once more, with the same ids the base constructor already used.
 */
package unnamed;

import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.ProgressBar;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.screens.calendar.ManageGuideCalendarActivity;
import com.squareup.timessquare.CalendarPickerView;

public class ManageGuideCalendarViews extends CalendarViews {

    public Button applyButton;

    public ManageGuideCalendarViews(ManageGuideCalendarActivity activity) {
        super(activity);

        toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        progressBar = (ProgressBar) activity.findViewById(R.id.progressBar);
        calendar = (CalendarPickerView) activity.findViewById(R.id.calendar);
        // The only widget that CalendarViews does not already hold.
        applyButton = (Button) activity.findViewById(R.id.btnApply);
    }
}
