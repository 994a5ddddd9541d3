/*
 * Static helpers shared by the Robolectric tests. They start screens the way the app starts them,
 * pump the main looper, wait on the app's background pools, clear static state between tests, and
 * make real video files with ffmpeg. Most helpers call idle or waitFor so that posted main-thread
 * work gets a chance to run. open pairs with started: it reads the activity's last started intent,
 * checks its target and builds that screen. The sample clip is cached in a static field, so it is
 * generated once per JVM and every later copy reuses it.
 */
package com.torveren.videoconvert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.video2.PendingVideos;
import app.video2.VideoCache;

import com.selnonia.iotoolkit.storage.StorageManager;
import com.selnonia.schedule.WorkManagerAgent;
import com.torveren.videoconvert.activity.MainActivity;
import com.torveren.videoconvert.bean.Video;
import com.torveren.videoconvert.model.local.BaseAppDatabase;
import com.torveren.videoconvert.ui.activity.WelcomeActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the tests share: starting the app, waiting, resetting its static state, making videos with ffmpeg. */
public final class TestSupport {
    /**
     * A temp file created lazily by video and kept for the rest of the JVM; every copy is made
     * from it.
     */
    private static File sample;

    /** Launcher → splash → main screen, as the app itself starts it. */
    public static MainActivity startApp() {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the package manager, so the test enters through the same
        // entry activity a launcher tap would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        // The splash screen must have started MainActivity; open asserts that before building it,
        // and the idle after it lets the main screen's posted startup work run.
        MainActivity main = open(welcome, MainActivity.class);
        idle();
        return main;
    }

    /** The intent the activity started last, which is for the type. */
    public static Intent started(Activity from, Class<?> type) {
        // getNextStartedActivity takes the intent off the shadow's queue, so a later call sees the
        // next one. If nothing was started, the null intent throws here instead of failing the
        // assertion.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the screen the activity asked for last, as the system would. */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        // Idling first lets a screen that starts its next activity from posted work do so before
        // the queue is read.
        idle();
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** Agrees on the first-run privacy dialog and waits for the storage roots that sets up. */
    public static void agree() throws InterruptedException {
        idle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only a showing dialog that holds the agree button is clicked. If none matches, the
            // storage wait below times out.
            if (dialog.isShowing() && dialog.findViewById(R.id.btn_agree) != null) {
                dialog.findViewById(R.id.btn_agree).performClick();
            }
        }
        waitFor(TestSupport::storageReady);
    }

    /** Whether the storage roots list the device's external storage. */
    public static boolean storageReady() {
        String root = Environment.getExternalStorageDirectory().getPath();
        // Compares path strings exactly, so a root written in another form does not count.
        return StorageManager.storageItems.stream().anyMatch(item -> item.path.equals(root));
    }

    /**
     * The app's static state outlives a test's app: a test starts and ends without it. The
     * background jobs still running then (a scan started with the app, say) and what they post
     * are let finish; what they leave is cleared by the next call.
     */
    public static void resetAppState() throws Exception {
        StorageManager.storageItems = Collections.emptyList();
        VideoCache.getInstance().clearAll();
        PendingVideos.videos.clear();
        // The database singleton is reached through its INSTANCE field. An open instance is
        // closed, then the field is nulled so the next getInstance builds a fresh one for the new
        // application.
        Field field = BaseAppDatabase.class.getDeclaredField("INSTANCE");
        field.setAccessible(true);
        if (field.get(null) != null) {
            ((BaseAppDatabase) field.get(null)).close();
        }
        field.set(null, null);
        // Runs last, so background jobs still running from the last test finish here. Whatever
        // they leave is cleared by the next reset.
        settle();
    }

    /** Lets the app's background jobs (its job pool and async tasks) and what they post finish. */
    public static void settle() throws Exception {
        Field executor = WorkManagerAgent.class.getDeclaredField("EXECUTOR");
        executor.setAccessible(true);
        ThreadPoolExecutor jobs = (ThreadPoolExecutor) executor.get(null);
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Stops after three passes in a row that see no active job, no active task and no queued
        // task, or after 1000 passes. A busy pass sets quiet back to 0: busy, quiet, quiet, busy,
        // quiet, quiet, quiet ends on the seventh pass.
        for (int quiet = 0, i = 0; quiet < 3 && i < 1000; i++) {
            idle();
            quiet = jobs.getActiveCount() + tasks.getActiveCount() + tasks.getQueue().size() == 0 ? quiet + 1 : 0;
            Thread.sleep(10);
        }
    }

    public static void idle() {
        // Runs every main-looper task due now, without moving the looper's clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idle(long millis) {
        // Moves the main looper's clock forward by millis and runs the delayed posts that fall
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the main looper and background work run until done holds (at most about 45 s). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each pass, so one that is already true returns without
        // idling. Each pass moves the looper 20 ms and sleeps 10 ms of real time so background
        // threads can progress.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            idle(20);
            Thread.sleep(10);
        }
        // Checked once more after the loop, so a condition that becomes true in the last pass
        // still passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Runs the work off the main thread (Room refuses it) and waits for it. */
    public static void offMain(Runnable work) {
        // join blocks the caller until the work ends and rethrows any failure wrapped in a
        // CompletionException.
        CompletableFuture.runAsync(work).join();
    }

    /** The rows in the app's database. */
    public static List<Video> dbRows(Context context) {
        // The same off-main pattern as offMain, but it returns the DAO's full row list.
        return CompletableFuture.supplyAsync(() -> BaseAppDatabase.getInstance(context).videoDao().getAll()).join();
    }

    /** Runs Debian's ffmpeg on a test picture of the given length (160x120, 10 fps) with the output arguments. */
    public static void ffmpeg(int seconds, String... args) throws Exception {
        // -y overwrites the output, -v error keeps only error messages, and the lavfi testsrc
        // source generates the picture, so no input file is needed. The caller's arguments come
        // after it and end with the output path.
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y", "-f", "lavfi",
                "-i", "testsrc=duration=" + seconds + ":size=160x120:rate=10"));
        cmd.addAll(Arrays.asList(args));
        // inheritIO sends ffmpeg's messages to the test console; a nonzero exit code fails the
        // test.
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }

    /** A real one-second mp4 (made once), copied to the file. */
    public static File video(File file) throws Exception {
        if (sample == null) {
            sample = File.createTempFile("sample", ".mp4");
            ffmpeg(1, "-pix_fmt", "yuv420p", sample.getPath());
        }
        // Creates the missing parent folders first. REPLACE_EXISTING lets a second call overwrite
        // the same target.
        file.getParentFile().mkdirs();
        Files.copy(sample.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Returns the first attached fragment that is an instance of the type, subclasses
        // included. If none is found, the AssertionError names the type.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The list's row on screen. */
    public static View row(ListView list, int index) {
        // Advancing 100 ms first lets a pending layout or adapter update fill the rows. getChildAt
        // counts visible children, so index is the position on screen.
        idle(100);
        View row = list.getChildAt(index);
        assertNotNull(row);
        return row;
    }

    /** The text of a view in a View, an Activity or a Dialog. */
    public static String text(Object screen, int id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    public static View view(Object screen, int id) {
        if (screen instanceof View) return ((View) screen).findViewById(id);
        // Anything that is neither a View nor an Activity is cast to Dialog, so any other object
        // throws ClassCastException.
        return screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((Dialog) screen).findViewById(id);
    }

    /** The latest dialog, which shows the message. */
    public static Dialog dialogSays(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must still be showing, and its message view must match the text
        // exactly.
        assertTrue(dialog.isShowing());
        assertEquals(message, text(dialog, R.id.tv_dialog_message));
        return dialog;
    }

    public static void assertMarket(Intent intent) {
        // Compares the intent's whole data string, so the package query must match exactly.
        assertEquals("market://details?id=com.example.videoconvert.pay", intent.getDataString());
    }
}
