/*
 * Permission chain step for all-files storage management, which acts only when the controller
 * requires it and the device runs Android 11 or later. It ends at once if access is already held
 * or if no callback is registered. Otherwise it hands the single permission to the controller's
 * grant-flag listener, which is preferred over the plain request callback when both are set.
 * Retrying is left to the controller.
 */
package app.permission;

import android.Manifest;
import android.os.Build;
import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

public class AllFilesAccessStep extends PermissionStep {

    AllFilesAccessStep(PermissionController controller) {
        super(controller);
    }

    @Override
    public void request() {
        if (controller.isAllFilesAccessRequired() && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)) {
            boolean hasGranted = Environment.isExternalStorageManager();
            if (hasGranted) {
                finish();
            } else {
                if ((controller.permissionRequest != null) || (controller.grantFlagListener != null)) {
                    List<String> permissionRequestList = new ArrayList<>();
                    permissionRequestList.add(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
                    if (controller.grantFlagListener != null) {
                        controller.grantFlagListener.onGrantedWithFlag(host, permissionRequestList, true);
                    } else {
                        controller.permissionRequest.request(host, permissionRequestList);
                    }
                } else {
                    finish();
                }
            }
        } else {
            finish();
        }
    }

    @Override
    public void requestAgain(List<String> permissionResults) {
        // The result list is ignored, and what happens on retry is entirely up to the controller's
        // handleAllFilesAccess.
        controller.handleAllFilesAccess(this);
    }
}
