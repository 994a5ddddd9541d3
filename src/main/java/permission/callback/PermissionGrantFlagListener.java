/*
 * Callback receiving a PermissionGroup, its granted permissions, and a justFromSettings flag on
 * top of the plain grant callback.
 */
package permission.callback;

import java.util.List;

import app.permission.PermissionGroup;

public interface PermissionGrantFlagListener {

    public void onGrantedWithFlag(PermissionGroup group, List<String> grantedPermissions, boolean justFromSettings);
}
