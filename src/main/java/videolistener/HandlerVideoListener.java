/*
 * Adapter between the scanner's worker-thread callbacks and a Handler. It only turns each state
 * into a Message and sends it, so all handling runs on the Handler's thread. It keeps no state
 * apart from the handler.
 */
package videolistener;

import android.os.Handler;
import android.os.Message;

import com.torveren.videoconvert.bean.Video;

import filescan.FileScanner;
import io.store.IndexedConsumer;

/**
 * Passes the scanner's callbacks (from its worker thread) to a Handler as messages:
 * state 1 (start) → what 0; state 2 (scanning) with a video → what 1, obj = the video;
 * state 3 (complete) or 4 (cancelled) → what 2, arg1 = the state.
 * A null video while scanning (a failed load) sends nothing.
 */
public class HandlerVideoListener implements IndexedConsumer<Video> {

    private final Handler handler;

    public HandlerVideoListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onItem(int state, Video video) {
        Message msg;
        switch (state) {
            case FileScanner.ScanState_Start:
                // obtainMessage takes a Message from the pool that already targets this handler.
                msg = handler.obtainMessage(0);
                break;
            case FileScanner.ScanState_Scanning:
                if (video == null) {
                    return;
                }
                msg = handler.obtainMessage(1, video);
                break;
            case FileScanner.ScanState_Complete:
            case FileScanner.ScanState_Cancel:
                // Complete and cancel share one what value, and arg1 carries the state so the
                // receiver can tell them apart; a cancel sends arg1 = 4.
                msg = handler.obtainMessage(2, state, 0);
                break;
            // Any state outside the four known ones is dropped without a message.
            default:
                return;
        }
        handler.sendMessage(msg);
    }
}
