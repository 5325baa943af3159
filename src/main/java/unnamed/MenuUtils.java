/*
 * Thin wrapper that asks the activity to rebuild its options menu.
 */
package unnamed;

import android.app.Activity;

public class MenuUtils {

  public static void invalidateMenu(Activity activity) {
    activity.invalidateOptionsMenu();
  }

}
