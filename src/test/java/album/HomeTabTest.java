/*
 * Robolectric tests that drive MainActivity through TestSupport helpers. startApp launches it,
 * ShadowDialog.getLatestDialog gives the agreement prompt, and clicks are performed on that
 * prompt's views. The first test agrees, checks that the flag is stored and storage becomes ready,
 * then runs the Application's onCreate again before a second start. The second test covers the two
 * links and declining. The third presets agreement and taps each home entry icon. Whether a start
 * showed a new dialog is judged by comparing getLatestDialog results.
 */
package album;

import static com.torveren.videoconvert.TestSupport.idle;
import static com.torveren.videoconvert.TestSupport.open;
import static com.torveren.videoconvert.TestSupport.startApp;
import static com.torveren.videoconvert.TestSupport.text;
import static com.torveren.videoconvert.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.webkit.WebView;

import com.selnonia.iotoolkit.storage.StorageManager;
import com.torveren.videoconvert.R;
import com.torveren.videoconvert.TestSupport;
import com.torveren.videoconvert.activity.AlbumActivity;
import com.torveren.videoconvert.activity.ConvertTaskActivity;
import com.torveren.videoconvert.activity.MainActivity;
import com.torveren.videoconvert.activity.WorkActivity;
import com.torveren.videoconvert.ui.activity.WebviewActivity;

import java.util.Collections;

import license.LicenseChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Home tab: the first-run privacy agreement and the four entry icons. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    @Test
    public void firstRunAgreeStoresConsentAndSecondStartAsksNoMore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StorageManager.storageItems = Collections.emptyList();
        MainActivity main = startApp();
        Dialog prompt = ShadowDialog.getLatestDialog();
        // With no stored agreement, the prompt shows on the very first start.
        assertTrue(prompt.isShowing());

        prompt.findViewById(R.id.btn_agree).performClick();
        // Pending work runs through idle() before the dismiss and the stored flag are checked.
        idle();
        assertFalse(prompt.isShowing());
        assertTrue(LicenseChecker.isAgreed(app));
        waitFor(TestSupport::storageReady);
        // Agreeing keeps the activity running, unlike disagree in the next test.
        assertFalse(main.isFinishing());

        // Second start: the application's start task sets up storage, and no prompt shows.
        StorageManager.storageItems = Collections.emptyList();
        app.onCreate();
        waitFor(TestSupport::storageReady);
        startApp();
        // If any new dialog had been shown, the latest would differ; assertSame therefore proves
        // the second start showed none.
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }

    @Test
    public void disagreeClosesTheAppAndTheLinksOpenTheirPages() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = startApp();
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.tv_user_agreement).performClick();
        // open returns the WebviewActivity started from main, so its title and WebView can be
        // checked.
        WebviewActivity page = open(main, WebviewActivity.class);
        assertEquals(app.getString(R.string.title_user_agreement), text(page, R.id.tv_title));
        // The page must load exactly the URL passed in its loadUrl extra.
        assertEquals(page.getIntent().getStringExtra("loadUrl"),
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        prompt.findViewById(R.id.tv_privacy_policy).performClick();
        // The second link opens a separate page, told apart from the first only by its title.
        page = open(main, WebviewActivity.class);
        assertEquals(app.getString(R.string.title_privacy), text(page, R.id.tv_title));
        assertTrue("the links leave the prompt open", prompt.isShowing());

        prompt.findViewById(R.id.btn_disagree).performClick();
        assertFalse(prompt.isShowing());
        // Disagree both closes the prompt and finishes MainActivity, and the flag stays false.
        assertTrue(main.isFinishing());
        assertFalse(LicenseChecker.isAgreed(app));

        // Declined: the next start asks again.
        startApp();
        Dialog again = ShadowDialog.getLatestDialog();
        // A different dialog object that is showing proves the prompt was built anew on this
        // start.
        assertTrue(again != prompt && again.isShowing());
    }

    @Test
    public void homeEntriesOpenTheirScreens() {
        // Agreement is preset so that no prompt covers the home screen.
        LicenseChecker.setAgreed(RuntimeEnvironment.getApplication(), true);
        MainActivity main = startApp();
        main.findViewById(R.id.iv_work).performClick();
        assertNotNull(open(main, WorkActivity.class).findViewById(R.id.listview));
        main.findViewById(R.id.iv_localvideo).performClick();
        assertNotNull(open(main, AlbumActivity.class).findViewById(R.id.local_video_listview));

        // The convert and help icons open the same activity and differ only in the isM3u8Model
        // extra: true for convert, false for help.
        main.findViewById(R.id.iv_convert).performClick();
        ConvertTaskActivity m3u8 = open(main, ConvertTaskActivity.class);
        // The default here is false, so a missing extra fails the check.
        assertTrue(m3u8.getIntent().getBooleanExtra("isM3u8Model", false));
        assertNotNull(m3u8.findViewById(R.id.listview));
        main.findViewById(R.id.iv_help).performClick();
        ConvertTaskActivity other = open(main, ConvertTaskActivity.class);
        // The default here is true, so the check passes only if the extra is present and false.
        assertFalse(other.getIntent().getBooleanExtra("isM3u8Model", true));
        assertNotNull(other.findViewById(R.id.listview));
    }
}
