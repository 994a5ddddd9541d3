/*
 * Callback receiving a PermissionGroup and the permissions granted within it.
 */
package permission.callback;

import java.util.List;

import app.permission.PermissionGroup;

public interface PermissionGrantListener {

    public void onGranted(PermissionGroup group, List<String> grantedPermissions);
}
