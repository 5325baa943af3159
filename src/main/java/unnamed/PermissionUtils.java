/*
 * Checks and requests the fine-location and external-storage-read runtime permissions, returning 0
 * when already granted and 1 otherwise. checkLocationPermission only checks, and returns -1 when
 * the permission is missing.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

    public static int checkLocationPermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return 0;
        } else {
            return -1;
        }
    }

    public static int requestLocationPermission(Activity activity, int requestCode) {
        return requestLocationPermission(activity, requestCode, false);
    }

    public static int requestLocationPermission(Activity activity, int requestCode, boolean hideRationale) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // With hideRationale set and the system saying an explanation is due, returns 1
            // without launching the dialog, leaving the caller to explain first. Without
            // hideRationale, the dialog is always requested.
            if (hideRationale && ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                return 1;
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
            }
        } else {
            return 0;
        }
        // Reached after launching the request. The grant or denial arrives later in the Activity's
        // onRequestPermissionsResult with the given requestCode, so 1 here means not yet granted.
        return 1;
    }

    public static int requestStoragePermission(Activity activity, int requestCode) {
        return requestStoragePermission(activity, requestCode, false);
    }

    /**
     * Follows the same flow as the location request, for READ_EXTERNAL_STORAGE.
     */
    public static int requestStoragePermission(Activity activity, int requestCode, boolean hideRationale) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (hideRationale && ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                return 1;
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
            }
        } else {
            return 0;
        }
        return 1;
    }
}
