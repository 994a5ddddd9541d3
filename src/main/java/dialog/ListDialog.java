package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torveren.videoconvert.R;

import listener.OnDialogItemClickListener;

/**
 * A title over a list of choices (dialog_list). setAnimStyle shows it. A row click only calls the
 * listener: callers dismiss the dialog themselves.
 */
public class ListDialog {
    private final Dialog dialog;
    private final TextView titleText;
    private OnDialogItemClickListener itemClickListener;

    public ListDialog(Activity activity, String[] items) {
        this(activity, new ArrayAdapter<String>(activity, R.layout.item_dialog_list, items));
    }

    public ListDialog(Activity activity, ListAdapter adapter) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_list);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.85f),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleText = dialog.findViewById(R.id.tv_dialog_title);
        ListView listView = dialog.findViewById(R.id.lv_dialog_items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Read at click time: callers set the listener after the dialog is shown.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
    }

    public ListDialog setTitleText(String title) {
        titleText.setText(title);
        return this;
    }

    /**
     * Every caller passes null (no cancel row), and the dialog has none.
     */
    public ListDialog setCancelText(String text) {
        return this;
    }

    /**
     * Every caller passes null (no message), and the dialog has none.
     */
    public ListDialog setMessageText(String text) {
        return this;
    }

    /**
     * Sets the window animation and shows the dialog.
     */
    public ListDialog setAnimStyle(int animStyle) {
        dialog.getWindow().setWindowAnimations(animStyle);
        dialog.show();
        return this;
    }

    public ListDialog setAnimationStyle(int animStyle) {
        return setAnimStyle(animStyle);
    }

    public void setOnItemClickListener(OnDialogItemClickListener listener) {
        itemClickListener = listener;
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
