/*
 * A ClickableSpan that does no work itself when clicked: it asks the stored accessibility node to
 * perform the stored action id, handing over the span id in a Bundle.
 */
package accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public final class AccessibleClickableSpan extends ClickableSpan {
    private final AccessibilityNodeInfoCompat nodeInfo;
    private final int spanId;
    private final int actionId;

    public AccessibleClickableSpan(
            int originalClickableSpanId, AccessibilityNodeInfoCompat nodeInfoCompat, int clickableSpanActionId) {

        spanId = originalClickableSpanId;
        nodeInfo = nodeInfoCompat;
        actionId = clickableSpanActionId;
    }

    @Override
    public void onClick(View widget) {
        Bundle arguments = new Bundle();
        arguments.putInt(
                "ACCESSIBILITY_CLICKABLE_SPAN_ID", spanId);

        // The clicked widget is not consulted; the click goes only to the node given at
        // construction.
        nodeInfo.performAction(actionId, arguments);
    }
}
