/*
 * Robolectric tests for the installed-apps screen. Packages are registered in the shadow package
 * manager, each backed by a temp file with the same bytes, and the screen's RecyclerView is read
 * row by row. The tests search by typing into the input, extract by tapping a row, launch by a
 * long press and delete with the clear button. Results are checked through the files written and
 * the dialogs ShadowDialog records. Dialog counts add up over a test, so each wait on the shown
 * count includes every earlier dialog.
 */
package lanvibex;

import static com.torveren.videoconvert.TestSupport.dialogSays;
import static com.torveren.videoconvert.TestSupport.idle;
import static com.torveren.videoconvert.TestSupport.text;
import static com.torveren.videoconvert.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.torveren.videoconvert.R;
import com.torveren.videoconvert.activity.InstalledAppActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The installed-apps tool (InstalledAppActivity, opened only by its explicit intent): list, search, extract, launch,
 * delete.
 */
@RunWith(RobolectricTestRunner.class)
public class InstalledAppsTest {

    /**
     * Every registered package's source file holds these bytes, so the extracted copies are
     * checked against their length and content.
     */
    private static final byte[] APK = "PK fake apk body".getBytes();

    @Test
    public void listSearchExtractLaunchAndDelete() throws Exception {
        install("org.example.notes", "Alpha Notes", false);
        install("org.example.sys", "Beta System", true);
        ComponentName launcher = new ComponentName("org.example.notes", "org.example.notes.Main");
        // The component and its MAIN/LAUNCHER filter give the notes package a resolvable launch
        // activity; the system package gets none.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, filter);

        InstalledAppActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.lv_app_list);
        List<String> names = rowTexts(list, R.id.tv_package_name);
        // User apps come before system apps.
        int notes = names.indexOf("org.example.notes");
        // indexOf returns -1 for a missing name, so this holds only when both packages are listed
        // and notes comes first.
        assertTrue(notes >= 0 && notes < names.indexOf("org.example.sys"));
        assertEquals("普通应用", rowText(list, notes, R.id.tv_app_type));
        assertEquals("Alpha Notes", rowText(list, notes, R.id.tv_app_name));

        ((EditText) activity.findViewById(R.id.et_input)).setText("beta");
        // Filtering is waited on through the adapter count. "beta" finds the label "Beta System".
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("org.example.sys", rowTexts(list, R.id.tv_package_name).get(0));
        assertEquals("系统应用", rowText(list, 0, R.id.tv_app_type));
        ((EditText) activity.findViewById(R.id.et_input)).setText("NOTES");
        // "NOTES" in capitals still finds the notes package, so the search ignores case. Checking
        // the row too keeps the single row left from the beta search from passing.
        waitFor(() -> list.getAdapter().getItemCount() == 1
                && "org.example.notes".equals(rowText(list, 0, R.id.tv_package_name)));

        // A tap copies the APK to the app's files and to Downloads and reports where.
        row(list, 0).performClick();
        // Both copies are named after the package with .apk appended.
        File sandbox = new File(activity.getExternalFilesDir(null), "org.example.notes.apk");
        File download = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "org.example.notes.apk");
        // Waits for the Downloads copy as well as the dialog, because the dialog names only the
        // sandbox path.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && download.length() == APK.length);
        dialogSays("Alpha Notes成功提取到" + sandbox.getAbsolutePath());
        assertArrayEquals(APK, Files.readAllBytes(sandbox.toPath()));
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        // The dialog's first button closes it, which is checked on the same dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_first).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A long press launches the app, and its release is no tap: nothing is extracted again.
        assertTrue(sandbox.setLastModified(1000));
        View pressed = row(list, 0);
        long down = SystemClock.uptimeMillis();
        // A down event at (1,1), then the looper clock moves past the tap and long-press timeouts,
        // so the long-press callback fires before the up event.
        pressed.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100);
        pressed.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        // Looper time and real sleep give any background work the release might start time to
        // finish before the file time is read.
        idle(500);
        Thread.sleep(300);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The started intent targets the registered launcher component, so the long press launched
        // the notes app.
        assertEquals(launcher, started.getComponent());
        assertEquals(1000, sandbox.lastModified());

        // Delete removes the copied APKs and reports the count.
        activity.findViewById(R.id.tv_clear_apk).performClick();
        // Two dialogs in all: the extraction report and the delete report.
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
        // The count covers one file: the sandbox copy checked below.
        dialogSays("删除APK成功，总计删除APK1个");
        assertFalse(sandbox.exists());
    }

    @Test
    public void failedCopiesAreReportedAndDeleteWithNothingSaysSo() throws Exception {
        install("org.example.notes", "Alpha Notes", false);
        InstalledAppActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.lv_app_list);
        int notes = rowTexts(list, R.id.tv_package_name).indexOf("org.example.notes");
        File sandbox = new File(activity.getExternalFilesDir(null), "org.example.notes.apk");
        File download = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "org.example.notes.apk");

        // Nothing copied yet: delete says the folder has no APK.
        activity.findViewById(R.id.tv_clear_apk).performClick();
        // First dialog of this test: nothing was extracted yet, so the message names the app's
        // files folder.
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 1);
        dialogSays(activity.getExternalFilesDir(null).getAbsolutePath() + "目录，没有可删除的APK");

        // The sandbox copy fails (a folder is in the way), the Downloads copy succeeds: the failure is reported and
        // the spinner goes away.
        assertTrue(sandbox.mkdirs());
        row(list, notes).performClick();
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 2 && download.length() == APK.length);
        // Only the prefix is checked, because the rest of the message carries the error text.
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.tv_dialog_message).startsWith("提取APK失败："));
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());

        // The sandbox copy succeeds, the Downloads copy fails: success, then the failure.
        assertTrue(sandbox.delete());
        // The reverse case: the sandbox path is free and a directory blocks the Downloads path.
        assertTrue(download.delete() && download.mkdirs());
        row(list, notes).performClick();
        // Two more dialogs, a success and then a failure, bring the total to four, so indices 2
        // and 3 belong to this round.
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 4);
        assertTrue(text(ShadowDialog.getShownDialogs().get(2), R.id.tv_dialog_message).startsWith("Alpha Notes成功提取到"));
        assertTrue(text(ShadowDialog.getShownDialogs().get(3), R.id.tv_dialog_message).startsWith("提取APK失败："));
        assertEquals(APK.length, sandbox.length());
    }

    private static void install(String pkg, String label, boolean system) throws Exception {
        // Each package gets its own temp file with the APK bytes, set as both its source and
        // public source dir.
        File apk = File.createTempFile("base", ".apk");
        Files.write(apk.toPath(), APK);
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        info.applicationInfo.publicSourceDir = apk.getAbsolutePath();
        // FLAG_SYSTEM alone decides the type label and whether the package sorts after the user
        // apps.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static InstalledAppActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InstalledAppActivity.class);
        InstalledAppActivity activity = Robolectric.buildActivity(InstalledAppActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.lv_app_list);
        // Returns only after the screen has set an adapter on the list.
        waitFor(() -> list.getAdapter() != null);
        return activity;
    }

    private static View row(RecyclerView list, int position) {
        // Measures and lays out the list at 720x1280 on every call so view holders exist for the
        // rows on screen. For a position off screen, findViewHolderForAdapterPosition returns null
        // and the call throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return text(row(list, position), id);
    }

    private static List<String> rowTexts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // Reads every adapter position, so all rows must fit in the 720x1280 layout.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(rowText(list, i, id));
        }
        return texts;
    }
}
