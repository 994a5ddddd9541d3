package com.torveren.videoconvert.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.ui.PlayerView;

import com.selnonia.schedule.WorkManagerAgent;
import com.torveren.videoconvert.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import logging.Logger;

import ads.AdHelper;

public class PlayerActivity extends Activity {

    private final static String LOG_TAG = "PlayerActivity";

    /**
     * Both this field and activity refer to the activity itself. They are assigned in onCreate
     * before initPlayer builds the player from m_context, so nothing may use them earlier.
     */
    private Context m_context;
    private Activity activity;

    private String videoPath;
    private String videoName;

    // 添加全屏相关变量
    private boolean mIsFullscreen = false;//是否全屏
    /**
     * The fullscreen button sets this true while it requests landscape, and exitFullscreen sets it
     * false, so true pairs with a landscape request.
     */
    private boolean portrait = true;//全屏时的旋转状态

    private android.os.PowerManager.WakeLock wakeLock;

    // UI组件
    private PlayerView playerView;
    /**
     * Replaced on every initPlayer call, including retries, after the previous instance is
     * released. onPause only pauses it, and onDestroy releases it and sets it to null.
     */
    private ExoPlayer player;
    private LinearLayout errorLayout;
    private TextView errorText;
    private TextView retryButton;
    private View mRootView;

    // 系统状态栏相关View
    private View mTopBar;
    private View mBottomBar;
    private TextView mTitleView;
    private ImageView mBackButton;
    private ImageButton mFullscreenButton;
    private ImageButton mScreenRotationButton;


    //进入页面
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置沉浸式状态栏
        setupEdgeToEdge();

        // 设置内容视图
        mRootView = LayoutInflater.from(PlayerActivity.this).inflate(R.layout.activity_exoplayer, null);
        // mRootView is kept because setupWindowInsets installs its listener on it and
        // exitFullscreen calls requestApplyInsets on it.
        setContentView(mRootView);

        // 初始化变量
        m_context = PlayerActivity.this;
        // The calls below depend on this order. readIntentExtras fills videoName and videoPath,
        // bindViews sets the title from videoName and finds playerView, and initPlayer then
        // attaches the new player to playerView and loads videoPath.
        activity = PlayerActivity.this;
        // 获取传递的参数
        readIntentExtras();
        // 初始化PowerManager.WakeLock保持屏幕常亮
        acquireWakeLock();
        // 👇 初始化视图
        bindViews();

        // 初始化播放器
        initPlayer();

        // onPostInit has an empty body. setupWindowInsets comes last so that bindViews has already
        // found the bars it pads.
        onPostInit();

        // 👇 使用 AndroidX API 处理系统栏
        setupWindowInsets();
    }

    /**
     * Called once from onCreate. The lock stays in wakeLock so that onPause, onResume and
     * onDestroy can test isHeld before releasing or acquiring it.
     */
    private void acquireWakeLock() {
        // 初始化PowerManager.WakeLock保持屏幕常亮
        android.os.PowerManager powerManager = (android.os.PowerManager)getSystemService(android.content.Context.POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness; it is acquired with no
        // timeout, released in onPause and reacquired in onResume.
        wakeLock = powerManager.newWakeLock(
                android.os.PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                "player"
        );
        wakeLock.acquire();
    }

    private void bindViews() {
        // ========== 绑定视图 ==========
        playerView = findViewById(R.id.player_view);
        errorLayout = findViewById(R.id.error_layout);
        errorText = findViewById(R.id.error_text);
        retryButton = findViewById(R.id.retry_button);

        // These ids belong to the PlayerView's controller layout, so they are looked up inside
        // playerView. A missing one stays null, and each later use checks for null.
        mTopBar = playerView.findViewById(R.id.top_bar);
        mBottomBar = playerView.findViewById(R.id.bottom_bar);
        mTitleView = playerView.findViewById(R.id.exo_title);
        mBackButton = playerView.findViewById(R.id.exo_back);
        mFullscreenButton = playerView.findViewById(R.id.exo_fullscreen);
        mScreenRotationButton = playerView.findViewById(R.id.exo_screen_rotation);

        // 验证View是否找到
        Logger.d(LOG_TAG, "mTopBar: " + (mTopBar != null ? "found" : "null"));
        Logger.d(LOG_TAG, "mBottomBar: " + (mBottomBar != null ? "found" : "null"));
        Logger.d(LOG_TAG, "mTitleView: " + (mTitleView != null ? "found" : "null"));
        Logger.d(LOG_TAG, "mBackButton: " + (mBackButton != null ? "found" : "null"));
        Logger.d(LOG_TAG, "mFullscreenButton: " + (mFullscreenButton != null ? "found" : "null"));
        Logger.d(LOG_TAG, "mScreenRotationButton: " + (mScreenRotationButton != null ? "found" : "null"));

        // 确保底部栏可见
        if (mBottomBar != null) {
            mBottomBar.setVisibility(View.VISIBLE);//VISIBLE表示可见
            Logger.d(LOG_TAG, "Bottom bar visibility set to VISIBLE");
        }

        // 设置控制器自动隐藏（4秒）
        if (playerView != null) {
            // The controller hides after 4000 ms without interaction, and a touch while it is
            // shown hides it. showController displays the bars at once, so the title and buttons
            // appear at start.
            playerView.setControllerShowTimeoutMs(4000);
            playerView.setControllerHideOnTouch(true);
            playerView.showController();
            Logger.d(LOG_TAG, "PlayerView controller auto-hide enabled (4s timeout)");
        }

        // 设置标题（如果有传递文件名）
        if (mTitleView != null) {
            String title = videoName;
            if (title != null) {
                mTitleView.setText(title);
            }
        }

        // 设置白色按钮
        if (mBackButton != null) {
            mBackButton.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            mBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishActivity();
                }
            });
        }

        // 设置全屏按钮
        if (mFullscreenButton != null) {
            // Shown from the start. enterFullscreen and exitFullscreen swap its icon between close
            // and zoom.
            mFullscreenButton.setVisibility(View.VISIBLE);

            mFullscreenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.d(LOG_TAG, "Fullscreen button clicked");
                    toggleFullscreen();
                }
            });

            Logger.d(LOG_TAG, "Fullscreen button initialized and visible");
        } else {
            Logger.d(LOG_TAG, "ERROR: Fullscreen button is NULL!");
        }

        // 设置屏幕旋转按钮
        if (mScreenRotationButton != null) {

            // The handler ignores presses outside fullscreen. The button itself is shown by
            // enterFullscreen and hidden by exitFullscreen.
            mScreenRotationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleScreenRotation();
                }
            });
        }

        // 重试按钮
        if (retryButton != null) {
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the error panel and rebuilds the player from the same videoPath.
                    // initPlayer releases the old player first, so repeated retries keep a single
                    // instance.
                    hideError();
                    initPlayer();
                }
            });
        }


    }

    private void onPostInit() {

    }

    /**
     * Builds a fresh player, registers the listener, picks an HLS or progressive source from the
     * path and starts playback. An exception while building the source is caught and shown in the
     * error panel, while failures during playback arrive later through onPlayerError.
     */
    private void initPlayer() {
        Logger.d(LOG_TAG, "initPlayer, videoPath: " + videoPath);

        if (player != null) {
            player.release();
            player = null;
        }

        // 创建ExoPlayer实例
        player = new ExoPlayer.Builder(m_context).build();
        playerView.setPlayer(player);

        // 设置播放器监听器
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                Logger.d(LOG_TAG, "onPlaybackStateChanged: " + playbackState);
                switch (playbackState) {
                    case Player.STATE_ENDED:
                        // Only STATE_ENDED has an action, the completion interstitial; other
                        // states are just logged.
                        showCompleteAd();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                Logger.d(LOG_TAG, "onPlayerError: " + error.getMessage());
                if (error.getCause() != null) {
                    Logger.d(LOG_TAG, "onPlayerError cause: " + error.getCause().getMessage());
                }
                // The message is shown in the error text and nothing retries automatically; the
                // retry button calls initPlayer again.
                showError(getString(R.string.error_playback_error, error.getMessage()));
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                Logger.d(LOG_TAG, "onIsPlayingChanged: " + isPlaying);
                // isPlaying also turns false on buffering, ending and errors, when the state is
                // BUFFERING, ENDED or IDLE. Requiring STATE_READY limits the pause ad to a real
                // pause, such as the pause button or onPause.
                if (!isPlaying && player != null && player.getPlaybackState() == Player.STATE_READY) {
                    // 暂停时显示广告
                    showPauseAd();
                }
            }
        });

        // 加载并播放视频
        try {
            String playPath = videoPath;

            // 如果是M3U8文件，预处理路径以兼容ExoPlayer
            if (isM3u8Url(videoPath)) {
                Logger.d(LOG_TAG, "Preprocessing M3U8 file for ExoPlayer");
                // On success /d/a.m3u8 yields /d/temp_player_a.m3u8. A null result means the file
                // was missing, had no parent, or could not be read or written, and the original
                // path is then played.
                playPath = preprocessM3u8(videoPath);
                if (playPath == null) {
                    // 预处理失败，使用原始路径
                    playPath = videoPath;
                    Logger.d(LOG_TAG, "M3U8 preprocessing failed, using original path");
                } else {
                    Logger.d(LOG_TAG, "M3U8 preprocessed successfully: " + playPath);
                }
            }

            Uri videoUri = toPlayableUri(playPath);
            Logger.d(LOG_TAG, "Video URI: " + videoUri);

            // 创建一个统一的数据源工厂
            DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(m_context);

            // 创建media source
            MediaSource mediaSource;

            // Tested on playPath. The temp copy is named temp_player_ plus the original name, so
            // it still ends in .m3u8 and selects the HLS source.
            if (isM3u8Url(playPath)) {
                Logger.d(LOG_TAG, "Creating HLS MediaSource for M3U8");
                // Chunkless preparation lets the source finish preparing from the formats the
                // playlist declares, without first downloading a segment, when the playlist gives
                // enough information.
                mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                        .setAllowChunklessPreparation(true)
                        .createMediaSource(MediaItem.fromUri(videoUri));
            } else {
                Logger.d(LOG_TAG, "Creating Progressive MediaSource");
                ProgressiveMediaSource.Factory progressiveFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
                mediaSource = progressiveFactory.createMediaSource(MediaItem.fromUri(videoUri));
            }

            // 设置media source
            player.setMediaSource(mediaSource);

            // prepare starts loading, and play-when-ready makes playback begin once the player
            // reaches STATE_READY.
            player.prepare();
            player.setPlayWhenReady(true);

            Logger.d(LOG_TAG, "initPlayer->startPlay");

        } catch (Exception e) {
            Logger.d(LOG_TAG, "initPlayer error: " + e.getMessage());
            e.printStackTrace();
            showError(getString(R.string.error_player_init_failed, e.getMessage()));
        }
    }

    /**
     * Lower-cases the string, then accepts a .m3u8 suffix or .m3u8 directly before a query.
     * Example: "/v/Live.M3U8?t=1" returns true while "/v/a.m3u8#x" returns false; null or empty
     * input returns false.
     */
    private boolean isM3u8Url(String url) {
        if (TextUtils.isEmpty(url)) return false;
        url = url.toLowerCase();
        return url.endsWith(".m3u8") || url.contains(".m3u8?");
    }

    private Uri toPlayableUri(String path) {
        if (TextUtils.isEmpty(path)) {
            return Uri.EMPTY;
        }

        // HTTP/HTTPS URL
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return Uri.parse(path);
        }

        // 已经是file://开头的URI
        if (path.startsWith("file://")) {
            return Uri.parse(path);
        }

        // 本地文件路径
        File file = new File(path);
        if (file.exists()) {
            return Uri.fromFile(file);
        }

        // 其他情况，尝试作为URI解析
        return Uri.parse(path);
    }

    /**
     * 预处理M3U8文件，转换其中的相对路径为绝对路径
     * @param originalM3u8Path 原始m3u8文件路径
     * @return 预处理后的临时m3u8文件路径，失败返回null
     */
    private String preprocessM3u8(String originalM3u8Path) {
        BufferedReader reader = null;
        FileWriter writer = null;

        try {
            File originalFile = new File(originalM3u8Path);
            if (!originalFile.exists()) {
                Logger.d(LOG_TAG, "M3U8 file not found: " + originalM3u8Path);
                return null;
            }

            // Checked before getTempPlayPath, which returns null for a path without a parent, so
            // tempPath is never null below.
            File parentDir = originalFile.getParentFile();
            if (parentDir == null) {
                Logger.d(LOG_TAG, "Cannot get M3U8 parent directory");
                return null;
            }

            // 创建临时m3u8文件
            String tempPath=getTempPlayPath(originalM3u8Path);
            File tempFile =  new File(tempPath);
            Logger.d(LOG_TAG, "play path:" + tempPath);

            reader = new BufferedReader(new FileReader(originalFile));
            
            // 读取原始内容并转换路径
            List<String> lines = new ArrayList<>();
            String line;
            
            while ((line = reader.readLine()) != null) {
                // 跳过空行和注释行
                if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                    lines.add(line);
                    continue;
                }
                
                // 处理相对路径的片段文件
                String processedLine = resolveSegmentPath(line.trim(), originalM3u8Path);
                lines.add(processedLine);
                
                // 记录处理的路径转换
                if (!processedLine.equals(line.trim())) {
                    Logger.d(LOG_TAG, "Converted path: " + line.trim() + " -> " + processedLine);
                }
            }

            // 写入预处理后的内容
            writer = new FileWriter(tempFile);
            for (String outputLine : lines) {
                writer.write(outputLine);
                // Every line ends with \n whatever the source used, since readLine has already
                // dropped \n or \r\n.
                writer.write("\n");
            }
            writer.flush();

            Logger.d(LOG_TAG, "M3U8 preprocessing completed: " + tempFile.getAbsolutePath());
            return tempFile.getAbsolutePath();

        } catch (IOException e) {
            Logger.d(LOG_TAG, "Error preprocessing M3U8 file: " + e.getMessage());
            e.printStackTrace();
            return null;
        } finally {
            // Runs whether a path or null is returned. An IOException from closing is only printed
            // and does not change the return value.
            try {
                if (reader != null) reader.close();
                if (writer != null) writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 解析.m3u8 temp播放路径
     * @param originalM3u8Path 原始文件路径
     * @return 临时文件路径
     */
    private String getTempPlayPath(String originalM3u8Path) {
        // preprocessM3u8 writes to this name and deleteTempFile deletes it, so both rely on one
        // rule: temp_player_ plus the file name in the same directory. For example, /d/a.m3u8
        // gives /d/temp_player_a.m3u8, and a bare name with no parent yields null.
        File originalFile = new File(originalM3u8Path);
        File parentDir = originalFile.getParentFile();
        if (parentDir == null) {
            Logger.d(LOG_TAG, "Cannot get M3U8 parent directory");
            return null;
        }
        return parentDir + File.separator + "temp_player_" + originalFile.getName();
    }

    /**
     * 解析片段文件的绝对路径
     * @param segmentPath 片段文件路径（可能是相对路径）
     * @param m3u8Path m3u8文件路径
     * @return 解析后的绝对路径
     */
    private String resolveSegmentPath(String segmentPath, String m3u8Path) {
        // 如果已经是绝对路径或URL，直接返回
        if (segmentPath.startsWith("http://") || segmentPath.startsWith("https://") || 
            segmentPath.startsWith("file://")) {
            return segmentPath;
        }

        // 如果是绝对路径
        if (segmentPath.startsWith("/")) {
            // A missing absolute path is not returned here; it falls through to the relative
            // lookups below.
            File segmentFile = new File(segmentPath);
            if (segmentFile.exists()) {
                return "file://" + segmentPath;
            }
        }

        // 处理相对路径
        File m3u8File = new File(m3u8Path);
        File parentDir = m3u8File.getParentFile();
        if (parentDir == null) {
            return segmentPath; // 无法解析，返回原路径
        }

        // 尝试直接拼接
        File segmentFile = new File(parentDir, segmentPath);
        // Example: "seg0.ts" for /d/a.m3u8 checks /d/seg0.ts.
        if (segmentFile.exists()) {
            return "file://" + segmentFile.getAbsolutePath();
        }

        // 如果直接拼接不成功，尝试查找对应的文件夹
        String m3u8Name = m3u8File.getName().replace(".m3u8", "");
        // 以temp_开头时去掉其中的temp_
        if (m3u8Name.startsWith("temp_")) {
            // Example: temp_movie becomes movie, so a temp_-prefixed playlist finds the same
            // folder as movie.m3u8.
            m3u8Name = m3u8Name.replace("temp_", "");
        }
        File segmentDir = new File(parentDir, m3u8Name);
        if (segmentDir.exists() && segmentDir.isDirectory()) {
            File resolvedFile = new File(segmentDir, segmentPath);
            if (resolvedFile.exists()) {
                return "file://" + resolvedFile.getAbsolutePath();
            }

            // 尝试从路径中提取文件名
            String fileName = new File(segmentPath).getName();
            File nameFile = new File(segmentDir, fileName);
            if (nameFile.exists()) {
                return "file://" + nameFile.getAbsolutePath();
            }
        }

        // 如果都找不到，返回原路径让ExoPlayer尝试处理
        Logger.d(LOG_TAG, "Warning: Segment file not found: " + segmentPath);
        // The trimmed input is returned. Left relative in the temp playlist, it is resolved by the
        // HLS source against the temp file, which sits in the same directory.
        return segmentPath;
    }

    /**
     * On each insets dispatch outside fullscreen, the top bar's top padding is overwritten with
     * the system-bar top inset and the bottom bar's bottom padding with the bottom inset, so
     * repeated dispatches never add up. In fullscreen the zero padding from enterFullscreen is
     * left alone, and exitFullscreen calls requestApplyInsets to rerun this. The insets are
     * returned unconsumed, so child views still receive them.
     */
    private void setupWindowInsets() {
        // 处理系统栏插图
        ViewCompat.setOnApplyWindowInsetsListener(mRootView, (v, windowInsets) -> {
            // 获取系统栏的 insets
            Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            Logger.d(LOG_TAG, "WindowInsets - top: " + systemBars.top + ", bottom: " + systemBars.bottom + ", isFullscreen: " + PlayerActivity.this.mIsFullscreen);

            // 为 top_bar 添加顶部 padding（避免被状态栏覆盖）
            if (mTopBar != null && !mIsFullscreen) {
                mTopBar.setPadding(
                        mTopBar.getPaddingLeft(),
                        systemBars.top,
                        mTopBar.getPaddingRight(),
                        mTopBar.getPaddingBottom()
                );
            }

            // ✅ 底部：为 bottom_bar 添加底部 padding（避免被导航栏覆盖）
            if (mBottomBar != null && !mIsFullscreen) {
                // 保持原有的左右 padding，只修改底部 padding
                mBottomBar.setPadding(
                        mBottomBar.getPaddingLeft(),
                        mBottomBar.getPaddingTop(),
                        mBottomBar.getPaddingRight(),
                        systemBars.bottom  // 添加导航栏高度
                );
            }

            return windowInsets;
        });
    }

    private void showCompleteAd() {
        showInterstitialAd(2);
    }

    private void showPauseAd() {
        showInterstitialAd(1);
    }

    /**
     * showType 1 is the pause interstitial and 2 is the completion one; any other value does
     * nothing.
     */
    private void showInterstitialAd(int showType) {
        switch (showType) {
            case 1:
                Logger.d(LOG_TAG, "showCpAd - Show interstitial ad on pause");
                // 插屏广告
                AdHelper.showInterstitialOnPause(activity);
                break;
            case 2:
                Logger.d(LOG_TAG, "showCpAd - Show interstitial ad on complete");
                // 插屏广告
                AdHelper.showInterstitialOnComplete(activity);
                break;
            default:
                break;
        }
    }

    /**
     * Only shows the overlay and its text. The player is left as it is, and the overlay stays
     * until retry calls hideError.
     */
    private void showError(String message) {
        if (errorLayout != null) {
            errorLayout.setVisibility(View.VISIBLE);
        }
        if (errorText != null) {
            errorText.setText(message);
        }
    }

    private void hideError() {
        if (errorLayout != null) {
            errorLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // play is skipped while the player is IDLE, which is its state after a playback error, so
        // a failed video stays stopped until retry.
        if (player != null && player.getPlaybackState() != Player.STATE_IDLE) {
            player.play();
        }

        app.util.AudioFocusUtils.setAudioFocus(m_context, false);
        // 恢复屏幕常亮（已持有时不重复获取）
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies hidden bars and zero bar padding while fullscreen; the orientation the rotate
        // button chose is kept.
        if (mIsFullscreen) {
            // 重新进入全屏模式以适应新的方向
            enterFullscreen();
        }
    }

    /**
     * Back first leaves fullscreen, clearing mIsFullscreen before exitFullscreen as
     * toggleFullscreen does; only a press outside fullscreen finishes the activity.
     */
    @Override
    public void onBackPressed() {
        // 如果处于全屏状态，先退出全屏
        if (mIsFullscreen) {
            mIsFullscreen = false;
            exitFullscreen();
            return;
        }
        // 否则正常返回
        finishActivity();
    }

    /**
     * ============================================================================
     * 所有的流程式逻辑放到下面，方便查看
     * ============================================================================
     */

    private void enterFullscreen() {
        // Hides the status and navigation bars. On API R and above this goes through
        // WindowInsetsController, where a swipe shows them for a while; below R it uses sticky
        // immersive flags. It also sets FLAG_FULLSCREEN, zeroes the bars' inset padding, and shows
        // the close icon and the rotation button. It changes neither mIsFullscreen nor the
        // requested orientation, which callers handle.
        Window window = getWindow();
        View decorView = window.getDecorView();

        // ✅ Android 11+：使用 WindowInsetsController
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController controller = decorView.getWindowInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars() |
                        WindowInsets.Type.navigationBars());
                controller.setSystemBarsBehavior(
                        WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                );
            }
        } else {
            // ✅ Android 11 以下：使用旧方法
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            decorView.setSystemUiVisibility(flags);
        }

        // 标记窗口需要全屏布局
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        // ✅ 全屏时，通过设置 padding 来避免被系统栏遮挡
        if (mTopBar != null) {
            mTopBar.setPadding(
                    mTopBar.getPaddingLeft(),
                    0,  // 全屏时隐藏系统栏，所以 top padding 设为 0
                    mTopBar.getPaddingRight(),
                    mTopBar.getPaddingBottom()
            );
        }
        if (mBottomBar != null) {
            mBottomBar.setPadding(
                    mBottomBar.getPaddingLeft(),
                    mBottomBar.getPaddingTop(),
                    mBottomBar.getPaddingRight(),
                    0  // 全屏时隐藏系统栏，所以 bottom padding 设为 0
            );
        }

        if (mFullscreenButton != null) {
            // 全屏时显示退出全屏图标（关闭图标）
            mFullscreenButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        }

        // 显示屏幕旋转按钮
        if (mScreenRotationButton != null) {
            mScreenRotationButton.setVisibility(View.VISIBLE);
        }

        Logger.d(LOG_TAG, "Entered fullscreen mode");
    }

    private void exitFullscreen() {
        // Shows the bars again, clears FLAG_FULLSCREEN and requests portrait. Below API R the
        // layout flags stay set, so content still draws behind the bars as setupEdgeToEdge
        // arranged. Callers must clear mIsFullscreen first, because the insets listener rerun by
        // requestApplyInsets restores padding only when it is false.
        Window window = getWindow();
        View decorView = window.getDecorView();

        // ✅ Android 11+：显示系统栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController controller = decorView.getWindowInsetsController();
            if (controller != null) {
                controller.show(WindowInsets.Type.statusBars() |
                        WindowInsets.Type.navigationBars());
            }
        } else {
            // ✅ Android 11 以下：恢复系统栏
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

            decorView.setSystemUiVisibility(flags);
        }

        // 清除全屏标志
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Portrait is requested even if the rotation button had last chosen landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // toggleScreenRotation acts only while mIsFullscreen, and toggleFullscreen sets this back
        // to true.
        portrait = false;

        // ✅ 恢复 padding，让系统栏正确避开
        if (mRootView != null) {
            ViewCompat.requestApplyInsets(mRootView);
        }

        if (mFullscreenButton != null) {
            mFullscreenButton.setImageResource(android.R.drawable.ic_menu_zoom);
        }

        // 隐藏屏幕旋转按钮
        if (mScreenRotationButton != null) {
            mScreenRotationButton.setVisibility(View.GONE);
        }

        Logger.d(LOG_TAG, "Exited fullscreen mode");
    }

    private void toggleFullscreen() {
        // The flag flips first so that the insets listener and onConfigurationChanged see the new
        // state. Entering requests landscape and sets portrait to true, so the first rotation
        // press switches to portrait.
        mIsFullscreen = !mIsFullscreen;
        if (mIsFullscreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            portrait = true;
            enterFullscreen();
        } else {
            exitFullscreen();
        }
    }

    /**
     * Example: just after entering fullscreen, portrait is true. One press makes it false and
     * requests portrait, and a second makes it true and requests landscape again.
     */
    private void toggleScreenRotation() {
        // 只在全屏状态下允许旋转切换
        if (!mIsFullscreen) {
            Logger.d(LOG_TAG, "Screen rotation only available in fullscreen mode");
            return;
        }

        portrait = !portrait;
        if (portrait) {
            // 切换到横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            Logger.d(LOG_TAG, "Switched to landscape mode");
        } else {
            // 切换到竖屏（全屏）
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Logger.d(LOG_TAG, "Switched to portrait mode (fullscreen)");
        }
    }

    /**
     * Either extra may be missing and then stays null; videoName null leaves the title unset.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            videoPath = intent.getStringExtra("path");
            videoName = intent.getStringExtra("name");
        }
    }

    private void finishActivity() {
        activity.finish();
    }

    /**
     * The task computes the temp_player_ name for any videoPath, playlist or not, and deletes that
     * file if it exists. File.delete returns false without throwing when there is no such file.
     */
    private void deleteTempFile() {
        WorkManagerAgent.execute(new Runnable() {
            @Override
            public void run() {
                // A missing path or a bare name without a parent directory has no copy.
                String filePath = videoPath == null ? null : getTempPlayPath(videoPath);
                if (filePath != null) {
                    File file = new File(filePath);
                    file.delete();
                }
            }
        });
    }

    /**
     * Lets content draw behind the status and navigation bars, through
     * setDecorFitsSystemWindows(false) on API R and above and through layout flags and transparent
     * bar colors below R. It runs before setContentView, and setupWindowInsets later pads the bars
     * so the controls stay clear of the system bars.
     */
    private void setupEdgeToEdge() {
        // ✅ Android 11+：使用此方法启用边到边
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        } else {
            // ✅ Android 11 以下：使用旧代码
            Window window = getWindow();
            View decorView = window.getDecorView();

            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

            decorView.setSystemUiVisibility(uiOptions);

            window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
            window.setNavigationBarColor(android.graphics.Color.TRANSPARENT);
        }
    }

    /**
     * The player is only paused, keeping its position for onResume; release happens in onDestroy.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.pause();
        }
        app.util.AudioFocusUtils.setAudioFocus(m_context, true);
        // The screen is kept on only while the player shows; onResume reacquires the lock.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        deleteTempFile();
        if (player != null) {
            player.release();
            player = null;
        }
        // 释放wakeLock
        if (wakeLock != null && wakeLock.isHeld()) {
            // onResume reacquires only when the lock is not held, so a single release matches the
            // outstanding hold; after onPause nothing is held.
            wakeLock.release();
        }
    }
}
