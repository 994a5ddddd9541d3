/*
 * Callback receiving a PermissionResult together with the list of denied permissions.
 */
package permission.callback;

import java.util.List;

import app.permission.PermissionResult;

public interface PermissionDenyListener {

    public void onDenied(PermissionResult result, List<String> deniedPermissions);
}
