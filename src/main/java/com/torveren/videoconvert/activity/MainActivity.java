/*
 * Hosts four tab pages in a ViewPager with a bottom RadioGroup, and keeps the two in step both
 * ways. Checking a button moves the pager, and swiping checks the button at the same index.
 * onCreate sets the theme and layout, binds the views, builds the pages, then starts stats, the
 * convert limit and ads. Back presses go first to the album page while it is in edit mode, and
 * otherwise need a second press within two seconds to exit. Activity results are also passed on to
 * the home fragment.
 */
package com.torveren.videoconvert.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import album.AlbumFragment;
import album.HomeFragment;
import album.MineFragment;
import album.WorkFragment;

import com.torveren.videoconvert.activity.adapter.MainFragmentPagerAdapter;
import app.dialog.PromptDialogs;
import app.stat.AdWrapper;
import app.stat.ConvertLimiter;
import app.stat.StatClient;

import com.torveren.videoconvert.R;
import com.torveren.videoconvert.activity.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private RadioGroup radioGroup;
    private FragmentPagerAdapter pagerAdapter;
    private List<Fragment> fragments;
    private HomeFragment homeFragment;
    private BaseFragment albumFragment;
    private BaseFragment workFragment;
    private BaseFragment mineFragment;
    private MessageHandler handler;
    private MainActivity activity;
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always show the toast.
     */
    private long lastBackPressTime = 0;

    private void bindViews() {
        viewPager = findViewById(R.id.view_pager);
        radioGroup = findViewById(R.id.rg_layout);
    }

    private void setupViewPager() {
        radioGroup.setOnCheckedChangeListener(new CheckedChangeListener());
        fragments = new ArrayList<>();
        homeFragment = HomeFragment.newInstance(null);
        albumFragment = AlbumFragment.newInstance(null);
        workFragment = WorkFragment.newInstance(null);
        mineFragment = MineFragment.newInstance(null);
        // The order of adds sets the page indices used by the show*Page methods: 0 home, 1 work, 2
        // album, 3 mine.
        fragments.add(homeFragment);
        fragments.add(workFragment);
        fragments.add(albumFragment);
        fragments.add(mineFragment);
        pagerAdapter = new MainFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // A limit equal to the page count keeps all four fragments attached, so switching tabs
        // does not recreate them.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keep the bottom tab in sync with the swiped page
                if (radioGroup != null) {
                    // Relies on the RadioGroup's child at each index being the button for the page
                    // at that index; checking it fires CheckedChangeListener, which calls
                    // setCurrentItem with the page already shown.
                    radioGroup.check(radioGroup.getChildAt(position).getId());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void showHomePage() {
        viewPager.setCurrentItem(0);
    }

    private void showWorkPage() {
        viewPager.setCurrentItem(1);
    }

    private void showAlbumPage() {
        viewPager.setCurrentItem(2);
    }

    private void showMinePage() {
        viewPager.setCurrentItem(3);
    }

    private void initSdks() {
        StatClient.sendAppStart(this);
        StatClient.sendAppInit(this);
        ConvertLimiter.showConvertLimit(this);
        AdWrapper.initAd(this);
        AdWrapper.showCpAd(this, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The home fragment receives every result explicitly, in addition to whatever the super
        // call dispatches.
        if (homeFragment != null) {
            homeFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated layout picks
        // it up.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activity = this;
        handler = new MessageHandler(activity);
        // Views must be bound first because setupViewPager dereferences radioGroup and viewPager.
        bindViews();
        setupViewPager();
        initSdks();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // A null token removes every pending callback and message, so none is delivered after
            // destruction.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the album page is in edit mode, back goes to that fragment and never
            // reaches the exit logic below.
            if ((albumFragment instanceof AlbumFragment) && ((AlbumFragment) albumFragment).isInEditMode()) {
                ((AlbumFragment) albumFragment).handleKeyEvent(keyCode, event);
                return true;
            }

            // Require a second back press within two seconds to exit
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(this, getResources().getString(R.string.exit_text), Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        // Keys other than back get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including returns from other screens, not only on first start.
        PromptDialogs.showPayDialog(activity);
    }

    @Override
    public void onClick(View view) {
    }

    class CheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int resId) {
            // rb_video opens index 1, which holds workFragment, and rb_work opens index 2, which
            // holds albumFragment.
            if (resId == R.id.rb_home) {
                showHomePage();
            } else if (resId == R.id.rb_video) {
                showWorkPage();
            } else if (resId == R.id.rb_work) {
                showAlbumPage();
            } else if (resId == R.id.rb_mine) {
                showMinePage();
            }
        }
    }

    class MessageHandler extends Handler {

        public MessageHandler(MainActivity activity) {
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
        }
    }
}
