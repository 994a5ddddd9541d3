/*
 * Follows the launcher intent from WelcomeActivity to MainActivity. It then checks the four-page
 * pager, the radio group that follows it both ways, and the double back press that exits. The test
 * runs with native graphics on a fixed 360x640dp xhdpi screen, so printScreen can draw the decor
 * view into a bitmap. printScreen walks the visible views through collectTexts and adds a showing
 * dialog's texts after a marker. It writes a PNG under target/screens and prints the texts and the
 * file path to standard output.
 */
package com.torveren.videoconvert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import album.AlbumFragment;
import album.HomeFragment;
import album.MineFragment;
import album.WorkFragment;

import com.torveren.videoconvert.activity.MainActivity;
import com.torveren.videoconvert.ui.activity.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The start job: the launcher intent opens WelcomeActivity, which opens the main screen with its four tabs. Also the
 * README's start command: it prints the visible texts of the main screen and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Test
    public void launcherOpensMainScreenWithFourTabs() throws Exception {
        // Robolectric uses the manifest's application class, so VideoApplication's startup code
        // has run.
        assertTrue(RuntimeEnvironment.getApplication() instanceof VideoApplication);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        // WelcomeActivity starts MainActivity and finishes itself; that started intent is reused
        // to build the main screen.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewPager pager = main.findViewById(R.id.view_pager);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        // The pages are, in order, home, works, album and mine.
        assertEquals(4, adapter.getCount());
        assertTrue(adapter.getItem(0) instanceof HomeFragment);
        assertTrue(adapter.getItem(1) instanceof WorkFragment);
        assertTrue(adapter.getItem(2) instanceof AlbumFragment);
        assertTrue(adapter.getItem(3) instanceof MineFragment);
        printScreen(main, "main");

        RadioGroup tabs = main.findViewById(R.id.rg_layout);
        // Radio button and page follow each other both ways: rb_work selects page 2, rb_video
        // selects page 1, and paging to 3 checks rb_mine.
        tabs.check(R.id.rb_work);
        assertEquals(2, pager.getCurrentItem());
        tabs.check(R.id.rb_video);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(3);
        assertEquals(R.id.rb_mine, tabs.getCheckedRadioButtonId());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows the exit_text toast; the second one finishes the
        // activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(main.getString(R.string.exit_text), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    /** Prints the texts a person sees (the screen, then any dialog on it) and saves a PNG of the screen. */
    static void printScreen(Activity activity, String name) throws Exception {
        // Idling first lets pending layout and posted work run, so sizes and texts are current.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.add("[dialog]");
            collectTexts(dialog.getWindow().getDecorView(), texts);
        }
        // The bitmap takes the root's laid-out size, and createBitmap throws if either side is
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screens/" + name + ".png");
        // mkdirs creates target/screens under the working directory when it is missing.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality argument has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + name + " shows: " + texts);
        System.out.println("Screenshot saved: " + png.getAbsolutePath());
    }

    private static void collectTexts(View view, List<String> texts) {
        // Off-screen views (the pager's other pages) are left out.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty text views add nothing. Children are visited depth first, so texts come in
        // view-tree order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
