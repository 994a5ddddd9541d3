/*
 * Wraps one Dialog that is built once in the constructor and reused. show sets the message text
 * and then shows the dialog; dismiss hides it. The same instance can therefore be shown again with
 * a new message.
 */
package progress;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.torveren.videoconvert.R;

/**
 * A spinner with a message (dialog_loading). Back and outside taps do not close it: the caller
 * dismisses it when its work ends.
 */
public class LoadingDialog {
    private final Dialog dialog;
    private final TextView messageText;

    public LoadingDialog(Activity activity) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loading);
        // The transparent background means only the layout's own content is drawn, not the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        // Looked up once, after setContentView; show relies on the layout containing this id.
        messageText = dialog.findViewById(R.id.tv_loading_message);
    }

    public void show(String message) {
        messageText.setText(message);
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
