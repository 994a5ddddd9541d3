/*
 * Chain step for ordinary runtime permissions. It sorts the controller's permissions into granted
 * ones, appended to grantedList, and waiting ones. With none waiting it finishes. On the first
 * pass with a callback, only the waiting ones go to that callback; otherwise the controller's
 * requestRuntime gets the full list.
 */
package app.permission;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import permissions.PermissionRequest;

public class RuntimePermissionStep extends PermissionStep {

    RuntimePermissionStep(PermissionController controller) {
        super(controller);
    }

    @Override
    public void request() {
        List<String> waitGrantList = new ArrayList<>();
        for (String permission : controller.permissions) {
            boolean hasGranted = PermissionRequest.isPermissionGranted(controller.context, permission);
            if (hasGranted) {
                controller.grantedList.add(permission);
            } else {
                waitGrantList.add(permission);
            }
        }
        if (waitGrantList.isEmpty()) {
            finish();
        } else if (controller.firstRequest && ((controller.permissionRequest != null) || (controller.grantFlagListener != null))) {
            // Explain the reason only before the first request
            controller.firstRequest = false;
            // Only the permissions actually sent out are recorded as requested; already granted
            // ones are left out.
            controller.requestedList.addAll(waitGrantList);
            if (controller.grantFlagListener != null) {
                controller.grantFlagListener.onGrantedWithFlag(host, waitGrantList, true);
            } else {
                controller.permissionRequest.request(host, waitGrantList);
            }
        } else {
            // This is reached once the callback has been used, or when none is registered, and it
            // passes every permission, granted ones included.
            controller.requestRuntime(controller.permissions, this);
        }
    }

    @Override
    public void requestAgain(List<String> permissionResults) {
        // A set removes duplicates: granted [A] plus results [A, B] gives {A, B}, in no fixed
        // order.
        Set<String> requestList = new HashSet<>();
        requestList.addAll(controller.grantedList);
        requestList.addAll(permissionResults);
        controller.requestRuntime(requestList, this);
    }
}
