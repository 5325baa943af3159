/*
 * Static wrappers that call the newer Activity API when the SDK level allows and fall back
 * otherwise. Below API 16 the options bundle is dropped and finishAffinity becomes a plain finish.
 * Below API 23 no permission request is made. Instead, if the activity implements
 * PermissionResultCallback, the current grant states are posted back to it through the main
 * looper, so the callback runs after requestPermissions returns. If the activity does not
 * implement it, nothing happens.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

public class CompatActivityHelper extends ContextCompat {

    public static void startActivity(Activity activity, Intent intent, Bundle options) {
        // Below 16 the options bundle is ignored and the activity starts with default behaviour.
        if (Build.VERSION.SDK_INT >= 16) {
            activity.startActivity(intent, options);
        } else {
            activity.startActivity(intent);
        }
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode, Bundle options) {
        if (Build.VERSION.SDK_INT >= 16) {
            activity.startActivityForResult(intent, requestCode, options);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static void finishAffinity(Activity activity) {
        if (Build.VERSION.SDK_INT >= 16) {
            activity.finishAffinity();
        } else {
            // Below 16 only this activity is finished; other activities in its task stay.
            activity.finish();
        }
    }

    public static void requestPermissions(final Activity activity, final String[] permissions,
                                          final int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            // API 23 and above goes to the runtime permission request in
            // CompatActivityHelperApi23.
            CompatActivityHelperApi23.requestPermissions(activity, permissions, requestCode);
        } else if (activity instanceof PermissionResultCallback) {
            // Before API 23 the current grant states are reported straight back to the callback
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    final int[] grantResults = new int[permissions.length];

                    PackageManager packageManager = activity.getPackageManager();
                    String packageName = activity.getPackageName();

                    // An empty permissions array still reaches the callback, with an empty results
                    // array.
                    final int permissionCount = permissions.length;
                    for (int i = 0; i < permissionCount; i++) {
                        // Each entry is PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED,
                        // reflecting the install-time state.
                        grantResults[i] = packageManager.checkPermission(permissions[i], packageName);
                    }

                    ((PermissionResultCallback)activity).onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            });
        }
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT >= 23) {
            return CompatActivityHelperApi23.shouldShowRationale(activity, permission);
        } else {
            // Below 23 permissions are granted at install, so there is never a rationale to show.
            return false;
        }
    }

    public interface PermissionResultCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions,
                                        int[] grantResults);
    }
}
