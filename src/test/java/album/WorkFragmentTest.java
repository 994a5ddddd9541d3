package album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.util.VideoUtils;
import app.video2.VideoCache;

import com.torveren.videoconvert.R;
import com.torveren.videoconvert.activity.MainActivity;
import com.torveren.videoconvert.activity.WorkActivity;
import com.torveren.videoconvert.bean.Video;
import com.torveren.videoconvert.model.local.BaseAppDatabase;
import com.torveren.videoconvert.ui.activity.PlayerActivity;
import com.torveren.videoconvert.ui.activity.WelcomeActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import license.LicenseChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * My works: the list, play, delete mode and export, run from the app's start on videos saved through the app's own
 * save path (VideoUtils.saveVideoAsync, as a finished conversion does).
 */
@RunWith(RobolectricTestRunner.class)
public class WorkFragmentTest {

    private static File sample;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LicenseChecker.setAgreed(app, true);
        resetDatabase();
        VideoCache.getInstance().clearAll();
    }

    @After
    public void tearDown() throws Exception {
        resetDatabase();
        VideoCache.getInstance().clearAll();
    }

    /** The database singleton outlives a test's app; each test starts on its own file. */
    private static void resetDatabase() throws Exception {
        Field field = BaseAppDatabase.class.getDeclaredField("INSTANCE");
        field.setAccessible(true);
        BaseAppDatabase db = (BaseAppDatabase) field.get(null);
        if (db != null) {
            db.close();
            field.set(null, null);
        }
    }

    @Test
    public void worksTabListsSavedConversionsWithCount() throws Exception {
        MainActivity main = openMain();
        View work = workView(main);
        assertEquals(View.VISIBLE, work.findViewById(R.id.rl_empty).getVisibility());
        assertEquals(main.getString(R.string.title_work), title(work));

        Video saved = saveWork(main, "first.mp4");
        waitFor(() -> listView(work).getCount() == 1);
        assertEquals(main.getString(R.string.title_work) + "(1)", title(work));
        assertEquals(View.GONE, work.findViewById(R.id.rl_empty).getVisibility());
        assertEquals(View.VISIBLE, listView(work).getVisibility());
        TextView name = row(work, 0).findViewById(R.id.tv_video_title);
        assertEquals("first.mp4", name.getText().toString());
        List<Video> rows = dbRows();
        assertEquals(1, rows.size());
        assertEquals(saved.absPath, rows.get(0).absPath);
        assertTrue(rows.get(0).isCreation());
    }

    @Test
    public void homeWorksEntryOpensWorkActivityAndTapPlays() throws Exception {
        MainActivity main = openMain();
        saveWork(main, "clip.mp4");
        waitFor(() -> VideoCache.getInstance().getCreationVideos().size() == 1);
        Fragment home = main.getSupportFragmentManager().getFragments().get(0);
        home.getView().findViewById(R.id.iv_work).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(WorkActivity.class.getName(), open.getComponent().getClassName());

        WorkActivity works = Robolectric.buildActivity(WorkActivity.class, open).setup().get();
        View work = workView(works);
        idle();
        assertEquals(works.getString(R.string.title_work) + "(1)", title(work));
        row(work, 0).performClick();
        Intent play = shadowOf(works).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("clip.mp4", play.getStringExtra("name"));
        assertEquals(VideoCache.getInstance().getCreationVideos().get(0).absPath, play.getStringExtra("path"));
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
        assertEquals("clip.mp4", ((TextView) player.findViewById(R.id.exo_title)).getText().toString());
    }

    @Test
    public void deleteModeSelectsAndDeletesFilesAndRows() throws Exception {
        MainActivity main = openMain();
        View work = workView(main);
        Video a = saveWork(main, "a.mp4");
        Video b = saveWork(main, "b.mp4");
        waitFor(() -> listView(work).getCount() == 2 && dbRows().size() == 2);
        idle();

        work.findViewById(R.id.iv_delete_video).performClick();
        idle();
        TextView delete = work.findViewById(R.id.menu_item_delete_video);
        TextView selectAll = work.findViewById(R.id.menu_item_select_all);
        assertEquals(View.VISIBLE, work.findViewById(R.id.delete_menu_layout).getVisibility());
        assertEquals(View.VISIBLE, row(work, 0).findViewById(R.id.checkbox).getVisibility());

        selectAll.performClick();
        idle();
        assertEquals(main.getString(R.string.deselect_all), selectAll.getText().toString());
        assertEquals(main.getString(R.string.delete) + "(2)", delete.getText().toString());
        selectAll.performClick();
        idle();
        assertEquals(main.getString(R.string.select_all), selectAll.getText().toString());
        assertFalse(delete.isEnabled());

        row(work, 0).performClick();
        assertTrue(((CheckBox) row(work, 0).findViewById(R.id.checkbox)).isChecked());
        assertEquals(main.getString(R.string.delete) + "(1)", delete.getText().toString());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        Video first = (Video) listView(work).getAdapter().getItem(0);
        Video second = (Video) listView(work).getAdapter().getItem(1);

        delete.performClick();
        waitFor(() -> listView(work).getCount() == 1 && dbRows().size() == 1);
        assertFalse(new File(first.absPath).exists());
        assertTrue(new File(second.absPath).exists());
        assertEquals(second.absPath, dbRows().get(0).absPath);
        assertEquals(main.getString(R.string.title_work) + "(1)", title(work));
        assertEquals(View.GONE, work.findViewById(R.id.delete_menu_layout).getVisibility());
        assertEquals(View.VISIBLE, work.findViewById(R.id.iv_export).getVisibility());
    }

    @Test
    public void exportOffersThePayVersionInThisBuild() throws Exception {
        MainActivity main = openMain();
        View work = workView(main);
        saveWork(main, "a.mp4");
        waitFor(() -> listView(work).getCount() == 1);
        assertEquals(View.VISIBLE, work.findViewById(R.id.iv_export).getVisibility());

        work.findViewById(R.id.iv_export).performClick();
        idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_dialog_first).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        work.findViewById(R.id.iv_export).performClick();
        idle();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.export_content),
                ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString());
        dialog.findViewById(R.id.btn_dialog_second).performClick();
        assertFalse(dialog.isShowing());
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.example.videoconvert.pay", market.getDataString());
    }

    @Test
    public void deleteModeRules() throws Exception {
        MainActivity main = openMain();
        View work = workView(main);
        View menu = work.findViewById(R.id.delete_menu_layout);
        View export = work.findViewById(R.id.iv_export);
        // No works: a toast, and the mode is not entered.
        work.findViewById(R.id.iv_delete_video).performClick();
        assertEquals(main.getString(R.string.no_delete_videos), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, menu.getVisibility());

        saveWork(main, "a.mp4");
        saveWork(main, "b.mp4");
        waitFor(() -> listView(work).getCount() == 2);
        work.findViewById(R.id.iv_delete_video).performClick();
        idle();
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(View.GONE, export.getVisibility());
        // Checking every row by hand counts as all checked; unchecking one undoes it.
        TextView selectAll = work.findViewById(R.id.menu_item_select_all);
        TextView delete = work.findViewById(R.id.menu_item_delete_video);
        row(work, 0).performClick();
        row(work, 1).performClick();
        assertEquals(main.getString(R.string.deselect_all), selectAll.getText().toString());
        assertEquals(main.getString(R.string.delete) + "(2)", delete.getText().toString());
        row(work, 1).performClick();
        assertEquals(main.getString(R.string.select_all), selectAll.getText().toString());
        assertEquals(main.getString(R.string.delete) + "(1)", delete.getText().toString());

        // Cancel leaves the mode with nothing checked; a tap plays again.
        work.findViewById(R.id.tv_cancel_delete_video).performClick();
        idle();
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(View.VISIBLE, export.getVisibility());
        assertEquals(View.GONE, row(work, 0).findViewById(R.id.checkbox).getVisibility());
        for (int i = 0; i < 2; i++) {
            assertFalse(((Video) listView(work).getAdapter().getItem(i)).isUnderDelete);
        }
        row(work, 0).performClick();
        assertEquals(PlayerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void worksReloadFromTheDatabaseAndMissingFilesDoNotPlay() throws Exception {
        MainActivity main = openMain();
        View work = workView(main);
        Video saved = saveWork(main, "kept.mp4");
        // A scanned (not converted) video in the database is no work.
        File scanned = new File(main.getExternalFilesDir(null), "scanned.mp4");
        Files.copy(sample().toPath(), scanned.toPath());
        Thread t = new Thread(() -> VideoCache.getInstance().saveVideo(main, VideoUtils.createVideo(scanned)));
        t.start();
        t.join();
        waitFor(() -> dbRows().size() == 2);

        // As at the next start (VideoApplication): the cache is refilled from the database.
        VideoCache.getInstance().clearAll();
        t = new Thread(() -> VideoCache.getInstance().reloadFromDatabase(app));
        t.start();
        t.join();
        main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.iv_work).performClick();
        WorkActivity works = Robolectric.buildActivity(WorkActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        View list = workView(works);
        idle();
        assertEquals(1, listView(list).getCount());
        assertEquals(saved.absPath, ((Video) listView(list).getAdapter().getItem(0)).absPath);

        // The file went away behind the app's back: a toast, no player.
        assertTrue(new File(saved.absPath).delete());
        row(list, 0).performClick();
        assertEquals(works.getString(R.string.file_not_exist), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(works).getNextStartedActivity());
    }

    // ---- helpers ----

    private MainActivity openMain() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ((RadioGroup) main.findViewById(R.id.rg_layout)).check(R.id.rb_video);
        idle();
        return main;
    }

    private static View workView(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WorkFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no works page");
    }

    /** A finished conversion: ffmpeg's output in the app's convert/ folder, saved as the conversion saves it. */
    private Video saveWork(Activity activity, String name) throws Exception {
        File convert = new File(activity.getExternalFilesDir(null), "convert");
        convert.mkdirs();
        File out = new File(convert, name);
        Files.copy(sample().toPath(), out.toPath());
        File src = new File(activity.getExternalFilesDir(null), "src-" + name);
        Files.copy(sample().toPath(), src.toPath());
        Video source = VideoUtils.createVideo(src);
        source.remoteUrl = out.getAbsolutePath();
        VideoUtils.saveVideoAsync(activity, source);
        return VideoUtils.createVideo(out);
    }

    private static synchronized File sample() throws Exception {
        if (sample == null) {
            File file = File.createTempFile("work", ".mp4");
            Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi",
                    "-i", "testsrc=duration=1:size=160x120:rate=10", "-pix_fmt", "yuv420p", file.getAbsolutePath())
                    .inheritIO().start();
            assertEquals(0, p.waitFor());
            sample = file;
        }
        return sample;
    }

    /** The rows in the database (Room refuses the main thread). */
    private List<Video> dbRows() {
        List<Video> rows = new ArrayList<>();
        Thread t = new Thread(() -> rows.addAll(BaseAppDatabase.getInstance(app).videoDao().getAll()));
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        return rows;
    }

    private static ListView listView(View work) {
        return work.findViewById(R.id.listview);
    }

    private static View row(View work, int index) {
        idle();
        View row = listView(work).getChildAt(index);
        assertNotNull(row);
        return row;
    }

    private static String title(View work) {
        return ((TextView) work.findViewById(R.id.tv_title)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
