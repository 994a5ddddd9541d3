package app.permission;

import android.Manifest;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import permissions.PermissionRequest;

/**
 * Chain step for background location. It finishes when the permission is not required, is skipped
 * below Android 10, is already granted, or no foreground location permission is held.
 */
public class BackgroundLocationStep extends PermissionStep {

    BackgroundLocationStep(PermissionController controller) {
        super(controller);
    }

    @Override
    public void request() {
        if (controller.isBackgroundLocationRequired()) {
            // Below Android 10 background location is not a separate runtime permission
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // On these versions the permission moves from pending to skipped and the step ends.
                controller.pendingList.remove(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                controller.skippedList.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                finish();
                return;
            }
            boolean hasBackgroundLocation = PermissionRequest.isPermissionGranted(controller.context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            if (hasBackgroundLocation) {
                finish();
            } else {
                boolean hasFineLocation = PermissionRequest.isPermissionGranted(controller.context, Manifest.permission.ACCESS_FINE_LOCATION);
                boolean hasCoarseLocation = PermissionRequest.isPermissionGranted(controller.context, Manifest.permission.ACCESS_COARSE_LOCATION);
                // Background location can only be requested once a foreground location permission is held
                if (hasFineLocation || hasCoarseLocation) {
                    // A grant flag listener takes precedence over permissionRequest. With neither
                    // set, the controller handles the request.
                    if ((controller.permissionRequest != null) || (controller.grantFlagListener != null)) {
                        List<String> permissionRequestList = new ArrayList<>();
                        permissionRequestList.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                        if (controller.grantFlagListener != null) {
                            controller.grantFlagListener.onGrantedWithFlag(host, permissionRequestList, true);
                        } else {
                            controller.permissionRequest.request(host, permissionRequestList);
                        }
                    } else {
                        requestAgain(null);
                    }
                } else {
                    // Without foreground location the step ends without asking.
                    finish();
                }
            }
        } else {
            finish();
        }
    }

    @Override
    public void requestAgain(List<String> permissionResults) {
        controller.handleBackgroundLocation(this);
    }
}
