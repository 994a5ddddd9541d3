/*
 * Shows a launch screen that leads to MainActivity. VIP users go straight there; others see a
 * splash ad when the ad switch is enabled, and otherwise go straight there. The ad callback opens
 * the main screen either at once or after the delay it reports, posted on a main-thread handler. A
 * stopped flag set in onStop makes the next onResume open the main screen, so coming back to the
 * app skips the rest of the ad.
 */
package com.torveren.videoconvert.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import ad.AdSwitch;
import callback.SplashAdCallback;
import splash.SplashAd;
import vip.VipManager;

import com.torveren.videoconvert.R;
import com.torveren.videoconvert.activity.MainActivity;

public class WelcomeActivity extends FragmentActivity {
    /**
     * onDestroy clears this handler, so a pending delayed launch cannot start MainActivity after
     * this activity is destroyed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ViewGroup splashContainer;
    /**
     * Set in onStop and cleared in onResume once it has opened the main screen.
     */
    private boolean stopped;

    private void initSplashContainer() {
        splashContainer = findViewById(R.id.splash_container);
    }

    private void decideLaunch() {
        if (VipManager.isVip()) {
            openMainActivity();
        } else {
            tryShowAd();
        }
    }

    private void tryShowAd() {
        if (AdSwitch.isEnabled(this)) {
            showSplashAd();
        } else {
            openMainActivity();
        }
    }

    private void showSplashAd() {
        SplashAd.init(this);
        SplashAd.setListener(this, new SplashAdCallback() {
            @Override
            public void onSplashFinished(long delayMillis) {
                // A delay of zero launches immediately; any other value, such as 1500, waits that
                // many milliseconds.
                if (delayMillis == 0) {
                    openMainActivity();
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            openMainActivity();
                        }
                    }, delayMillis);
                }
            }
        });
        // The container must already be looked up, which onCreate does before decideLaunch runs.
        SplashAd.show(this, splashContainer);
    }

    private void openMainActivity() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        // finish removes this screen, so going back from MainActivity does not return here.
        finish();
    }

    public boolean isStopped() {
        return stopped;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the layout is inflated with it.
        setTheme(R.style.WelcomeTheme);
        setContentView(R.layout.activity_welcome);
        initSplashContainer();
        decideLaunch();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    // Back and home keys are swallowed while the splash screen is shown.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // Returning after the activity was stopped goes straight to the main screen.
    @Override
    protected void onResume() {
        if (isStopped()) {
            openMainActivity();
            setStopped(false);
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        setStopped(true);
    }
}
