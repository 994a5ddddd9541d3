/*
 * Chooses which runtime media or storage permissions the app needs on this API level. It checks
 * whether they are granted, whether a rationale should be shown for any of them, and can open the
 * app's system settings page so the user can grant them by hand.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;

public class PermissionUtils {

    public static String[] getRequiredPermissions() {
        // From Android 13 (TIRAMISU) on, the granular video and audio read permissions are needed;
        // below that, write access to external storage.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_AUDIO
            };
        } else {
            return new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        }
    }

    public static boolean hasAllPermissions(Activity activity) {
        // Returns false as soon as any required permission is missing; every one must be granted.
        for (String permission : getRequiredPermissions()) {
            if (!hasPermission(activity, permission)) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasPermission(Activity activity, String permission) {
        // A null activity counts as not granted.
        if (activity == null) return false;
        return activity.checkCallingOrSelfPermission(permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" scheme with this app's package name opens this app's details page in
        // system settings.
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
    }


    /**
     * 仅在用户拒绝了某个权限，但没勾选“不再提示”时为 true
     */
    public static boolean shouldShowAnyPermissionRationale(Activity activity) {
        // Returns true if any required permission needs a rationale.
        for (String permission : getRequiredPermissions()) {
            if (shouldShowPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 仅在用户拒绝了某个权限，但没勾选“不再提示”时为 true
     */
    public static boolean shouldShowPermissionRationale(Activity activity, String permission) {
        // A null activity yields false, meaning no rationale is shown.
        if (activity == null) return false;
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }
}
