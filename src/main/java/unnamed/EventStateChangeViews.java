/*
 * Looks up the state-change-with-message screen's widgets by id and, while doing so, hands the
 * toolbar to the activity for setup.
 */
package unnamed;

import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.screens.event.EventUserStateChangeWithMessageActivity;

public class EventStateChangeViews {

    /**
     * Package-private; it is configured by the activity during construction and not read again
     * here.
     */
    Toolbar toolbar;

    public ProgressBar progressBar;
    public TextView message;
    public TextView info;
    public Button sendButton;
    public Button cancelButton;

    public EventStateChangeViews(final EventUserStateChangeWithMessageActivity activity) {
        toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // Building this holder therefore also sets up the activity's toolbar, so it must happen
        // after the layout is set.
        activity.setupToolbar(toolbar);

        progressBar = (ProgressBar) activity.findViewById(R.id.progressBar);
        // The id names an edit field, and the cast to TextView still works because EditText
        // extends TextView.
        message = (TextView) activity.findViewById(R.id.etMessage);
        info = (TextView) activity.findViewById(R.id.tvInfo);
        sendButton = (Button) activity.findViewById(R.id.btnSend);
        cancelButton = (Button) activity.findViewById(R.id.btnCancel);
    }
}
