package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.torveren.videoconvert.R;

import listener.DialogClickListener;

/**
 * Title, message and one to three buttons (dialog_alert). The setters chain, and each one has the
 * aliases its callers use. A button click only calls its listener: callers dismiss the dialog
 * themselves.
 */
public class AlertDialogBuilder {
    private final Dialog dialog;
    private final TextView titleText;
    private final TextView messageText;
    private final Button[] buttons = new Button[3];
    private int buttonCount = 2;
    private DialogClickListener[] listeners = new DialogClickListener[0];

    public AlertDialogBuilder(Activity activity) {
        this((Context) activity);
    }

    public AlertDialogBuilder(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_alert);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleText = dialog.findViewById(R.id.tv_dialog_title);
        messageText = dialog.findViewById(R.id.tv_dialog_message);
        buttons[0] = dialog.findViewById(R.id.btn_dialog_first);
        buttons[1] = dialog.findViewById(R.id.btn_dialog_second);
        buttons[2] = dialog.findViewById(R.id.btn_dialog_third);
        for (int i = 0; i < buttons.length; i++) {
            final int index = i;
            buttons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The array is read at click time, since some callers set it after show().
                    if (index < listeners.length && listeners[index] != null) {
                        listeners[index].onClick();
                    }
                }
            });
        }
    }

    public AlertDialogBuilder setTitle(String title) {
        titleText.setText(title);
        return this;
    }

    public AlertDialogBuilder setTitleText(String title) {
        return setTitle(title);
    }

    public AlertDialogBuilder withTitle(String title) {
        return setTitle(title);
    }

    public AlertDialogBuilder setMessage(String message) {
        messageText.setText(message);
        return this;
    }

    public AlertDialogBuilder setMessageText(String message) {
        return setMessage(message);
    }

    public AlertDialogBuilder setContent(String message) {
        return setMessage(message);
    }

    public AlertDialogBuilder withMessage(String message) {
        return setMessage(message);
    }

    /**
     * Gravity of the message text, e.g. 17 (Gravity.CENTER).
     */
    public AlertDialogBuilder setGravity(int gravity) {
        messageText.setGravity(gravity);
        return this;
    }

    /**
     * The style number is the button count (1, 2 or 3) at every call site.
     */
    public AlertDialogBuilder setStyle(int style) {
        return setButtonCount(style);
    }

    public AlertDialogBuilder setButtonCount(int count) {
        buttonCount = count;
        return this;
    }

    public AlertDialogBuilder withButtonCount(int count) {
        return setButtonCount(count);
    }

    /**
     * Texts in button order, left to right.
     */
    public AlertDialogBuilder setButtons(String... texts) {
        for (int i = 0; i < texts.length && i < buttons.length; i++) {
            buttons[i].setText(texts[i]);
        }
        return this;
    }

    public AlertDialogBuilder setButtonText(String... texts) {
        return setButtons(texts);
    }

    public AlertDialogBuilder setButtonTexts(String... texts) {
        return setButtons(texts);
    }

    public AlertDialogBuilder withButtonTexts(String... texts) {
        return setButtons(texts);
    }

    /**
     * Listeners in button order, left to right.
     */
    public AlertDialogBuilder setListeners(DialogClickListener... clickListeners) {
        listeners = clickListeners;
        return this;
    }

    public AlertDialogBuilder setClickListeners(DialogClickListener... clickListeners) {
        return setListeners(clickListeners);
    }

    public AlertDialogBuilder setButtonListeners(DialogClickListener... clickListeners) {
        return setListeners(clickListeners);
    }

    public AlertDialogBuilder withClickListeners(DialogClickListener... clickListeners) {
        return setListeners(clickListeners);
    }

    public AlertDialogBuilder setOnButtonClickListener(DialogClickListener... clickListeners) {
        return setListeners(clickListeners);
    }

    public void show() {
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setVisibility(i < buttonCount ? View.VISIBLE : View.GONE);
        }
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
