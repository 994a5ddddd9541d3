/*
 * Plays one video full-screen, taking its path and title from the "path" and "name" intent extras.
 * onCreate inflates the layout, reads the extras and takes a screen wake lock. It then builds and
 * starts a VideoPlayer whose callbacks lead back into this activity, and shows an ad. Pause and
 * completion callbacks go through updateStage, which shows an ad and sends a stat, while the close
 * callback finishes the activity. onPause and onResume pause and resume the player, flip the audio
 * focus flag, and release and retake the wake lock.
 */
package com.torveren.videoconvert.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.torveren.videoconvert.R;

import callback.CloseCallback;
import app.callback.CompleteCallback;
import callback.LoadingCallback;
import app.callback.PauseCallback;
import log.Logger;
import app.stat.AdWrapper;
import app.stat.StatClient;
import app.util.AudioFocusUtils;

import player.VideoPlayer;

public class PlayerActivity extends Activity {

    private VideoPlayer player;
    private String title;
    /**
     * Both stay null if the intent is missing or lacks the extra, and are handed to the player as
     * they are.
     */
    private String path;
    private PowerManager.WakeLock wakeLock;
    private View rootView;
    private Context context;
    private Activity activity;

    private void finishPlayer() {
        activity.finish();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            path = intent.getStringExtra("path");
            title = intent.getStringExtra("name");
        }
    }

    private void showPlayerAd() {
        AdWrapper.showCpAd(activity, true);
    }

    private void acquireWakeLock() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Keeps the screen on at full brightness. The lock is released in onPause and taken again
        // in onResume.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "player");
        wakeLock.acquire();
    }

    private void initPlayer() {
        Logger.debug("ijkplayer", "initPlayer");
        // title and path must already be read here; onCreate calls readIntentExtras before
        // initPlayer.
        player = new VideoPlayer(this, rootView)
                .setTitle(title)
                .setStartPosition(0)
                .setMuted(false)
                .setShowControls(true)
                .setAutoStart(true)
                .setDataSource(path)
                .setLoadingListener(new LoadingCallback() {
                    @Override
                    public void onLoading(ImageView imageView) {
                        PlayerActivity.this.onLoading(imageView);
                    }
                })
                .setOnCloseListener(new CloseCallback() {
                    @Override
                    public void onClose() {
                        PlayerActivity.this.finishPlayer();
                    }
                })
                .setOnCompleteListener(new CompleteCallback() {
                    @Override
                    public void onComplete() {
                        PlayerActivity.this.onPlayCompleted();
                    }
                })
                .setOnPauseListener(new PauseCallback() {
                    @Override
                    public void onPause() {
                        PlayerActivity.this.onPlayPaused();
                    }
                });
        // Started only after every listener is attached, so early loading, pause or completion
        // events reach this activity.
        player.start();
        Logger.debug("ijkplayer", "initPlayer->startPlay");
    }

    private void onPlayCompleted() {
        updateStage(2);
    }

    private void onPlayPaused() {
        updateStage(1);
    }

    /**
     * Stage 1 is a pause and 2 is a completion; any other value does nothing. Both show the ad
     * with false, where onCreate passes true.
     */
    private void updateStage(int stage) {

        switch (stage) {
            case 1: {
                AdWrapper.showCpAd(activity, false);
                StatClient.sendPlayPauseAd(activity);
                break;
            }
            case 2: {
                AdWrapper.showCpAd(activity, false);
                StatClient.sendPlayFinishAd(activity);
                break;
            }
        }
    }

    private void onLoading(ImageView imageView) {
        Logger.debug("ijkplayer", "loading....");
    }

    @Override
    public void onBackPressed() {
        // The player gets the back press first; default handling runs only with no player or when
        // handleBackPressed returns false.
        if (player == null || !player.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (player != null) {
            player.onConfigChanged(newConfig);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent and set as the content; the same rootView is later given to the
        // player.
        rootView = LayoutInflater.from(this).inflate(R.layout.simple_player_view_player, null);
        setContentView(rootView);
        Logger.debug("ijkplayer", "onCreate");
        context = this;
        activity = this;
        readIntentExtras();
        // Taken before the player starts so the screen stays bright once playback begins.
        acquireWakeLock();
        initPlayer();
        showPlayerAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released before the wake lock, which onPause has normally released
        // already.
        if (player != null) {
            player.release();
        }
        // Each release is guarded by isHeld, since releasing a wake lock that is not held throws.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.pause();
        }
        // Called with true here and false in onResume, so each pause and resume pair sets it once
        // each way.
        AudioFocusUtils.setAudioFocus(context, true);
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            player.resume();
        }
        AudioFocusUtils.setAudioFocus(context, false);
        // The lock from acquireWakeLock is reused; right after onCreate it is still held, so
        // isHeld skips a second acquire.
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }
}
