/*
 * Callback whose parameters mirror AdapterView.OnItemClickListener: the list, the tapped row view,
 * its position and its id.
 */
package listener;

import android.view.View;
import android.widget.AdapterView;

/**
 * Click on one row of a ListDialog. The dialog does not close itself: the listener calls dismiss().
 */
public interface OnDialogItemClickListener {

    void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
