/*
 * Permission chain step for modifying system settings, run when the controller requires it. On a
 * new enough device and target SDK, it checks Settings.System.canWrite. If the permission is not
 * held, it passes it to the grant-flag listener when set, or else to the plain request callback,
 * and finishes when neither exists. On older setups the permission is counted as granted and
 * removed from the pending list. Retrying is delegated to the controller.
 */
package app.permission;

import android.Manifest;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

public class WriteSettingsStep extends PermissionStep {

    WriteSettingsStep(PermissionController controller) {
        super(controller);
    }

    @Override
    public void request() {
        if (controller.isWriteSettingsRequired()) {
            // Both the runtime and the target SDK must reach API 23; an app targeting lower on a
            // newer device is treated as already holding the permission.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (controller.targetSdkVersion() >= Build.VERSION_CODES.M)) {
                boolean hasGranted = Settings.System.canWrite(controller.context);
                if (hasGranted) {
                    finish();
                } else {
                    if ((controller.permissionRequest != null) || (controller.grantFlagListener != null)) {
                        List<String> permissionRequestList = new ArrayList<>();
                        permissionRequestList.add(Manifest.permission.WRITE_SETTINGS);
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
                // Before Android 6.0 the write settings permission is granted at install time
                controller.grantedList.add(Manifest.permission.WRITE_SETTINGS);
                controller.pendingList.remove(Manifest.permission.WRITE_SETTINGS);
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void requestAgain(List<String> permissionResults) {
        controller.handleWriteSettings(this);
    }

}
