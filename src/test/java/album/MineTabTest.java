/*
 * Robolectric tests for the fourth page of MainActivity's ViewPager. setUp presets agreement,
 * starts the app and takes the ListView from that page's fragment view. tapRow builds the row,
 * fires the list's item click and then idles, so each test can assert on what the tap started or
 * showed. Row positions as the tests use them: 0 share, 1 help, 2 guide, 3 feedback, 4 version, 5
 * settings, 6 user agreement, 7 privacy, 8 an external view intent.
 */
package album;

import static com.torveren.videoconvert.TestSupport.dialogSays;
import static com.torveren.videoconvert.TestSupport.idle;
import static com.torveren.videoconvert.TestSupport.open;
import static com.torveren.videoconvert.TestSupport.startApp;
import static com.torveren.videoconvert.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torveren.videoconvert.R;
import com.torveren.videoconvert.activity.FeedbackImplActivity;
import com.torveren.videoconvert.activity.GuideActivity;
import com.torveren.videoconvert.activity.HelpActivity;
import com.torveren.videoconvert.activity.MainActivity;
import com.torveren.videoconvert.activity.SettingActivity;
import com.torveren.videoconvert.config.DeleteConfig;
import com.torveren.videoconvert.ui.activity.WebviewActivity;

import license.LicenseChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Mine tab: its rows and what each opens; the settings screen behind it. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {
    private Application app;
    private MainActivity main;
    private ListView list;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LicenseChecker.setAgreed(app, true);
        main = startApp();
        ViewPager pager = main.findViewById(R.id.view_pager);
        // The fragment returned for index 3 must already have its view, or getView() is null here.
        Fragment mine = ((FragmentPagerAdapter) pager.getAdapter()).getItem(3);
        list = mine.getView().findViewById(R.id.listview);
    }

    private void tapRow(int position) {
        // Builds a fresh row view for the click and passes the position as both the position and
        // the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    @Test
    public void everyRowShowsAndOpensItsScreen() {
        String[] titles = app.getResources().getStringArray(R.array.mine_items);
        // Nine rows are expected; the loop then walks the string array and checks each title in
        // order.
        assertEquals(9, list.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(titles[i], text(row, R.id.tv_title));
            // Only row 6 has a remark, so only that row's remark view is visible.
            assertEquals(i == 6 ? View.VISIBLE : View.GONE, row.findViewById(R.id.tv_remark).getVisibility());
        }

        tapRow(1);
        open(main, HelpActivity.class);
        tapRow(2);
        open(main, GuideActivity.class);
        tapRow(3);
        open(main, FeedbackImplActivity.class);
        // Row 4 is skipped here because versionRowShowsTheInstalledVersion covers its dialog.
        tapRow(5);
        open(main, SettingActivity.class);
        tapRow(6);
        // Rows 6 and 7 open the same page class and are told apart by the title.
        assertEquals(app.getString(R.string.title_user_agreement),
                text(open(main, WebviewActivity.class), R.id.tv_title));
        tapRow(7);
        assertEquals(app.getString(R.string.title_privacy), text(open(main, WebviewActivity.class), R.id.tv_title));
        tapRow(8);
        // Row 8 starts no app screen but an ACTION_VIEW intent, which is checked only by its
        // action and host.
        Intent icp = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, icp.getAction());
        assertEquals("beian.miit.gov.cn", icp.getData().getHost());
    }

    @Test
    public void shareOffersTheStoreLink() {
        tapRow(0);
        // Row 0 starts a chooser rather than a screen, and the inner send intent holds the share
        // text.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(app.getString(R.string.title_share), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The expected text is the share_content string followed directly, with no separator, by
        // the store link built from the package name.
        assertEquals(app.getString(R.string.share_content)
                        + "https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void versionRowShowsTheInstalledVersion() {
        tapRow(4);
        // The expected text ends in "1.0", which has to match the versionName the app reports.
        Dialog dialog = dialogSays(app.getString(R.string.latest_version) + "1.0");
        // A one-button dialog: the second button is hidden, and the first button closes it.
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_dialog_second).getVisibility());
        dialog.findViewById(R.id.btn_dialog_first).performClick();
        assertFalse(dialog.isShowing());
    }

    /**
     * Reads which drawable resource the ImageView was created from, so a switch's state is checked
     * through its on or off image.
     */
    private static int art(Activity settings, int id) {
        return shadowOf(((ImageView) settings.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void settingsSwitchesPersistAcrossReopening() {
        tapRow(5);
        SettingActivity settings = open(main, SettingActivity.class);
        // On a fresh app both switches start off.
        assertEquals(R.mipmap.off, art(settings, R.id.iv_delete_task));
        assertEquals(R.mipmap.off, art(settings, R.id.iv_delete_file));
        settings.findViewById(R.id.iv_delete_task).performClick();
        // Tapping one switch changes only that switch's image.
        assertEquals(R.mipmap.on, art(settings, R.id.iv_delete_task));
        assertEquals(R.mipmap.off, art(settings, R.id.iv_delete_file));
        // Finishing and reopening checks that the state is read back from storage rather than kept
        // in the old activity.
        settings.finish();

        tapRow(5);
        settings = open(main, SettingActivity.class);
        assertEquals(R.mipmap.on, art(settings, R.id.iv_delete_task));
        assertEquals(R.mipmap.off, art(settings, R.id.iv_delete_file));
        // Tapping each switch again toggles it: the task switch goes back off and the file switch
        // turns on.
        settings.findViewById(R.id.iv_delete_task).performClick();
        settings.findViewById(R.id.iv_delete_file).performClick();

        // This third opening does not finish the previous activity first; the new one still reads
        // the stored values.
        tapRow(5);
        settings = open(main, SettingActivity.class);
        assertEquals(R.mipmap.off, art(settings, R.id.iv_delete_task));
        assertEquals(R.mipmap.on, art(settings, R.id.iv_delete_file));
        // DeleteConfig reads the same stored settings the screen wrote, confirming file on and
        // task off.
        assertTrue(DeleteConfig.isDeleteFile(app));
        assertFalse(DeleteConfig.isDeleteTask(app));
    }
}
