/*
 * Lazy singleton over the app's analytics. It casts the application context to GFApplication,
 * sends event hits through that application's tracker, and reads or sets its analytics-enabled
 * flag.
 */
package unnamed;

import android.content.Context;

import com.galvalin.guidefinder.android.GFApplication;
import com.google.android.gms.analytics.HitBuilders;

public class AppHelper {
  private GFApplication application;

  private static AppHelper instance;

  private AppHelper(Context context) {
    this.application = (GFApplication) context.getApplicationContext();
  }

  /**
   * Only the first context passed in is kept, and later contexts are ignored. The null check has
   * no locking, so the first call is expected to come from one thread.
   */
  public static AppHelper getInstance(Context context) {
    if (instance == null) {
      instance = new AppHelper(context);
    }
    return instance;
  }

  public void submitEvent(String category, String action, String label) {
    this.application.getTracker().send(new HitBuilders.EventBuilder().setCategory(category)
            .setAction(action)
            .setLabel(label)
            .build());
  }

  public void setEnabled(boolean enabled) {
    this.application.setAnalyticsEnabled(enabled);
  }

  public boolean isEnabled() {
    return this.application.isAnalyticsEnabled();
  }
}
