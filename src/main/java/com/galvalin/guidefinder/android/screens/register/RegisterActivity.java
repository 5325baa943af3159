package com.galvalin.guidefinder.android.screens.register;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.galvalin.guidefinder.android.R;
import com.janrain.android.Jump;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Logger;
import unnamed.MapJoiner;
import unnamed.RegisterViews;

public class RegisterActivity extends ActionBarActivity {

    public static enum RegistrationMode {
        NewUser,
        SecondScreen
    }

    private static final String TAG = RegisterActivity.class.getSimpleName();
    private RegisterViews views;
    private RegistrationMode mode;
    private String socialRegistrationToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        views = new RegisterViews(this);
        setSupportActionBar(views.toolbar);

        mode = (RegistrationMode) getIntent().getSerializableExtra("extra_registration_mode");
        if (mode == RegistrationMode.SecondScreen) {
            // two step social sign in: no password, prefilled from the provider's record
            socialRegistrationToken = getIntent().getStringExtra("extra_social_registration_token");
            views.passwordRow.setVisibility(View.GONE);
            views.passwordRepeatRow.setVisibility(View.GONE);
            try {
                JSONObject record = new JSONObject(getIntent().getStringExtra("extra_preregistration_record"));
                views.displayNameInput.setText(record.optString("displayName"));
                views.firstNameInput.setText(record.optString("givenName"));
                views.lastNameInput.setText(record.optString("familyName"));
                views.emailInput.setText(record.optString("email"));
            } catch (JSONException e) {
                Logger.log(TAG, "invalid preregistration record: " + e.getMessage());
            }
        }

        views.guideContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.fmo_web_register_guide_url))));
            }
        });
        views.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        views.acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    private String text(EditText input) {
        return input.getText().toString().trim();
    }

    private void showError(String message) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.janrain_error_dialog_title)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_button_ok, null)
                .show();
    }

    private void setLoadingVisible(boolean isVisible) {
        views.progressBar.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        views.acceptButton.setEnabled(!isVisible);
    }

    private void register() {
        String password = views.passwordInput.getText().toString();
        if (TextUtils.isEmpty(text(views.displayNameInput)) || TextUtils.isEmpty(text(views.firstNameInput))
                || TextUtils.isEmpty(text(views.lastNameInput)) || TextUtils.isEmpty(text(views.emailInput))
                || (mode != RegistrationMode.SecondScreen && TextUtils.isEmpty(password))) {
            showError(getString(R.string.register_error_incomplete));
            return;
        }
        if (mode != RegistrationMode.SecondScreen && !password.equals(views.passwordRepeatInput.getText().toString())) {
            showError(getString(R.string.register_error_password));
            return;
        }

        JSONObject newUser = new JSONObject();
        try {
            newUser.put("email", text(views.emailInput))
                    .put("displayName", text(views.displayNameInput))
                    .put("givenName", text(views.firstNameInput))
                    .put("familyName", text(views.lastNameInput))
                    .put("phone", text(views.phoneInput));
            if (mode != RegistrationMode.SecondScreen) {
                newUser.put("password", password);
            }
        } catch (JSONException e) {
            Logger.log(TAG, e.getMessage());
        }

        setLoadingVisible(true);
        Jump.registerNewUser(newUser, socialRegistrationToken, new Jump.SignInResultHandler() {
            @Override
            public void onSuccess() {
                Logger.log(TAG, "registration SUCCESS");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(SignInError error) {
                Logger.log(TAG, "registration FAILURE");
                setLoadingVisible(false);
                String message = error.captureApiError != null
                        ? MapJoiner.join(error.captureApiError.getLocalizedValidationErrorMessages()) : null;
                if (TextUtils.isEmpty(message) && error.captureApiError != null) {
                    message = error.captureApiError.error_description;
                }
                showError(TextUtils.isEmpty(message) ? getString(R.string.janrain_error_dialog_message_unknown) : message);
            }
        });
    }
}
