/*
 * Drives the works tab and WorkActivity through Robolectric from a started app, putting each work
 * on disk and in the database through VideoUtils.saveVideoAsync, then checking the list, the
 * database rows and the count in the title. openMain agrees to the license, starts the app,
 * switches tabs and lets the album tab's first load settle before any file is made. saveWork
 * returns a Video read from the output file, and the tests compare it with database rows by
 * absPath. resetStatics runs before and after every test, so cached videos, rows and other static
 * state never carry over. Saves and deletes finish asynchronously, so clicks are followed by idle
 * or waitFor before anything is asserted.
 */
package album;

import static com.torveren.videoconvert.TestSupport.assertMarket;
import static com.torveren.videoconvert.TestSupport.dbRows;
import static com.torveren.videoconvert.TestSupport.dialogSays;
import static com.torveren.videoconvert.TestSupport.fragment;
import static com.torveren.videoconvert.TestSupport.idle;
import static com.torveren.videoconvert.TestSupport.offMain;
import static com.torveren.videoconvert.TestSupport.open;
import static com.torveren.videoconvert.TestSupport.resetAppState;
import static com.torveren.videoconvert.TestSupport.settle;
import static com.torveren.videoconvert.TestSupport.startApp;
import static com.torveren.videoconvert.TestSupport.started;
import static com.torveren.videoconvert.TestSupport.text;
import static com.torveren.videoconvert.TestSupport.video;
import static com.torveren.videoconvert.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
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
import com.torveren.videoconvert.TestSupport;
import com.torveren.videoconvert.activity.MainActivity;
import com.torveren.videoconvert.activity.WorkActivity;
import com.torveren.videoconvert.bean.Video;
import com.torveren.videoconvert.ui.activity.PlayerActivity;

import java.io.File;
import java.util.List;

import license.LicenseChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * My works: the list, play, delete mode and export, run from the app's start on videos saved through the app's own
 * save path (VideoUtils.saveVideoAsync, as a finished conversion does).
 */
@RunWith(RobolectricTestRunner.class)
public class WorkFragmentTest {

    /**
     * The Robolectric application, used as the context for dbRows and for the license flag.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void resetStatics() throws Exception {
        resetAppState();
    }

    @Test
    public void worksTabListsSavedConversionsWithCount() throws Exception {
        MainActivity main = openMain();
        View work = workView(main);
        // Before any save, the empty placeholder shows and the title carries no count suffix.
        assertEquals(View.VISIBLE, work.findViewById(R.id.rl_empty).getVisibility());
        assertEquals(main.getString(R.string.title_work), text(work, R.id.tv_title));

        Video saved = saveWork(main, "first.mp4");
        // The save finishes off the main thread, so the list count is polled instead of read at
        // once.
        waitFor(() -> listView(work).getCount() == 1);
        // The count is appended in parentheses to the title, so one work gives title_work + "(1)".
        assertEquals(main.getString(R.string.title_work) + "(1)", text(work, R.id.tv_title));
        assertEquals(View.GONE, work.findViewById(R.id.rl_empty).getVisibility());
        assertEquals(View.VISIBLE, listView(work).getVisibility());
        assertEquals("first.mp4", text(row(work, 0), R.id.tv_video_title));
        List<Video> rows = dbRows(app);
        assertEquals(1, rows.size());
        assertEquals(saved.absPath, rows.get(0).absPath);
        // The saved row is flagged by isCreation; a scanned row in the same table is left out of
        // the list in worksReloadFromTheDatabaseAndMissingFilesDoNotPlay.
        assertTrue(rows.get(0).isCreation());
    }

    @Test
    public void homeWorksEntryOpensWorkActivityAndTapPlays() throws Exception {
        MainActivity main = openMain();
        saveWork(main, "clip.mp4");
        // This waits on the cache rather than on a list view, because the list checked next
        // belongs to WorkActivity, which is not open yet.
        waitFor(() -> VideoCache.getInstance().getCreationVideos().size() == 1);
        // Fragment 0 of the manager is taken as the home tab that holds the iv_work entry.
        Fragment home = main.getSupportFragmentManager().getFragments().get(0);
        home.getView().findViewById(R.id.iv_work).performClick();
        WorkActivity works = open(main, WorkActivity.class);
        View work = workView(works);
        // idle lets the new activity's fragment fill its list before the title is read.
        idle();
        assertEquals(works.getString(R.string.title_work) + "(1)", text(work, R.id.tv_title));
        row(work, 0).performClick();
        // started fails unless PlayerActivity was the next launch; its name and path extras must
        // match the cached work.
        Intent play = started(works, PlayerActivity.class);
        assertEquals("clip.mp4", play.getStringExtra("name"));
        assertEquals(VideoCache.getInstance().getCreationVideos().get(0).absPath, play.getStringExtra("path"));
        // Building the player from that very intent shows the extras are enough for it to display
        // the title.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
        assertEquals("clip.mp4", text(player, R.id.exo_title));
    }

    @Test
    public void deleteModeSelectsAndDeletesFilesAndRows() throws Exception {
        MainActivity main = openMain();
        View work = workView(main);
        Video a = saveWork(main, "a.mp4");
        Video b = saveWork(main, "b.mp4");
        // Both the list and the database must show two works before delete mode starts, or a late
        // save could add a row after the deletion is counted.
        waitFor(() -> listView(work).getCount() == 2 && dbRows(app).size() == 2);
        idle();

        // Entering delete mode shows the menu bar and a checkbox on every row.
        work.findViewById(R.id.iv_delete_video).performClick();
        idle();
        TextView delete = work.findViewById(R.id.menu_item_delete_video);
        TextView selectAll = work.findViewById(R.id.menu_item_select_all);
        assertEquals(View.VISIBLE, work.findViewById(R.id.delete_menu_layout).getVisibility());
        assertEquals(View.VISIBLE, row(work, 0).findViewById(R.id.checkbox).getVisibility());

        // Select all toggles. The first click checks both rows, relabels itself deselect_all and
        // sets the delete label to delete(2). The second click clears all and disables delete.
        selectAll.performClick();
        idle();
        assertEquals(main.getString(R.string.deselect_all), selectAll.getText().toString());
        assertEquals(main.getString(R.string.delete) + "(2)", delete.getText().toString());
        selectAll.performClick();
        idle();
        assertEquals(main.getString(R.string.select_all), selectAll.getText().toString());
        assertFalse(delete.isEnabled());

        // In delete mode a row tap toggles its checkbox instead of playing, so no activity is
        // started.
        row(work, 0).performClick();
        assertTrue(((CheckBox) row(work, 0).findViewById(R.id.checkbox)).isChecked());
        assertEquals(main.getString(R.string.delete) + "(1)", delete.getText().toString());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        // Items are read from the adapter because the list order, not the save order, decides
        // which file is row 0.
        Video first = (Video) listView(work).getAdapter().getItem(0);
        Video second = (Video) listView(work).getAdapter().getItem(1);

        // Delete removes the file and the database row of each checked work only. It then leaves
        // delete mode, updates the title count and shows export again.
        delete.performClick();
        waitFor(() -> listView(work).getCount() == 1 && dbRows(app).size() == 1);
        assertFalse(new File(first.absPath).exists());
        assertTrue(new File(second.absPath).exists());
        assertEquals(second.absPath, dbRows(app).get(0).absPath);
        assertEquals(main.getString(R.string.title_work) + "(1)", text(work, R.id.tv_title));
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

        // The first dialog button only dismisses. The second, on the dialog showing
        // export_content, starts the intent that assertMarket checks.
        work.findViewById(R.id.iv_export).performClick();
        idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_dialog_first).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        work.findViewById(R.id.iv_export).performClick();
        idle();
        dialog = dialogSays(main.getString(R.string.export_content));
        dialog.findViewById(R.id.btn_dialog_second).performClick();
        assertFalse(dialog.isShowing());
        assertMarket(shadowOf(main).getNextStartedActivity());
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
        // Export is hidden while delete mode is on.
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
        // Cancel hides the checkboxes and clears isUnderDelete on every item, not just on the one
        // that was checked.
        assertEquals(View.GONE, row(work, 0).findViewById(R.id.checkbox).getVisibility());
        for (int i = 0; i < 2; i++) {
            assertFalse(((Video) listView(work).getAdapter().getItem(i)).isUnderDelete);
        }
        // started fails unless this tap launched PlayerActivity, so rows play again after cancel.
        row(work, 0).performClick();
        started(main, PlayerActivity.class);
    }

    @Test
    public void worksReloadFromTheDatabaseAndMissingFilesDoNotPlay() throws Exception {
        MainActivity main = openMain();
        View work = workView(main);
        Video saved = saveWork(main, "kept.mp4");
        // A scanned (not converted) video in the database is no work.
        File scanned = video(new File(main.getExternalFilesDir(null), "scanned.mp4"));
        // The scanned file goes into the cache and database through saveVideo, not through the
        // conversion path. The table then holds two rows but only one work.
        offMain(() -> VideoCache.getInstance().saveVideo(main, VideoUtils.createVideo(scanned)));
        waitFor(() -> dbRows(app).size() == 2);

        // As at the next start (VideoApplication): the cache is refilled from the database.
        VideoCache.getInstance().clearAll();
        offMain(() -> VideoCache.getInstance().reloadFromDatabase(app));
        main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.iv_work).performClick();
        WorkActivity works = open(main, WorkActivity.class);
        View list = workView(works);
        idle();
        // Of the two rows, only the saved conversion is listed.
        assertEquals(1, listView(list).getCount());
        assertEquals(saved.absPath, ((Video) listView(list).getAdapter().getItem(0)).absPath);

        // The file went away behind the app's back: a toast, no player.
        assertTrue(new File(saved.absPath).delete());
        // The tap checks for the file on disk before playing, so the deleted file gives a toast
        // and starts nothing.
        row(list, 0).performClick();
        assertEquals(works.getString(R.string.file_not_exist), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(works).getNextStartedActivity());
    }

    @Test
    public void aRecreatedWorksTabLeavesTheOldScreenAlone() throws Exception {
        LicenseChecker.setAgreed(app, true);
        // The controller is kept so the same activity can be recreated; the first works fragment's
        // view is kept as old.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View old = workView(controller.get());
        // recreate gives a new MainActivity with new fragments, and the save that follows must
        // update only the new tab.
        controller.recreate();
        MainActivity main = controller.get();
        View work = workView(main);
        saveWork(main, "a.mp4");
        waitFor(() -> listView(work).getCount() == 1);
        idle();
        // The screen that went away is no longer redrawn from the cache.
        assertEquals(main.getString(R.string.title_work), text(old, R.id.tv_title));
    }

    // ---- helpers ----

    private MainActivity openMain() throws Exception {
        // Set before startApp, as every test in this class does, so the app starts as an agreed
        // install.
        LicenseChecker.setAgreed(app, true);
        MainActivity main = startApp();
        ((RadioGroup) main.findViewById(R.id.rg_layout)).check(R.id.rb_video);
        // The album tab beside it runs its first load (nothing saved yet): it ends before the test's files are made.
        settle();
        return main;
    }

    private static View workView(FragmentActivity activity) {
        // fragment looks up the activity's WorkFragment, and the tests read every widget from its
        // root view.
        return fragment(activity, WorkFragment.class).getView();
    }

    /** A finished conversion: ffmpeg's output in the app's convert/ folder, saved as the conversion saves it. */
    private Video saveWork(Activity activity, String name) throws Exception {
        // video writes a playable file at the given path; the output lands under convert/ in the
        // app's external files folder.
        File out = video(new File(activity.getExternalFilesDir(null), "convert/" + name));
        Video source = VideoUtils.createVideo(video(new File(activity.getExternalFilesDir(null), "src-" + name)));
        // remoteUrl carries the output's path on the source video. The row saved then has the
        // output's absPath, as worksTabListsSavedConversionsWithCount checks.
        source.remoteUrl = out.getAbsolutePath();
        VideoUtils.saveVideoAsync(activity, source);
        // Returns a Video read from the output file, not the saved object, so callers compare by
        // absPath only.
        return VideoUtils.createVideo(out);
    }

    private static ListView listView(View work) {
        return work.findViewById(R.id.listview);
    }

    private static View row(View work, int index) {
        // Delegates to TestSupport.row for the view at that position of this tab's list.
        return TestSupport.row(listView(work), index);
    }
}
