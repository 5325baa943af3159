/*
 * Holds the booking edit form's widgets: the date and period labels, the activity toggles, the
 * text inputs, the person-count stepper buttons and the send button. Each one is looked up once by
 * id from the activity when the holder is built. The activity reads and fills the public fields
 * directly, so it must build this holder after its layout is set. A missing id leaves its field
 * null; a widget of the wrong type throws ClassCastException at construction.
 */
package unnamed;

import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.screens.booking.BookingActivity;
import com.galvalin.guidefinder.android.views.toggle.ToggleLayout;

public class BookingEditViews {

    public Toolbar toolbar;
    public ProgressBar progressBar;
    public TextView toDate;
    public TextView fromDate;
    public TextView period;
    public ToggleLayout activityContainer;
    public EditText place;
    public EditText message;
    public EditText phone;
    public EditText email;
    public EditText personCount;
    public ImageButton increaseButton;
    public ImageButton decreaseButton;
    public Button sendButton;

    public BookingEditViews(BookingActivity activity) {
        toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        progressBar = (ProgressBar) activity.findViewById(R.id.progressBar);
        toDate = (TextView) activity.findViewById(R.id.tvTo);
        fromDate = (TextView) activity.findViewById(R.id.tvFrom);
        period = (TextView) activity.findViewById(R.id.tvPeriod);
        // ToggleLayout is a custom class, so the layout must declare that exact type (or a
        // subclass) under this id.
        activityContainer = (ToggleLayout) activity.findViewById(R.id.activityContainer);
        place = (EditText) activity.findViewById(R.id.etPlace);
        message = (EditText) activity.findViewById(R.id.etMessage);
        phone = (EditText) activity.findViewById(R.id.etPhone);
        email = (EditText) activity.findViewById(R.id.etEmail);
        // The person count is an EditText, so its text arrives as a string and any number must be
        // parsed by the caller.
        personCount = (EditText) activity.findViewById(R.id.etPersonCount);
        increaseButton = (ImageButton) activity.findViewById(R.id.ibtnIncrease);
        decreaseButton = (ImageButton) activity.findViewById(R.id.ibtnDecrease);
        sendButton = (Button) activity.findViewById(R.id.btnSend);
    }
}
