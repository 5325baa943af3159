/*
 * Collects the toolbar, web view and analytics checkbox of the web view screen. Each field is a
 * plain findViewById, so the activity's layout must already be set.
 */
package unnamed;

import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.screens.imprint.WebViewActivity;

public class ImprintViewHolder {
    public Toolbar toolbar;
    public WebView webView;
    public CheckBox allowGoogleAnalyticsBox;

    public ImprintViewHolder(WebViewActivity activity) {
        this.toolbar = (Toolbar) activity.findViewById(R.id.toolbar);

        allowGoogleAnalyticsBox = (CheckBox) activity.findViewById(R.id.cbAllowGoogleAnalytics);
        webView = (WebView) activity.findViewById(R.id.wvContent);
    }
}
