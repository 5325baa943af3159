/*
 * Looks up the registration screen's views once and keeps them as public fields. These are the
 * toolbar, progress bar, guide text, personal-data and password inputs, the table rows that hold
 * the two password inputs, and the cancel and accept buttons. The activity's content view must
 * already be set. Each cast must match the widget class in the layout, or construction fails with
 * a ClassCastException.
 */
package unnamed;

import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.screens.register.RegisterActivity;

public class RegisterViews {
    public Toolbar toolbar;
    public ProgressBar progressBar;
    public ViewGroup guideContainer;
    public TextView guideTextView;

    public EditText displayNameInput;
    public EditText firstNameInput;
    public EditText lastNameInput;
    public EditText emailInput;
    public EditText phoneInput;
    public EditText passwordInput;
    public EditText passwordRepeatInput;

    /**
     * The rows are kept as well as their inputs, so callers can act on a whole password row, label
     * included, rather than only on its field.
     */
    public TableRow passwordRow;
    public TableRow passwordRepeatRow;

    public Button cancelButton;
    public Button acceptButton;

    public RegisterViews(RegisterActivity activity) {
        toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        progressBar = (ProgressBar) activity.findViewById(R.id.progressBar);
        // The guide container is held as a plain ViewGroup, so any layout type under that id fits,
        // while its text view is kept separately.
        guideContainer = (ViewGroup) activity.findViewById(R.id.registerGuideContainer);
        guideTextView = (TextView) activity.findViewById(R.id.tvRegisterGuide2);

        displayNameInput = (EditText) activity.findViewById(R.id.etDisplayName);
        firstNameInput = (EditText) activity.findViewById(R.id.etFirstName);
        lastNameInput = (EditText) activity.findViewById(R.id.etLastName);
        emailInput = (EditText) activity.findViewById(R.id.etEmail);
        phoneInput = (EditText) activity.findViewById(R.id.etPhone);
        passwordInput = (EditText) activity.findViewById(R.id.etPassword);
        passwordRepeatInput = (EditText) activity.findViewById(R.id.etPasswordRepeat);

        passwordRow = (TableRow) activity.findViewById(R.id.rowPassword);
        passwordRepeatRow = (TableRow) activity.findViewById(R.id.rowPasswordRepeat);

        cancelButton = (Button) activity.findViewById(R.id.btnCancel);
        acceptButton = (Button) activity.findViewById(R.id.btnAccept);
    }
}
