/*
 * Routes network callback messages on the main thread by their what code, forwarding responses to
 * channels and recording calls in a shared registry keyed by tag. Every numbered branch catches
 * any exception and removes the current tag from the registry; tag starts empty, so a failure
 * before a tag is read passes the initial empty tag to remove. Unknown codes go to the base
 * Handler.
 */
package app.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selnonia.http.bean.CallbackMessage;
import com.selnonia.http.bean.DownloadMessage;
import com.selnonia.http.bean.OkMessage;
import com.selnonia.http.bean.ProgressMessage;
import com.selnonia.http.bean.UploadMessage;

import app.channel.BaseChannel;
import app.channel.Channel;
import app.channel.ChannelRegistry;
import app.channel.TransferTask;
import app.net.response.HttpResponse;

import okhttp3.e_2;
import okhttp3.y_2;

public class CallbackHandler extends Handler {

    /**
     * Bound to the main looper, so handleMessage runs on the main thread whichever thread sends.
     */
    private CallbackHandler() {
        super(Looper.getMainLooper());
    }

    private static CallbackHandler instance;

    /**
     * Creates the single instance on first use, with a second null check inside the lock so that
     * racing callers build only one.
     */
    public static CallbackHandler getInstance() {
        if (instance == null) {
            synchronized (CallbackHandler.class) {
                if (instance == null) {
                    instance = new CallbackHandler();
                }
            }
        }
        return instance;
    }

    @Override
    public void handleMessage(Message msg) {
        String tag = "";
        switch (msg.what) {
            case 1:
                try {
                    CallbackMessage m = (CallbackMessage) msg.obj;
                    if (m.callback != null) {
                        tag = m.tag;
                        // The callback is used only when the tag is not yet registered; a
                        // registered tag yields null, which fails the instanceof test and skips
                        // delivery.
                        BaseChannel channel = ChannelRegistry.contains(tag) ? null : m.callback;
                        if (channel instanceof Channel) {
                            HttpResponse resp = m.response;
                            // Successful responses go to send and others to receive; the body is
                            // then closed only when the response asks for it.
                            if (resp.isSuccess()) {
                                ((Channel) channel).send(resp);
                            } else {
                                ((Channel) channel).receive(resp);
                            }
                            if (resp.shouldClose()) {
                                y_2 body = resp.getBody();
                                if (body != null) {
                                    body.close();
                                }
                            }
                        }
                    }
                    e_2 call = m.call;
                    // Whether or not a response was delivered above, a present call is cancelled
                    // unless g() returns true, and is then stored under the tag.
                    if (call != null) {
                        if (!call.g()) {
                            call.cancel();
                        }
                        ChannelRegistry.put(tag, call);
                    }
                } catch (Exception e) {
                    ChannelRegistry.remove(tag);
                }
                break;
            case 2:
                try {
                    // the task is read but not notified
                    ProgressMessage m = (ProgressMessage) msg.obj;
                    TransferTask transferTask = m.transferTask;
                } catch (Exception e) {
                    ChannelRegistry.remove(tag);
                }
                break;
            case 3:
                try {
                    // the task is read but not notified
                    UploadMessage m = (UploadMessage) msg.obj;
                    TransferTask uploadTask = m.transferTask;
                } catch (Exception e) {
                    ChannelRegistry.remove(tag);
                }
                break;
            case 4:
                try {
                    // The message is cast as a DownloadMessage; a registered tag ends the branch
                    // with no further work, while an unregistered one ends in removal of that tag.
                    OkMessage m = (DownloadMessage) msg.obj;
                    if (m != null) {
                        tag = m.tag;
                        if (!ChannelRegistry.contains(tag)) {
                            // raises a NullPointerException, handled by removing the tag
                            throw null;
                        }
                    }
                } catch (Exception e) {
                    ChannelRegistry.remove(tag);
                }
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
