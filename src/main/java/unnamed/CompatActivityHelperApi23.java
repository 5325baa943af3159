/*
 * Routes runtime permission calls through one static helper. requestPermissions first gives an
 * activity that implements PermissionRequestListener a callback with the request code, then asks
 * the system.
 */
package unnamed;

import android.app.Activity;

public class CompatActivityHelperApi23 {

    // the listener is notified before the permissions are requested
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (activity instanceof PermissionRequestListener) {
            ((PermissionRequestListener) activity).onBeforePermissionRequest(requestCode);
        }

        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * Implemented by an activity that wants the request code just before the system dialog is
     * requested.
     */
    public interface PermissionRequestListener {
        void onBeforePermissionRequest(int requestCode);
    }
}
