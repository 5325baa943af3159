/*
 * Shows an HTML file from the app's assets in a WebView, with the file name and toolbar title
 * taken from intent extras. When extra_show_ga_opt_in_out is set, it also shows a checkbox that
 * reads and writes the AppHelper enabled flag.
 */
package com.galvalin.guidefinder.android.screens.imprint;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import com.galvalin.guidefinder.android.R;

import unnamed.AppHelper;
import unnamed.ImprintViewHolder;

public class WebViewActivity extends ActionBarActivity {

    private ImprintViewHolder views;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        views = new ImprintViewHolder(this);
        setSupportActionBar(views.toolbar);
        getSupportActionBar().setTitle(getIntent().getStringExtra("extra_title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // extra_filename is a path relative to the assets folder.
        views.webView.loadUrl("file:///android_asset/" + getIntent().getStringExtra("extra_filename"));

        // the privacy statement lets the user opt in or out of Google Analytics
        if (getIntent().getBooleanExtra("extra_show_ga_opt_in_out", false)) {
            views.allowGoogleAnalyticsBox.setVisibility(View.VISIBLE);
            // The box is set to the stored flag before the listener is attached, so this first
            // setChecked does not write the flag back.
            views.allowGoogleAnalyticsBox.setChecked(AppHelper.getInstance(this).isEnabled());
            views.allowGoogleAnalyticsBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each toggle is saved at once, with no confirm step.
                    AppHelper.getInstance(WebViewActivity.this).setEnabled(isChecked);
                }
            });
        } else {
            views.allowGoogleAnalyticsBox.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
