package com.galvalin.guidefinder.android.screens.event;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.models.Event;
import com.galvalin.guidefinder.android.models.UserView;

import unnamed.ErrorDialogHandler;
import unnamed.EventApi;
import unnamed.EventStateChangeViews;

/**
 * Lets the user send a message about one user of an event, with a state change chosen by the
 * intent action.
 */
public class EventUserStateChangeWithMessageActivity extends ActionBarActivity {

    public static final String ACTION_ADMIN_REMOVES_PARTICIPANT = "action_admin_removes_participant";
    public static final String ACTION_USER_APPLIES = "action_user_applies";
    public static final String ACTION_USER_SENDS_MESSAGE = "action_user_sends_message";

    private EventStateChangeViews views;
    private Event event;
    private UserView affectedUser;
    private UserView.StateType targetState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_state_change);
        views = new EventStateChangeViews(this);

        event = getIntent().getParcelableExtra("extra_event");
        affectedUser = getIntent().getParcelableExtra("extra_affected_user");
        UserView recipient = getIntent().getParcelableExtra("extra_message_receipient");

        int info;
        // The action sets the target state. Any other action, including ACTION_USER_SENDS_MESSAGE
        // or none, takes the message branch, which needs extra_affected_user.
        if (ACTION_ADMIN_REMOVES_PARTICIPANT.equals(getIntent().getAction())) {
            targetState = UserView.StateType.NOTINEVENT;
            info = R.string.event_state_change_info_remove;
        } else if (ACTION_USER_APPLIES.equals(getIntent().getAction())) {
            targetState = UserView.StateType.APPLICANT;
            info = R.string.event_state_change_info_apply;
        } else {
            // a plain message keeps the user's state
            targetState = affectedUser.getState();
            info = R.string.event_state_change_info_message;
        }
        // The recipient extra must be present, since its label fills the info text.
        views.info.setText(getString(info, recipient.getLabel()));

        views.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        views.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    public void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setLoading(boolean isLoading) {
        views.progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        views.sendButton.setEnabled(!isLoading);
    }

    private void sendMessage() {
        // Disabling the send button while the request runs keeps a second tap from sending the
        // message twice.
        setLoading(true);
        EventApi.getInstance(this).updateUserState(event, affectedUser.getId(), views.message.getText().toString(), targetState,
                ErrorDialogHandler.create(this)
                .setSuccessListener(new ErrorDialogHandler.SuccessCallback() {
                    @Override
                    public void onSuccess(String response, boolean isCached) {
                        setLoading(false);
                        // Returns the affected user under the same extra key it came in with.
                        setResult(RESULT_OK, new Intent().putExtra("extra_affected_user", affectedUser));
                        finish();
                    }
                })
                .setFinishListener(new ErrorDialogHandler.FinishCallback() {
                    @Override
                    public void onFinish() {
                        setLoading(false);
                    }
                })
                .setRetryListener(new ErrorDialogHandler.RetryCallback() {
                    @Override
                    public void onRetry() {
                        // A retry reads the message field again, so edits made after the error are
                        // sent.
                        sendMessage();
                    }
                }));
    }
}
