/*
 * Singleton that builds and shows the agreement dialog and forwards each of its four taps to the
 * current callback. setCallback must come before request, because every click handler reads the
 * callback field at tap time and a null callback throws there. The dialog reference is held
 * between request and dismiss, so dismiss can reach it. Every request builds a new dialog and
 * replaces the reference.
 */
package permission;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.torveren.videoconvert.R;

/**
 * First-run agreement dialog (dialog_privacy): the two links open the user agreement and the
 * privacy policy, the two buttons agree or disagree. It cannot be cancelled; the callback
 * dismisses it.
 */
public class PermissionManager {
    private static PermissionManager instance;
    private PermissionCallback callback;
    private Dialog dialog;

    /**
     * Created on the first call and reused afterwards, so a callback set earlier stays in place
     * for later requests.
     */
    public static PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    public PermissionManager setCallback(PermissionCallback callback) {
        this.callback = callback;
        return this;
    }

    public PermissionManager request(Activity activity) {
        dialog = new Dialog(activity);
        // requestWindowFeature must come before setContentView, or the dialog throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_privacy);
        Window window = dialog.getWindow();
        // The transparent window background lets only the layout's own background show instead of
        // the default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The width is 85% of the screen width in pixels, so 1080 px gives 918 px; the height
        // wraps the content.
        window.setLayout((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.85f),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // With cancelling off, the back key and outside taps cannot close it, so the user has to
        // pick agree or disagree.
        dialog.setCancelable(false);
        dialog.findViewById(R.id.tv_user_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The links only notify the callback; the dialog stays open until dismiss is
                // called.
                callback.onUserAgreementClick();
            }
        });
        dialog.findViewById(R.id.tv_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onPrivacyPolicyClick();
            }
        });
        dialog.findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Agree and disagree also leave the dialog open; the callback is expected to call
                // dismiss.
                callback.onAgree();
            }
        });
        dialog.findViewById(R.id.btn_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onDisagree();
            }
        });
        dialog.show();
        return this;
    }

    public void dismiss() {
        // Clearing the reference makes a second dismiss call do nothing.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public interface PermissionCallback {
        void onUserAgreementClick();

        void onPrivacyPolicyClick();

        void onAgree();

        void onDisagree();
    }
}
