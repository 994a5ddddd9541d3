/*
 * Callback receiving an all-granted flag plus the lists of granted and denied permissions.
 */
package permission.callback;

import java.util.List;

public interface PermissionResultListener {

    public void onResult(boolean allGranted, List<String> grantedPermissions, List<String> deniedPermissions);
}
