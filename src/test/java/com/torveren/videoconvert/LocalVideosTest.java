/*
 * Robolectric tests that drive the local video screens end to end on real video files written
 * under the emulated external storage. They cover scanning into a list grouped by folder and
 * saving it to the database, permission dialogs, album and episode screens, delete mode,
 * long-press copy, move and details, the player's lifecycle, local m3u8 playlists and reloading at
 * start. Each test writes its files first, then starts the app through the small helpers below,
 * clicks views and waits on background work with waitFor. The helpers build on each other: main
 * starts the app, then albumTab or next reach a fragment, and scan, count and row act on that
 * fragment.
 */
package com.torveren.videoconvert;

import static com.torveren.videoconvert.TestSupport.agree;
import static com.torveren.videoconvert.TestSupport.dbRows;
import static com.torveren.videoconvert.TestSupport.fragment;
import static com.torveren.videoconvert.TestSupport.idle;
import static com.torveren.videoconvert.TestSupport.offMain;
import static com.torveren.videoconvert.TestSupport.open;
import static com.torveren.videoconvert.TestSupport.resetAppState;
import static com.torveren.videoconvert.TestSupport.startApp;
import static com.torveren.videoconvert.TestSupport.started;
import static com.torveren.videoconvert.TestSupport.storageReady;
import static com.torveren.videoconvert.TestSupport.text;
import static com.torveren.videoconvert.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;

import album.AlbumFragment;
import app.util.AppUtils;
import app.util.PermissionUtils;
import app.util.VideoUtils;
import app.video2.VideoCache;

import com.torveren.videoconvert.activity.AlbumActivity;
import com.torveren.videoconvert.activity.EpisodeActivity;
import com.torveren.videoconvert.activity.MainActivity;
import com.torveren.videoconvert.bean.Video;
import com.torveren.videoconvert.ui.activity.PlayerActivity;

import license.LicenseChecker;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Local videos from the main screen's album tab or home → local videos, on real videos made with
 * ffmpeg under the device's external storage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LocalVideosTest {

    /**
     * The Robolectric application, used to resolve strings, reach the package manager and
     * permission shadows, and read database rows.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Root for every file a test writes, so a path such as "Movies/Trip/a.mp4" lands in a folder
     * the app's scan walks.
     */
    private final File storage = Environment.getExternalStorageDirectory();

    /**
     * Runs both before and after each test, so the state one test leaves cannot reach the next
     * test or another test class.
     */
    @Before
    @After
    public void resetStatics() throws Exception {
        // Clears the state the app keeps between tests.
        resetAppState();
    }

    /** A real one-second video at the given path under external storage. */
    private File video(String path) throws Exception {
        // The folder part of the path decides the album: "Movies/Trip/a.mp4" and
        // "Movies/Trip/b.mkv" are listed together as the album "Trip".
        return TestSupport.video(new File(storage, path));
    }

    /**
     * With granted true, every permission PermissionUtils reports as required is granted before
     * the activity starts, so a scan runs with no dialog; false leaves them ungranted for the
     * permission test.
     */
    private MainActivity main(boolean granted) throws Exception {
        if (granted) {
            // Granting must happen before startApp, because the app checks permissions once its
            // screens are up.
            shadowOf(app).grantPermissions(PermissionUtils.getRequiredPermissions());
        }
        // agree runs only after the activity exists.
        MainActivity main = startApp();
        agree();
        return main;
    }

    /**
     * Checking rb_work switches the main screen to the tab that hosts AlbumFragment, which is then
     * looked up among the activity's fragments.
     */
    private static AlbumFragment albumTab(MainActivity main) {
        ((RadioGroup) main.findViewById(R.id.rg_layout)).check(R.id.rb_work);
        return fragment(main, AlbumFragment.class);
    }

    /** The screen the activity asked for last: its fragment. */
    private static Fragment next(Activity from, Class<? extends FragmentActivity> type) {
        // Builds the activity from the intent the previous screen started, then idles so its
        // fragment transaction commits before the lookup; if nothing is in R.id.container the
        // result is null.
        FragmentActivity activity = open(from, type);
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Home → local videos, then a scan there. */
    private Fragment scannedLocalVideos() throws Exception {
        // Storage is granted here, so the click below opens the album screen directly.
        MainActivity main = main(true);
        main.findViewById(R.id.iv_localvideo).performClick();
        Fragment albums = next(main, AlbumActivity.class);
        // Uses the screen's own scan button, not the deep-scan button, so the list fills through
        // the normal scan path.
        scan(albums, R.id.local_video_scan);
        return albums;
    }

    /**
     * Works for both the normal and the deep-scan button; the button id is the only difference.
     */
    private static void scan(Fragment fragment, int button) throws Exception {
        // The loading view is fetched before the click so that the check right after the click
        // sees the state the click left.
        View loading = fragment.getView().findViewById(R.id.loading_view);
        fragment.getView().findViewById(button).performClick();
        // Requires the scan to run asynchronously: a scan that finished inside performClick would
        // already have hidden the loading view and failed this check.
        assertEquals(View.VISIBLE, loading.getVisibility());
        // Completion is detected by the loading view going away, not by a fixed delay.
        waitFor(() -> loading.getVisibility() == View.GONE);
    }

    /**
     * On the album screens this is one entry per folder; on the episode screen it is one entry per
     * video.
     */
    private static int count(Fragment fragment) {
        return ((ListView) fragment.getView().findViewById(R.id.local_video_listview)).getAdapter().getCount();
    }

    /** The list's row on screen. */
    private static View row(Fragment fragment, int position) {
        // Returns the row as laid out on screen, so click and long-click listeners set by the
        // adapter are attached to it.
        return TestSupport.row(fragment.getView().findViewById(R.id.local_video_listview), position);
    }

    /**
     * Reads the title of whichever dialog was shown last, so each call must directly follow the
     * action that opens the dialog.
     */
    private String dialogTitle() {
        return text(ShadowDialog.getLatestDialog(), R.id.tv_dialog_title);
    }

    /**
     * Walks from empty storage to a populated list and checks grouping, size totals, what the scan
     * skips and the deferred rescan.
     */
    @Test
    public void scanListsVideosGroupedByFolder() throws Exception {
        AlbumFragment fragment = albumTab(main(true));
        View view = fragment.getView();
        // The first scan runs on empty storage, so the empty view and the completion toast are the
        // only results.
        scan(fragment, R.id.local_video_scan);
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_empty).getVisibility());
        assertEquals(app.getString(R.string.scan_complete), ShadowToast.getTextOfLatestToast());

        // The expected album size is the sum of its files' byte lengths, formatted the same way
        // the row formats it.
        long tripSize = video("Movies/Trip/a.mp4").length() + video("Movies/Trip/b.mkv").length();
        video("Download/clip.mp4");
        // A dot folder, a zero-length mp4 and a text file are all written but must not appear:
        // only Trip and clip.mp4 are counted below.
        video(".hidden/secret.mp4");
        new File(storage, "Download/empty.mp4").createNewFile();
        Files.write(new File(storage, "Movies/Trip/notes.txt").toPath(), new byte[9]);
        scan(fragment, R.id.btn_deep_scan);

        assertEquals(View.GONE, view.findViewById(R.id.ll_empty).getVisibility());
        // Two rows: Trip with two videos, and the Download folder, whose only video is listed
        // under its own name.
        assertEquals(2, count(fragment));
        View trip = row(fragment, 0);
        assertEquals("Trip", text(trip, R.id.tv_video_title));
        assertEquals(app.getString(R.string.video_num, 2), text(trip, R.id.tv_video_num));
        assertEquals(AppUtils.formatFileSize(tripSize), text(trip, R.id.tv_video_size));
        // A folder holding a single video is titled with the file name, not the folder name.
        assertEquals("clip.mp4", text(row(fragment, 1), R.id.tv_video_title));
        // Kept in the database for the next start.
        waitFor(() -> dbRows(app).size() == 3);

        // A scan asked for while the list flings starts once the list comes to rest.
        video("Movies/Later/c.mp4");
        ListView list = view.findViewById(R.id.local_video_listview);
        // Reports a fling directly to the fragment's scroll listener, so the deep-scan click that
        // follows comes in while the list is moving.
        fragment.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        view.findViewById(R.id.btn_deep_scan).performClick();
        // Returning to idle is the point where the held-back scan is expected to start; the new
        // folder Later raises the row count from 2 to 3.
        fragment.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> count(fragment) == 3);
    }

    /**
     * Checks that rebuilding AlbumActivity from saved state reuses the restored list fragment and
     * does not add another.
     */
    @Test
    public void recreatedScreenKeepsItsRestoredFragment() throws Exception {
        video("Movies/Trip/a.mp4");
        MainActivity main = main(true);
        main.findViewById(R.id.iv_localvideo).performClick();
        // Idles so the intent the click started is recorded before started() reads it.
        idle();
        // The activity is built by hand from that intent, not through next, so that its controller
        // can save state and destroy it.
        ActivityController<AlbumActivity> controller =
                Robolectric.buildActivity(AlbumActivity.class, started(main, AlbumActivity.class)).setup();
        scan(controller.get().getSupportFragmentManager().findFragmentById(R.id.container), R.id.local_video_scan);
        // A rotation rebuilds the screen from its saved state: the restored list fragment is shown, no second one.
        Bundle state = new Bundle();
        // State is saved before the teardown, in the order a real recreation uses.
        controller.saveInstanceState(state).pause().stop().destroy();
        // Rebuilt from the same intent, so only the saved Bundle separates this start from a first
        // start.
        ActivityController<AlbumActivity> again = Robolectric.buildActivity(AlbumActivity.class, controller.getIntent());
        List<Fragment> made = new ArrayList<>();
        // Registered before setup, so every fragment view created while restoring is recorded;
        // false limits this to the manager's own fragments, not their children.
        again.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle saved) {
                        made.add(f);
                    }
                }, false);
        // Restores from the saved Bundle; a second fragment committed on top of the restored one
        // would make the count 2.
        again.setup(state);
        assertEquals(1, made.size());
        assertSame(made.get(0), again.get().getSupportFragmentManager().findFragmentById(R.id.container));
        // The restored fragment still lists the single Trip album without a new scan being
        // clicked.
        assertEquals(1, count(made.get(0)));
    }

    /**
     * Opening the album screen with permission granted and nothing in the database must start a
     * scan with no click.
     */
    @Test
    public void firstOpenWithNothingSavedScansByItself() throws Exception {
        video("Movies/Trip/a.mp4");
        video("Download/clip.mp4");
        MainActivity main = main(true);
        main.findViewById(R.id.iv_localvideo).performClick();
        Fragment albums = next(main, AlbumActivity.class);
        // Two folders give two rows, and the two videos give two database rows.
        waitFor(() -> count(albums) == 2);
        waitFor(() -> dbRows(app).size() == 2);
    }

    /**
     * Covers the explanation dialog, a grant through the system request, and the settings guide
     * shown after a denial.
     */
    @Test
    public void storagePermissionIsAskedThenSettingsGuide() throws Exception {
        // Starts with nothing granted, so the scan click is stopped by the permission dialog.
        AlbumFragment fragment = albumTab(main(false));
        View view = fragment.getView();
        view.findViewById(R.id.local_video_scan).performClick();
        assertEquals(app.getString(R.string.permission_title), dialogTitle());
        // After the dialog's first button the deep-scan button is expected on screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_first).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.btn_deep_scan).getVisibility());

        // Confirmed, then granted in the system's request: the scan runs.
        view.findViewById(R.id.btn_deep_scan).performClick();
        // The second button confirms, which makes the activity send the system permission request.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_second).performClick();
        idle();
        Activity main = fragment.getActivity();
        // The shadow records the last permission request, giving the request code and permissions
        // to answer with.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // An array of zeros means every permission is reported as
        // PackageManager.PERMISSION_GRANTED, whose value is 0.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        // The completion toast appears only after the scan that the granted result starts has
        // finished.
        waitFor(() -> app.getString(R.string.scan_complete).equals(ShadowToast.getTextOfLatestToast()));

        // Denied before: the guide dialog leads to the app's settings page.
        shadowOf(app).denyPermissions(request.requestedPermissions);
        for (String permission : request.requestedPermissions) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        view.findViewById(R.id.local_video_scan).performClick();
        assertEquals(app.getString(R.string.permission_guide_title), dialogTitle());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_second).performClick();
        // The guide's second button starts the app-details settings screen for this package.
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", app.getPackageName(), null), settings.getData());
    }

    /**
     * Opens a two-video album into its episodes, plays one, and shows that a one-video album skips
     * the episode screen.
     */
    @Test
    public void albumOpensEpisodesAndVideosPlay() throws Exception {
        File dir = video("Movies/Trip/a.mp4").getParentFile();
        video("Movies/Trip/b.mp4");
        File clip = video("Download/clip.mp4");
        Fragment albums = scannedLocalVideos();

        // Row 0 is Trip, the album with two videos.
        row(albums, 0).performClick();
        Fragment episodes = next(albums.getActivity(), EpisodeActivity.class);
        assertEquals("Trip", text(episodes.getView(), R.id.tv_video_title));
        assertEquals(2, count(episodes));
        // The click listener is on local_video_layout inside the row, not on the row itself.
        View episode = row(episodes, 0).findViewById(R.id.local_video_layout);
        episode.performClick();
        Intent play = started(episodes.getActivity(), PlayerActivity.class);
        assertEquals(text(episode, R.id.item_title), play.getStringExtra("name"));
        // The path extra must be the album folder joined with the played name, whichever episode
        // comes first.
        assertEquals(new File(dir, play.getStringExtra("name")).getPath(), play.getStringExtra("path"));

        // A one-video album plays at once.
        row(albums, 1).performClick();
        play = started(albums.getActivity(), PlayerActivity.class);
        assertEquals(clip.getPath(), play.getStringExtra("path"));
    }

    /**
     * Exercises delete mode on both screens: selection toggling, the count in the delete label,
     * file removal and the matching database rows.
     */
    @Test
    public void deleteModeOnAlbumsAndEpisodesAndBack() throws Exception {
        File dir = video("Movies/Trip/a.mp4").getParentFile();
        video("Movies/Trip/b.mp4");
        video("Movies/Trip/c.mp4");
        video("Download/clip.mp4");
        // other.mp4 is alone in its folder; it is the album removed below.
        File other = video("Other/other.mp4");
        MainActivity main = main(true);
        AlbumFragment albums = albumTab(main);
        scan(albums, R.id.local_video_scan);
        // Waits until all five videos are saved, so the later row counts start from a known total.
        waitFor(() -> dbRows(app).size() == 5);
        View view = albums.getView();
        TextView selectAll = view.findViewById(R.id.menu_item_select_all);
        TextView delete = view.findViewById(R.id.menu_item_delete_video);
        String deleteText = app.getString(R.string.delete);

        // Back leaves delete mode.
        view.findViewById(R.id.local_video_delete).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.delete_menu_layout).getVisibility());
        // Back is consumed while delete mode is on: it closes the menu and leaves the activity
        // running.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, view.findViewById(R.id.delete_menu_layout).getVisibility());
        assertFalse(main.isFinishing());

        view.findViewById(R.id.local_video_delete).performClick();
        // Select all counts albums, not videos: three folders give "(3)" even though there are
        // five files.
        selectAll.performClick();
        assertEquals(app.getString(R.string.deselect_all), selectAll.getText().toString());
        assertEquals(deleteText + "(3)", delete.getText().toString());
        // A second press clears the selection and restores the label.
        selectAll.performClick();
        assertEquals(app.getString(R.string.select_all), selectAll.getText().toString());
        // Selecting the third album gives "(1)"; deleting it removes other.mp4 and one database
        // row, leaving 4.
        row(albums, 2).performClick();
        assertEquals(deleteText + "(1)", delete.getText().toString());
        delete.performClick();
        waitFor(() -> count(albums) == 2);
        assertFalse(other.exists());
        assertEquals(View.GONE, view.findViewById(R.id.delete_menu_layout).getVisibility());
        assertEquals(4, dbRows(app).size());

        // Trip is now row 0, and its episode screen has its own delete mode.
        row(albums, 0).performClick();
        Fragment episodes = next(main, EpisodeActivity.class);
        View screen = episodes.getView();
        screen.findViewById(R.id.local_video_delete).performClick();
        screen.findViewById(R.id.menu_item_select_all).performClick();
        // On the episode screen select all counts videos, so the three Trip files give "(3)".
        assertEquals(deleteText + "(3)", text(screen, R.id.menu_item_delete_video));
        screen.findViewById(R.id.menu_item_select_all).performClick();
        View first = row(episodes, 0).findViewById(R.id.local_video_layout);
        // The file is resolved from the row's title before the click, because the row is removed
        // after the delete.
        File gone = new File(dir, text(first, R.id.item_title));
        first.performClick();
        screen.findViewById(R.id.menu_item_delete_video).performClick();
        waitFor(() -> count(episodes) == 2);
        assertFalse(gone.exists());
        // Two files remain in Trip, and the database drops to 3 rows.
        assertEquals(2, dir.list().length);
        assertEquals(3, dbRows(app).size());
    }

    /**
     * Checks the album long-press menu: copy to the camera folder, details, move, and a move whose
     * folder is gone.
     */
    @Test
    public void albumLongPressCopiesMovesAndShowsDetails() throws Exception {
        // The DCIM folder is created first so it exists as the target of the copy and the move.
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        File a = video("Movies/Trip/a.mp4");
        File b = video("Movies/Trip/b.mp4");
        Fragment albums = scannedLocalVideos();

        // Item 1 is the copy; item 2 is details; item 0 is the move.
        longPressChoose(albums, 1);
        // The copy runs off the UI thread: the choice returns with only "copying" shown.
        assertEquals(app.getString(R.string.copy_to_camera_ing), ShadowToast.getTextOfLatestToast());
        waitFor(() -> app.getString(R.string.copy_to_camera_complete).equals(ShadowToast.getTextOfLatestToast()));
        // A copy leaves the originals and puts each file into DCIM under its own name.
        assertTrue(a.exists() && new File(dcim, "a.mp4").exists() && new File(dcim, "b.mp4").exists());

        longPressChoose(albums, 2);
        idle();
        assertEquals(app.getString(R.string.video_detail), dialogTitle());
        String details = text(ShadowDialog.getLatestDialog(), R.id.tv_dialog_message);
        // The details text holds the folder path and the file count, each followed by a newline,
        // e.g. the file_num label followed by "2".
        assertTrue(details, details.contains(app.getString(R.string.file_path) + a.getParent() + "\n"));
        assertTrue(details, details.contains(app.getString(R.string.file_num) + 2 + "\n"));

        // The copies are removed first, so the move below lands on free names in DCIM.
        new File(dcim, "a.mp4").delete();
        new File(dcim, "b.mp4").delete();
        longPressChoose(albums, 0);
        idle();
        // After the move the originals are gone and both files are in DCIM.
        assertFalse(a.exists() || b.exists());
        assertTrue(new File(dcim, "a.mp4").exists() && new File(dcim, "b.mp4").exists());
        assertEquals(app.getString(R.string.move_to_camera_complete), ShadowToast.getTextOfLatestToast());

        // The album's folder is gone: the move stops after its first toast.
        assertTrue(a.getParentFile().delete());
        longPressChoose(albums, 0);
        idle();
        // With the folder missing, the in-progress toast stays the latest toast.
        assertEquals(app.getString(R.string.move_to_camera_ing), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Always long-presses row 0 and clicks entry item of the dialog's list, passing the view the
     * adapter builds for that position, with the position as the id.
     */
    private static void longPressChoose(Fragment albums, int item) {
        row(albums, 0).performLongClick();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_items);
        choices.performItemClick(choices.getAdapter().getView(item, null, choices), item, item);
    }

    /** The player as VideoUtils.playVideo opens it. */
    private static ActivityController<PlayerActivity> player(File file) {
        // A host activity is needed only so playVideo has something to start the player from.
        Activity host = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        VideoUtils.playVideo(host, VideoUtils.createVideo(file));
        // The player is built from the exact intent playVideo started, so its extras come from the
        // real call.
        return Robolectric.buildActivity(PlayerActivity.class, shadowOf(host).getNextStartedActivity()).setup();
    }

    /**
     * Ten rounds of idle(20) run before the PlayerView's player is read.
     */
    private static Player playerOf(Activity activity) {
        for (int i = 0; i < 10; i++) {
            idle(20);
        }
        return ((PlayerView) activity.findViewById(R.id.player_view)).getPlayer();
    }

    private static void rotate(ActivityController<?> controller, int orientation) {
        // Copies the current configuration so that only the orientation changes.
        Configuration config = new Configuration(controller.get().getResources().getConfiguration());
        config.orientation = orientation;
        // Sends the change to the running activity; the test below checks that this keeps the same
        // instance and does not recreate it.
        controller.configurationChange(config);
    }

    /**
     * Follows one player through start, pause and resume, fullscreen, a rotation and the two-step
     * back.
     */
    @Test
    public void playerShowsTitlePlaysPathAndHandlesPauseRotationBack() throws Exception {
        File a = video("Movies/Trip/a.mp4");
        ActivityController<PlayerActivity> controller = player(a);
        PlayerActivity activity = controller.get();
        // The title is looked up in the decor view, where the player's controls are laid out.
        assertEquals("a.mp4", text(activity.getWindow().getDecorView(), R.id.exo_title));
        Player player = playerOf(activity);
        assertEquals(Uri.fromFile(a), player.getCurrentMediaItem().localConfiguration.uri);
        assertTrue(player.getPlayWhenReady());
        // The wake lock is held while playing, released on pause and taken again on resume.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.pause();
        assertFalse(player.getPlayWhenReady());
        // The screen is kept on only while the player shows.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.resume();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // Fullscreen turns to landscape without a restart; the rotate button's portrait stays.
        activity.findViewById(R.id.exo_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        rotate(controller, Configuration.ORIENTATION_LANDSCAPE);
        assertSame(activity, controller.get());
        assertSame(player, playerOf(activity));
        // The rotate button's portrait request must still be in force after the change back to
        // portrait.
        activity.findViewById(R.id.exo_screen_rotation).performClick();
        rotate(controller, Configuration.ORIENTATION_PORTRAIT);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        // The first back only leaves fullscreen, hiding the rotate button; the second one finishes
        // the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, activity.findViewById(R.id.exo_screen_rotation).getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Checks that a local m3u8 is played through a copy whose segment lines are absolute file
     * URIs, and that the copy is removed.
     */
    @Test
    public void localPlaylistPlaysThroughRewrittenCopy() throws Exception {
        // The segment lives in Download/show, while the playlist in Download names it only as
        // "seg0.ts".
        File segment = video("Download/show/seg0.ts");
        File playlist = new File(storage, "Download/show.m3u8");
        Files.write(playlist.toPath(), "#EXTM3U\n#EXTINF:1.0,\nseg0.ts\n#EXT-X-ENDLIST\n".getBytes());
        ActivityController<PlayerActivity> controller = player(playlist);
        // The copy sits beside the playlist, named "temp_player_" plus the playlist's file name.
        File copy = new File(playlist.getParent(), "temp_player_show.m3u8");
        assertTrue(new String(Files.readAllBytes(copy.toPath())).contains("\nfile://" + segment.getPath() + "\n"));
        assertEquals(Uri.fromFile(copy), playerOf(controller.get()).getCurrentMediaItem().localConfiguration.uri);
        // Tearing the player down deletes the copy; the original playlist stays.
        controller.pause().stop().destroy();
        waitFor(() -> !copy.exists());
        assertTrue(playlist.exists());
    }

    /**
     * Checks that a restart loads saved rows into the cache without writing duplicates.
     */
    @Test
    public void startReloadsSavedVideosWithoutInsertingThemAgain() throws Exception {
        Video saved = VideoUtils.createVideo(video("Movies/Trip/a.mp4"));
        // The save is made off the main thread.
        offMain(() -> VideoCache.getInstance().saveVideo(app, saved));
        // A later start: the cache is empty; the row and the consent are kept.
        VideoCache.getInstance().clearAll();
        LicenseChecker.setAgreed(app, true);
        // Re-running the application's onCreate repeats the startup load from the database.
        app.onCreate();
        waitFor(() -> VideoCache.getInstance().getAllVideos().size() == 1 && storageReady());
        // Still one row: the load filled the cache without inserting the video again.
        assertEquals(1, dbRows(app).size());
        AlbumFragment fragment = albumTab(startApp());
        assertEquals("a.mp4", text(row(fragment, 0), R.id.tv_video_title));
    }

    /**
     * Checks that cover images are requested only once consent has been given.
     */
    @Test
    public void thumbnailsLoadOnceConsentIsGiven() throws Exception {
        // The video is put straight into the cache, so the list has a row without any scan.
        VideoCache.getInstance().addVideo(VideoUtils.createVideo(video("Movies/Trip/a.mp4")));
        MainActivity main = startApp();
        // Glide sets this tag on a view once it attaches a target to it, so the tag shows whether
        // a load was started.
        int glideTag = com.bumptech.glide.R.id.glide_custom_view_target_tag;
        // Before agree the cover has no Glide target.
        assertNull(row(albumTab(main), 0).findViewById(R.id.iv_cover).getTag(glideTag));
        agree();
        main.findViewById(R.id.iv_localvideo).performClick();
        Fragment albums = next(main, AlbumActivity.class);
        // After agree the album screen's cover has one.
        assertNotNull(row(albums, 0).findViewById(R.id.iv_cover).getTag(glideTag));
    }
}
