/*
 * Checks when the main screen shows its paid-version prompt, as driven by the UsageConfig counters
 * and by the private static payDialogShown flag in PromptDialogs. newProcess clears that flag
 * through reflection, as a new process would start without it. setUp agrees to the license and
 * clears the flag, so each test begins with the prompt allowed once. Each startApp call resumes a
 * new main screen, and the tests compare the latest dialog to see whether a new one was made.
 */
package app.dialog;

import static com.torveren.videoconvert.TestSupport.assertMarket;
import static com.torveren.videoconvert.TestSupport.dialogSays;
import static com.torveren.videoconvert.TestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.torveren.videoconvert.R;
import com.torveren.videoconvert.activity.MainActivity;
import com.torveren.videoconvert.config.UsageConfig;

import java.lang.reflect.Field;

import license.LicenseChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The paid-version prompt the main screen shows on resume. */
@RunWith(RobolectricTestRunner.class)
public class PayPromptTest {
    private Application app;

    /** The "shown once" flag lives as long as the process: a new process starts without it. */
    private static void newProcess() throws Exception {
        // The field is found by its name as a string, so renaming it breaks this lookup.
        Field shown = PromptDialogs.class.getDeclaredField("payDialogShown");
        shown.setAccessible(true);
        // The target is null because the field is static.
        shown.setBoolean(null, false);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LicenseChecker.setAgreed(app, true);
        newProcess();
    }

    @Test
    public void afterAConversionTheMainScreenOffersThePaidApp() {
        // One counted conversion before start is enough for the prompt to show.
        UsageConfig.increaseConvertTimes(app);
        MainActivity main = startApp();
        Dialog dialog = dialogSays(app.getString(R.string.pay_version_content));

        dialog.findViewById(R.id.btn_dialog_second).performClick();
        assertFalse(dialog.isShowing());
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertMarket(market);
        // The market intent is tied to one package rather than left to a chooser.
        assertEquals("com.android.vending", market.getPackage());
    }

    @Test
    public void promptFollowsTheUsageCounters() throws Exception {
        startApp();
        // With no conversion yet, no dialog appears and the guide counter stays at 0.
        assertNull("no prompt before any conversion", ShadowDialog.getLatestDialog());
        assertEquals(0, UsageConfig.getGuideToPayVersion(app));

        UsageConfig.increaseConvertTimes(app);
        MainActivity main = startApp();
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        first.findViewById(R.id.btn_dialog_first).performClick();
        assertFalse(first.isShowing());
        assertNull("cancel opens nothing", shadowOf(main).getNextStartedActivity());
        assertEquals(1, UsageConfig.getGuideToPayVersion(app));

        // Once per process, though each resume still counts.
        startApp();
        // assertSame shows that no new dialog was made, yet the counter still rose to 2.
        assertSame(first, ShadowDialog.getLatestDialog());
        assertEquals(2, UsageConfig.getGuideToPayVersion(app));

        // Later processes show it until the count has passed 3.
        for (int count = 3; count <= 4; count++) {
            newProcess();
            startApp();
            // Each pass clears the flag, so a new showing dialog appears and the counter goes from
            // 2 to 3, then to 4.
            assertTrue(ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
            first = ShadowDialog.getLatestDialog();
            assertEquals(count, UsageConfig.getGuideToPayVersion(app));
        }
        newProcess();
        startApp();
        // At count 4 the next process shows no dialog and the counter stays at 4, so the prompt
        // stops once the count has passed 3.
        assertSame(first, ShadowDialog.getLatestDialog());
        assertEquals(4, UsageConfig.getGuideToPayVersion(app));
    }
}
