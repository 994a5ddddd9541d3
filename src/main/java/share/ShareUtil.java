/*
 * Builds an ACTION_SEND intent of type text/plain that carries the text, and starts it wrapped in
 * a chooser titled with the given title.
 */
package share;

import android.app.Activity;
import android.content.Intent;

/**
 * Shares plain text through the system chooser.
 */
public class ShareUtil {

    public static void share(Activity activity, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser makes the user pick a target app each time instead of going to a default.
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
