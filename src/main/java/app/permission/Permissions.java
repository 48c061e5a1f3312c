/*
 * Checks and asks for the three runtime permissions the app needs: camera, and writing and reading
 * external storage. One request covers all three, with request code 100, and the answer arrives in
 * the activity's onRequestPermissionsResult (PAGE_Home passes it on to its content fragment).
 * shouldShowRationale and openAppSettings serve the case where the user has already refused: the
 * first tells whether an explanation is due, and the second opens the settings page where a
 * refused permission can still be granted.
 */
package app.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class Permissions {

    /**
     * The order in which they are asked, so grantResults[0..2] of request 100 answer them.
     */
    public static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    public static boolean isCameraGranted(Activity activity) {
        return isGranted(activity, Manifest.permission.CAMERA);
    }

    public static boolean isWriteStorageGranted(Activity activity) {
        return isGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean isReadStorageGranted(Activity activity) {
        return isGranted(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static boolean isGranted(Activity activity, String permission) {
        // Compares the result against PERMISSION_GRANTED, so any denied state gives false.
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity activity) {
        // All three permissions are asked together, and 100 is the requestCode the result handler
        // sees.
        ActivityCompat.requestPermissions(activity, PERMISSIONS, 100);
    }

    /**
     * True as soon as any one of the three wants an explanation. The call gives false both for a
     * permission never asked for and for one refused with "don't ask again", so false alone cannot
     * tell those two cases apart.
     */
    public static boolean shouldShowRationale(Activity activity) {
        for (String permission : PERMISSIONS) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens this app's page in the system settings, where the permissions can be granted.
     */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
