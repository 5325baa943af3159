/*
 * Resolves drawable resource ids by name and carries out a button's configured action. The only
 * handled action type is "intent", which starts the activity named by the action string inside the
 * given package, with an optional data URI and extras.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;

import com.galvalin.guidefinder.android.models.button.Action;
import com.galvalin.guidefinder.android.models.button.Configuration;
import com.galvalin.guidefinder.android.models.button.Extra;

import java.util.List;

public class DynamicButtonHelper {

  /**
   * Returns android.R.id.empty for a null name. Otherwise it returns getIdentifier's result, which
   * is 0 when sourcePackage has no drawable of that name.
   */
  public static int getDrawableId(Context context, String sourcePackage, String fileName, boolean isLocal) {
    if (fileName == null) {
      return android.R.id.empty;
    }
    Resources res = context.getResources();
    return res.getIdentifier(fileName, "drawable", sourcePackage);
  }

  public static void handleButtonConfig(Context context, View view, String packageName, Configuration config) {
    if (config != null) {
      Action actionConfig = config.getButtonAction();
      // A null config, action, android action or type does nothing. Types other than "intent" are
      // only logged.
      if (actionConfig != null && actionConfig.getAndroidAction() != null && actionConfig.getAndroidAction().getType() != null) {
        Logger.log("DynamicButtonHelper", actionConfig.getAndroidAction().getType());
        if ("intent".equals(actionConfig.getAndroidAction().getType())) {
          launchIntent(context, packageName, actionConfig.getAndroidAction().getAction(), actionConfig.getAndroidAction().getData(), actionConfig.getExtra());
        } else {
          Logger.log("DynamicButtonHelper", "Unknown action: " + actionConfig.getAndroidAction().getType());
        }
      }
    }
  }

  private static void launchIntent(Context context, String packageName, String action, String data, List<Extra> extra) {
    Logger.log("DynamicButtonHelper", "Launching: " + action);
    Intent intent = new Intent();
    // The action string serves as the component's class name, so it must be a fully qualified
    // activity class inside packageName.
    intent.setComponent(new ComponentName(packageName, action));
    if (data != null) {
      intent.setData(Uri.parse(data));
    }
    if (extra != null && extra.size() > 0) {
      Extra.addExtrasToIntent(intent, extra);
    }
    try {
      // Failures to start, such as no matching activity, are logged and swallowed.
      context.startActivity(intent);
    } catch (Exception ex) {
      Logger.log("DynamicButtonHelper", "unable to start activity: " + action + " (" + packageName + ")");
    }
  }
}
