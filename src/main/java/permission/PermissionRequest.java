/*
 * Small builder over PermissionX. with stores the fragment, permissions stores the array, and
 * request hands both to PermissionX and relays its single result callback to the app's own
 * listener interface. Calls must run in that order, because request reads both fields.
 */
package permission;

import androidx.fragment.app.Fragment;

import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;

import java.util.List;

import permission.callback.PermissionResultListener;

/**
 * Runtime permission request over PermissionX: with(fragment).permissions(...).request(listener).
 */
public class PermissionRequest {
    private Fragment fragment;
    private String[] permissions;

    private PermissionRequest(Fragment fragment) {
        this.fragment = fragment;
    }

    public static PermissionRequest with(Fragment fragment) {
        return new PermissionRequest(fragment);
    }

    /**
     * Keeps the varargs array as given; calling permissions twice keeps only the last set.
     */
    public PermissionRequest permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request(final PermissionResultListener listener) {
        PermissionX.init(fragment)
                .permissions(permissions)
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                        // All three values pass through unchanged, so the listener sees exactly
                        // what PermissionX reported.
                        listener.onResult(allGranted, grantedList, deniedList);
                    }
                });
    }
}
