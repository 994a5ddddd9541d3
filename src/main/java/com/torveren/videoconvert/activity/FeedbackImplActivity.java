/*
 * Gives FeedbackActivity fixed answers: feedback mode 0 and a constant content hint, with no
 * per-call logic.
 */
package com.torveren.videoconvert.activity;

import com.selnonia.feedback.FeedbackActivity;

public class FeedbackImplActivity extends FeedbackActivity {

    @Override
    public int getFeedbackMode() {
        return 0;
    }

    @Override
    public String getContentHint() {
        return "";
    }
}
