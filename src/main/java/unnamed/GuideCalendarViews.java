/*
 * Adds the start and end date buttons and a send button to the shared calendar widgets, all looked
 * up by id from the activity.
 */
package unnamed;

import android.widget.Button;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.screens.calendar.GuideCalendarActivity;
import com.galvalin.guidefinder.android.views.DoubleTextViewButton;

public class GuideCalendarViews extends CalendarViews {

    public DoubleTextViewButton startDateButton;
    public DoubleTextViewButton endDateButton;
    public Button sendButton;

    public GuideCalendarViews(GuideCalendarActivity activity) {
        // Fills the toolbar, progress bar and calendar first, from the same activity.
        super(activity);

        startDateButton = (DoubleTextViewButton) activity.findViewById(R.id.btnDateStart);
        endDateButton = (DoubleTextViewButton) activity.findViewById(R.id.btnDateEnd);
        sendButton = (Button) activity.findViewById(R.id.btnSend);
    }
}
