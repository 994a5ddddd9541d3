/*
 * Shows one source video's preview and metadata, lets the user pick an output container plus
 * optional resolution, frame rate, bitrate and file name, then passes the choices to
 * ConvertDetailActivity. onCreate reads the Video from the intent, binds the views, fills the
 * original values from MediaMetadataRetriever and prepares an ExoPlayer whose 500 ms ticker
 * refreshes the elapsed/total label. Resolution, frame rate and bitrate each keep an original
 * value, a current value and a changed flag, which the picker dialogs update together.
 * startConvert sends a setting only when its flag is set. The player is released in onDestroy.
 */
package com.torveren.videoconvert.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.ui.PlayerView;

import com.torveren.videoconvert.R;
import com.torveren.videoconvert.model.bean.Video;

import java.io.File;
import java.util.ArrayList;

import dialog.TipDialog;

import listener.OnConfirmListener;

import log.LogUtil;

import q0.f0_2;

import toast.ToastUtil;

import util.FileUtil;

/**
 * All interactive views report to the single onClick dispatcher, so each view wired in bindViews
 * also needs a branch there.
 */
public class VideoParamsActivity extends Activity implements View.OnClickListener {

    private ImageView backIcon;
    private ImageView thumbnailView;
    private PlayerView playerView;
    private ImageButton playButton;
    private TextView playDurationView;
    private TextView durationView;
    private TextView originalFormatView;

    /**
     * The four format chips act as a single-choice group: selectFormat clears all of them and
     * selects one, and mp4Button starts selected to match the default format.
     */
    private TextView mp4Button, mkvButton, tsButton, movButton;

    private TextView filenameView;
    private TextView resolutionView;
    private TextView framerateView;
    private TextView bitrateView;
    private TextView startConvertButton;

    /**
     * Null until initPlayer succeeds and again after releasePlayer, which is why every use of the
     * player checks for null first.
     */
    private ExoPlayer player;
    private Handler handler;
    /**
     * Reposts itself every 500 ms only while the player reports playing, so the chain stops on its
     * own once playback halts; the listener and releasePlayer also remove it.
     */
    private Runnable progressRunnable;

    /**
     * Default container, kept in step with the chip selected in bindViews; updateFilenamePreview
     * and the filename dialog use it as the output extension.
     */
    private String format = "mp4";
    private String originalFormat;
    private String fileName;
    /**
     * Each setting has an original value read from metadata and a current value set by the
     * dialogs; an empty string means the metadata was missing or unreadable. Resolution uses "W x
     * H" with spaces, bitrate holds kb/s digits and frame rate holds whole-number digits.
     */
    private String originalResolution;
    private String resolution;
    private String originalFramerate;
    private String framerate;
    private String originalBitrate;
    private String bitrate;

    /**
     * A false flag means the current value is the source's own, so startConvert leaves that extra
     * out; picking the original option or typing a value equal to it clears the flag again.
     */
    private boolean resolutionChanged = false;
    private boolean framerateChanged = false;
    private boolean bitrateChanged = false;
    private boolean filenameChanged = false;

    private Video video;
    private ArrayList videos;
    private boolean playerPrepared = false;
    private boolean batchMode = false;
    private boolean loopPlayback = false;

    /**
     * Read from the intent with a default of 0 and forwarded unchanged to ConvertDetailActivity.
     */
    private int taskType;

    /**
     * Pixel size from metadata, or 0 when unknown; showResolutionDialog uses them to choose
     * portrait or landscape presets.
     */
    private int videoWidth;
    private int videoHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_params);

        // Created before initPlayer because the progress ticker and the player listener post to
        // it; the main looper keeps their view updates on the UI thread.
        handler = new Handler(Looper.getMainLooper());

        // Order matters: the extras supply video, views must be bound before initVideoInfo writes
        // text into them, and initPlayer needs playerView.
        readIntentExtras();
        bindViews();
        initVideoInfo();
        initPlayer();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (null != intent) {
            // Without a "video" extra, video stays null; initVideoInfo and initPlayer then return
            // early, and startConvert shows an error toast.
            video = intent.getParcelableExtra("video");
            videos = intent.getParcelableArrayListExtra("videos");
            taskType = intent.getIntExtra("KEY_TASK_TYPE", 0);
        }
    }

    private void bindViews() {
        backIcon = findViewById(R.id.iv_back);
        backIcon.setOnClickListener(this);

        playerView = findViewById(R.id.player_view);
        playButton = findViewById(R.id.btn_play);
        playDurationView = findViewById(R.id.tv_play_duration);

        playButton.setOnClickListener(this);
        playerView.setOnClickListener(this);

        thumbnailView = findViewById(R.id.iv_video_thumbnail);
        durationView = findViewById(R.id.tv_duration);
        originalFormatView = findViewById(R.id.tv_original_format);

        mp4Button = findViewById(R.id.btn_format_mp4);
        mkvButton = findViewById(R.id.btn_format_mkv);
        tsButton = findViewById(R.id.btn_format_ts);
        movButton = findViewById(R.id.btn_format_mov);

        mp4Button.setOnClickListener(this);
        mkvButton.setOnClickListener(this);
        tsButton.setOnClickListener(this);
        movButton.setOnClickListener(this);

        // Marks the chip that matches the default "mp4", so the screen and the field agree before
        // any tap.
        mp4Button.setSelected(true);

        // Tapping a whole settings row, not just its value text, opens the matching dialog.
        findViewById(R.id.layout_filename).setOnClickListener(this);
        findViewById(R.id.layout_resolution).setOnClickListener(this);
        findViewById(R.id.layout_framerate).setOnClickListener(this);
        findViewById(R.id.layout_bitrate).setOnClickListener(this);
        findViewById(R.id.iv_help).setOnClickListener(this);

        filenameView = findViewById(R.id.tv_filename);
        resolutionView = findViewById(R.id.tv_resolution);
        framerateView = findViewById(R.id.tv_framerate);
        bitrateView = findViewById(R.id.tv_bitrate);

        startConvertButton = findViewById(R.id.btn_start_convert);
        startConvertButton.setOnClickListener(this);
    }

    /**
     * The single button only dismisses the dialog; it changes no settings.
     */
    private void showHelpDialog() {
        final TipDialog dialog = new TipDialog(this);
        dialog.setTitleText(getString(R.string.help_dialog_title))
                .setContentText(getString(R.string.help_dialog_content))
                .setButtonCount(1)
                .setButtonText(getString(R.string.help_dialog_btn))
                .setOnConfirmListener(new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Minutes are not capped at 60, and leftover milliseconds are dropped: 3,725,000 ms gives 3725
     * s, which is 62 min 5 s, shown as "62:05".
     */
    private String formatMmSs(long milliseconds) {
        long totalSeconds = milliseconds / 1000;
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Adds an hour field only when needed: 3,725,000 ms gives "01:02:05", while 65,000 ms gives
     * "01:05". Negative input returns "00:00", which covers a duration the player does not know
     * yet.
     */
    private String formatHmsTime(long milliseconds) {
        if (milliseconds < 0) {
            return "00:00";
        }
        long totalSeconds = milliseconds / 1000;
        long totalMinutes = totalSeconds / 60;
        long totalHours = totalMinutes / 60;
        long remainingSeconds = totalSeconds % 60;
        long remainingMinutes = totalMinutes % 60;

        if (totalHours > 0) {
            return String.format("%02d:%02d:%02d", totalHours, remainingMinutes, remainingSeconds);
        } else {
            return String.format("%02d:%02d", remainingMinutes, remainingSeconds);
        }
    }

    /**
     * Fills the original and current resolution, bitrate and frame rate, plus the duration label,
     * using one retriever for all reads. Each value falls back to empty with an "unknown" label
     * when it is missing or not numeric. An exception outside those inner catches, for example
     * from setDataSource, skips the remaining steps and leaves the fields null and the layout text
     * unchanged. The finally block releases the retriever whenever one was created.
     */
    private void loadVideoInfo() {
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(this, toUri(video.absPath));

            String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            // Both dimensions must be present; if either is missing, the pair is treated as
            // unknown.
            if (!TextUtils.isEmpty(widthStr) && !TextUtils.isEmpty(heightStr)) {
                try {
                    videoWidth = Integer.parseInt(widthStr);
                    videoHeight = Integer.parseInt(heightStr);
                    // The " x " spacing matches what the custom resolution dialog produces, so
                    // equals() against this string can detect an unchanged size.
                    originalResolution = widthStr + " x " + heightStr;
                    resolution = originalResolution;
                    resolutionView.setText(String.format(getString(R.string.original_resolution), originalResolution));
                } catch (NumberFormatException e) {
                    videoWidth = 0;
                    videoHeight = 0;
                    originalResolution = "";
                    resolution = "";
                    resolutionView.setText(getString(R.string.unknown_resolution));
                }
            } else {
                videoWidth = 0;
                videoHeight = 0;
                originalResolution = "";
                resolution = "";
                resolutionView.setText(getString(R.string.unknown_resolution));
            }

            String bitrateStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            if (!TextUtils.isEmpty(bitrateStr)) {
                try {
                    int rawBps = Integer.parseInt(bitrateStr);
                    // The metadata value is in bits per second, and integer division truncates it
                    // to kb/s, so 2,500,999 becomes "2500". A value above Integer.MAX_VALUE fails
                    // parseInt and is reported as unknown.
                    int kbps = rawBps / 1000;
                    originalBitrate = String.valueOf(kbps);
                    bitrate = originalBitrate;
                    bitrateView.setText(String.format(getString(R.string.original_bitrate), bitrate));
                } catch (NumberFormatException e) {
                    originalBitrate = "";
                    bitrate = "";
                    bitrateView.setText(getString(R.string.unknown_bitrate));
                }
            } else {
                originalBitrate = "";
                bitrate = "";
                bitrateView.setText(getString(R.string.unknown_bitrate));
            }

            // 提取帧率
            String fpsStr = extractFrameRate(retriever);
            // extractFrameRate returns null or a rounded number no greater than 120, so any
            // non-empty result is used as is.
            if (!TextUtils.isEmpty(fpsStr)) {
                originalFramerate = fpsStr;
                framerate = originalFramerate;
                framerateView.setText(String.format(getString(R.string.original_framerate), originalFramerate));
            } else {
                originalFramerate = "";
                framerate = "";
                framerateView.setText(getString(R.string.unknown_framerate));
            }

            // A non-numeric duration throws here and is caught by the outer catch; because this is
            // the last step, nothing else is skipped and the label keeps its layout text.
            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(durationStr)) {
                long duration = Long.parseLong(durationStr);
                String formattedDuration = formatMmSs(duration);
                durationView.setText(formattedDuration);
            }
        } catch (Exception e) {
            LogUtil.log("VideoParamsActivity", "Error getting video info: " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Tries the capture frame rate first. If that is missing, unparsable or outside (0, 120], it
     * falls back to the frame count divided by the duration in seconds. Returns null when neither
     * gives a value in range. An exception from the first metadata read returns null at once,
     * without trying the fallback.
     */
    private String extractFrameRate(MediaMetadataRetriever retriever) {
        if (retriever == null) {
            return null;
        }

        try {
            String fpsStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
            if (!TextUtils.isEmpty(fpsStr)) {
                try {
                    float fps = Float.parseFloat(fpsStr);
                    // Values that are not positive or are above 120 fall through to the fallback;
                    // 29.97 is rounded to "30".
                    if (fps > 0 && fps <= 120) {
                        return String.valueOf(Math.round(fps));
                    }
                } catch (NumberFormatException e) {
                }
            }
        } catch (Exception e) {
            LogUtil.log("VideoParamsActivity", "Error getting video framerate: " + e.getMessage());
            return null;
        }

        // Reached when the capture rate was absent, unparsable or out of range; any exception here
        // falls through to the null return.
        try {
            String frameCountStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);
            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            if (!TextUtils.isEmpty(frameCountStr) && !TextUtils.isEmpty(durationStr)) {
                try {
                    // 注意：frameCountStr 是总帧数，durationStr 是总时长（毫秒）
                    // 计算帧率(fps)的正确公式是：总帧数 / (总时长(毫秒) / 1000)
                    long frameCount = Long.parseLong(frameCountStr);
                    long duration = Long.parseLong(durationStr);

                    // Both values must be positive so the division is neither by zero nor
                    // negative. For example, 900 frames over 30,000 ms gives 900 / 30.0 = 30 fps.
                    // Float division keeps fractions, so 1,000 frames over 41,708 ms gives about
                    // 23.98, rounded to "24".
                    if (frameCount > 0 && duration > 0) {
                        // 将毫秒转换为秒
                        float calculatedFps = (float) frameCount / (duration / 1000f);
                        if (calculatedFps > 0 && calculatedFps <= 120) {
                            return String.valueOf(Math.round(calculatedFps));
                        }
                    }
                } catch (NumberFormatException e) {
                }
            }
        } catch (Exception e) {
        }

        // loadVideoInfo reads null as an unknown frame rate.
        return null;
    }

    /**
     * Needs video; the null check returns before the format label, filename preview and metadata
     * are filled, which leaves fileName null.
     */
    private void initVideoInfo() {
        if (video == null) {
            LogUtil.log("VideoParamsActivity", "mVideo is null");
            return;
        }

        originalFormat = FileUtil.getExtension(video.name);
        originalFormatView.setText(String.format(getString(R.string.original_format), originalFormat));

        // Sets fileName, which showFilenameDialog and startConvert read later.
        updateFilenamePreview();
        loadVideoInfo();
    }

    /**
     * Builds the preview player, attaches it to playerView and installs the progress ticker and
     * listener. It then gives the player an HLS source for ".m3u8" paths and a different source
     * type for every other path, and prepares it. Any exception is only logged, so the rest of the
     * screen stays usable without a preview.
     */
    private void initPlayer() {
        if (video == null || TextUtils.isEmpty(video.absPath)) {
            return;
        }

        try {
            player = new ExoPlayer.Builder(this).e();
            playerView.setPlayer(player);
            playerView.G(4);
            playerView.I(false);

            // The ticker refreshes only while isPlaying() is true, so a paused or buffering player
            // ends the chain until the listener posts it again.
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    if (player != null && player.isPlaying()) {
                        updatePlayTime();
                        handler.postDelayed(this, 500);
                    }
                }
            };

            player.J(new Player.Listener() {
                // Takes a playback state. On STATE_READY it shows the time label and restarts the
                // ticker; on STATE_ENDED it shows the play button, stops the ticker and writes the
                // final time.
                @Override
                public void G(int state) {
                    if (state == Player.STATE_READY) {
                        playDurationView.setVisibility(View.VISIBLE);
                        updatePlayTime();
                        // Restarts the ticker once playback can go on, e.g. after buffering.
                        handler.removeCallbacks(progressRunnable);
                        handler.post(progressRunnable);
                    } else if (state == Player.STATE_ENDED) {
                        playButton.setVisibility(View.VISIBLE);
                        handler.removeCallbacks(progressRunnable);
                        updatePlayTime();
                    }
                }

                // Takes the play-when-ready flag. True hides the play button and starts the
                // ticker. False stops the ticker, refreshes the time and shows the play button,
                // except when the state is STATE_ENDED, which the state handler covers.
                @Override
                public void o0(boolean playWhenReady) {
                    if (playWhenReady) {
                        playButton.setVisibility(View.GONE);
                        handler.post(progressRunnable);
                    } else {
                        if (player != null && player.getPlaybackState() == Player.STATE_ENDED) {
                        } else {
                            playButton.setVisibility(View.VISIBLE);
                        }
                        handler.removeCallbacks(progressRunnable);
                        updatePlayTime();
                    }
                }
            });

            Uri videoUri = toUri(video.absPath);
            q0.a_2 mediaSource;
            f0.g_2.a_2 dataSourceFactory = new f0.g_2.a_2(this);
            // The source type is decided only by the path's extension, not by probing the content.
            if (isHlsUrl(video.absPath)) {
                mediaSource = new HlsMediaSource.Factory(dataSourceFactory).b(true).createMediaSource(MediaItem.fromUri(videoUri));
            } else {
                mediaSource = new f0_2.b_2(dataSourceFactory).b(MediaItem.fromUri(videoUri));
            }

            player.a(mediaSource);
            player.prepare();
            player.v(false);

            // Shown right after prepare, so the user starts the preview from the button.
            playButton.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            LogUtil.log("VideoParamsActivity", "Error initializing ExoPlayer: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private Uri toUri(String filepath) {
        if (filepath.startsWith("content://")) {
            return Uri.parse(filepath);
        } else {
            File file = new File(filepath);
            Uri uri = Uri.fromFile(file);
            return uri;
        }
    }

    /**
     * The suffix test ignores case, so "LIST.M3U8" matches; null gives false rather than an
     * exception.
     */
    private boolean isHlsUrl(String url) {
        return null != url && url.toLowerCase().endsWith(".m3u8");
    }

    /**
     * Deselects all four chips before selecting btn so only one appears chosen.
     */
    private void selectFormat(String fmt, TextView btn) {
        mp4Button.setSelected(false);
        mkvButton.setSelected(false);
        tsButton.setSelected(false);
        movButton.setSelected(false);

        btn.setSelected(true);
        format = fmt;

        // Rebuilds the filename preview so its extension follows the chosen chip.
        updateFilenamePreview();
    }

    /**
     * Edits only the base name: the current extension is stripped for display, and the chosen
     * format's extension is appended on confirm. For example, "clip.mp4" shows as "clip", and
     * entering "holiday" with format mkv gives "holiday.mkv". Requires fileName to be set, which
     * updateFilenamePreview does when video exists.
     */
    private void showFilenameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_edit_filename);

        final EditText input = new EditText(this);
        input.setHint(R.string.hint_input_filename);
        String currentName = fileName;
        // lastIndexOf strips only the final extension, so "a.b.mp4" becomes "a.b".
        if (currentName.contains(".")) {
            currentName = currentName.substring(0, currentName.lastIndexOf("."));
        }
        input.setText(currentName);
        input.setSelection(currentName.length());

        // Converts 20 dp to pixels for the current screen density, for example 60 px at density
        // 3.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        input.setPadding(padding, padding, padding, padding);

        builder.setView(input);

        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String newName = input.getText().toString().trim();
                // An empty or whitespace-only entry keeps the previous name and shows an error
                // toast instead.
                if (!TextUtils.isEmpty(newName)) {
                    fileName = newName + "." + format;
                    filenameView.setText(fileName);
                } else {
                    ToastUtil.show(VideoParamsActivity.this, getString(R.string.error_invalid_input));
                }
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Builds the output name from the source name with its last extension replaced by format:
     * "movie.avi" with "mp4" gives "movie.mp4", and "movie" with no dot gives "movie.mp4".
     */
    private void updateFilenamePreview() {
        if (video == null) return;
        String baseName = video.name;
        String fullName;
        if (baseName.contains(".")) {
            baseName = baseName.substring(0, baseName.lastIndexOf("."));
        }
        fullName = baseName + "." + format;
        this.fileName = fullName;
        filenameView.setText(fullName);
    }

    /**
     * Offers four presets, the original size and a custom entry. Option positions match the rows
     * of resolutionValues, and the click handler checks the last two indices before reading the
     * array.
     */
    private void showResolutionDialog() {
        // A square size, or an unknown 0 x 0, counts as landscape because height must be strictly
        // greater than width.
        boolean isVertical = videoHeight > videoWidth;

        final String[] options = {
                getString(R.string.resolution_360p),
                getString(R.string.resolution_480p),
                getString(R.string.resolution_720p),
                getString(R.string.resolution_1080p),
                getString(R.string.resolution_original),
                getString(R.string.resolution_custom)
        };

        final int[][] resolutionValues;
        // Portrait presets swap width and height, so 720p becomes 720 x 1280 instead of 1280 x
        // 720.
        if (isVertical) {
            resolutionValues = new int[][]{
                    {360, 640},
                    {480, 854},
                    {720, 1280},
                    {1080, 1920},
                    {videoWidth, videoHeight},
                    {0, 0}
            };
        } else {
            resolutionValues = new int[][]{
                    {640, 360},
                    {854, 480},
                    {1280, 720},
                    {1920, 1080},
                    {videoWidth, videoHeight},
                    {0, 0}
            };
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_select_resolution);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 5 opens the custom dialog and index 4 restores the original; both checks
                // compare against options.length, so these two entries must stay last in the list.
                if (which == options.length - 1) {
                    showCustomResolutionDialog();
                } else if(which == options.length - 2){ // 原始分辨率
                    // When no original resolution could be read, the current choice is kept and an
                    // error toast is shown.
                    if(!TextUtils.isEmpty(originalResolution)){
                        resolution = originalResolution;
                        resolutionChanged = false;
                        resolutionView.setText(String.format(getString(R.string.original_resolution), resolution));
                    }else{
                        ToastUtil.show(VideoParamsActivity.this, getString(R.string.error_video_info));
                    }
                }else{
                    // A preset always sets the changed flag, even when it equals the source size,
                    // so startConvert then sends the resolution extra.
                    int[] values = resolutionValues[which];
                    String selectedResolution = values[0] + " x " + values[1];
                    resolution = selectedResolution;
                    resolutionChanged = true;
                    resolutionView.setText(resolution);
                }
            }
        });
        builder.show();
    }

    /**
     * Accepts digits, a lowercase x and digits with no spaces, such as "1280x720". Anything else,
     * such as "1280 x 720" or "1280X720", shows an error toast and keeps the current resolution.
     */
    private void showCustomResolutionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_custom_input);

        final EditText input = new EditText(this);
        input.setHint(R.string.hint_input_resolution);
        builder.setView(input);

        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String customRes = input.getText().toString().trim();
                if (customRes.matches("\\d+x\\d+")) {
                    // Adds spaces to match the metadata format, so "1920x1080" becomes "1920 x
                    // 1080" and equals() can recognise the original size.
                    customRes = customRes.replace("x", " x ");
                    if (customRes.equals(originalResolution)) {
                        resolutionChanged = false;
                        resolutionView.setText(String.format(getString(R.string.original_resolution), customRes));
                    } else {
                        resolutionChanged = true;
                        resolutionView.setText(customRes);
                    }
                    resolution = customRes;
                } else {
                    ToastUtil.show(VideoParamsActivity.this, getString(R.string.error_invalid_input));
                }
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Preset frame rates map by index to values; the handler takes the last two options, original
     * and custom, before values is read.
     */
    private void showFramerateDialog() {
        final String[] options = {
                getString(R.string.framerate_15),
                getString(R.string.framerate_24),
                getString(R.string.framerate_25),
                getString(R.string.framerate_30),
                getString(R.string.framerate_60),
                getString(R.string.framerate_original),
                getString(R.string.framerate_custom)
        };
        final String[] values = {
                "15", "24", "25", "30", "60", originalFramerate == null ? "" : originalFramerate, ""
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_select_framerate);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == options.length - 1) {
                    showCustomFramerateDialog();
                } else if(which == options.length - 2) { // 原始帧率
                    if(!TextUtils.isEmpty(originalFramerate)){
                        framerate = originalFramerate;
                        framerateChanged = false;
                        framerateView.setText(String.format(getString(R.string.original_framerate), framerate));
                    }else{
                        ToastUtil.show(VideoParamsActivity.this, getString(R.string.error_video_info));
                    }
                } else {
                    // A preset always marks the rate as changed, even when it equals
                    // originalFramerate.
                    framerate = values[which];
                    framerateChanged = true;
                    framerateView.setText(framerate + " fps");
                }
            }
        });
        builder.show();
    }

    /**
     * Accepts only digit strings, so "29.97" or "30fps" is rejected with a toast; a value equal to
     * originalFramerate clears the changed flag.
     */
    private void showCustomFramerateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_custom_input);

        final EditText input = new EditText(this);
        input.setHint(R.string.hint_input_framerate);
        builder.setView(input);

        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String customFps = input.getText().toString().trim();
                if (customFps.matches("\\d+")) {
                    // The comparison is by string, so "030" does not match an original of "30" and
                    // counts as a change.
                    if (customFps.equals(originalFramerate)) {
                        framerateChanged = false;
                        framerateView.setText(String.format(getString(R.string.original_framerate), customFps));
                    } else {
                        framerateChanged = true;
                        framerateView.setText(customFps + " fps");
                    }
                    framerate = customFps;
                } else {
                    ToastUtil.show(VideoParamsActivity.this, getString(R.string.error_invalid_input));
                }
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Preset bitrates are in kb/s, the same unit loadVideoInfo stores, and map by index to values;
     * the handler takes the original and custom options first.
     */
    private void showBitrateDialog() {
        final String[] options = {
                getString(R.string.bitrate_500k),
                getString(R.string.bitrate_1m),
                getString(R.string.bitrate_2m),
                getString(R.string.bitrate_5m),
                getString(R.string.bitrate_10m),
                getString(R.string.bitrate_original),
                getString(R.string.bitrate_custom)
        };
        final String[] values = {
                "500", "1000", "2000", "5000", "10000", originalBitrate == null ? "" : originalBitrate, ""
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_select_bitrate);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == options.length - 1) {
                    showCustomBitrateDialog();
                } else if(which == options.length - 2) { // 原始比特率
                    if(!TextUtils.isEmpty(originalBitrate)){
                        bitrate = originalBitrate;
                        bitrateChanged = false;
                        bitrateView.setText(String.format(getString(R.string.original_bitrate), bitrate));
                    }else{
                        ToastUtil.show(VideoParamsActivity.this, getString(R.string.error_video_info));
                    }
                } else {
                    // A preset always sets bitrateChanged, even when it equals originalBitrate.
                    bitrate = values[which];
                    bitrateChanged = true;
                    bitrateView.setText(bitrate + " kb/s");
                }
            }
        });
        builder.show();
    }

    /**
     * Takes kb/s as digits only, such as "3000"; entries like "3M" or "3000k" are rejected with a
     * toast, and a value equal to originalBitrate clears the changed flag.
     */
    private void showCustomBitrateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_custom_input);

        final EditText input = new EditText(this);
        input.setHint(R.string.hint_input_bitrate);
        builder.setView(input);

        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String customBitrate = input.getText().toString().trim();
                if (customBitrate.matches("\\d+")) {
                    if (customBitrate.equals(originalBitrate)) {
                        bitrateChanged = false;
                        bitrateView.setText(String.format(getString(R.string.original_bitrate), customBitrate));
                    } else {
                        bitrateChanged = true;
                        bitrateView.setText(customBitrate + " kb/s");
                    }
                    bitrate = customBitrate;
                } else {
                    ToastUtil.show(VideoParamsActivity.this, getString(R.string.error_invalid_input));
                }
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Checks the source, then builds the ConvertDetailActivity intent and closes this screen. The
     * intent carries the video list, task type, an optional uri, the format and the filename, and
     * carries resolution, frame rate and bitrate only when they changed.
     */
    private void startConvert() {
        if (video == null) {
            ToastUtil.show(this, getString(R.string.error_video_info));
            return;
        }

        String videoPath = video.absPath;
        if (videoPath != null && !videoPath.startsWith("content://") && !new File(videoPath).exists()) {
            ToastUtil.show(this, getString(R.string.error_video_not_exist));
            return;
        }

        Intent intent = new Intent(this, ConvertDetailActivity.class);
        ArrayList<Video> videoList = null;
        // Both branches put a one-element list in the "videos" extra.
        if (batchMode && null != videos && videos.size() > 0) {
            videoList = new ArrayList<>();
            videoList.add((Video) videos.get(0));
        } else {
            videoList = new ArrayList<>();
            videoList.add(video);
        }
        intent.putExtra("videos", videoList);
        intent.putExtra("KEY_TASK_TYPE", taskType);
        if (null != video.userSelectUri && !TextUtils.isEmpty(video.userSelectUri)) {
            intent.putExtra("uri", video.userSelectUri);
        } else {
            if (null != video.absPath && videoPath.startsWith("content://")) {
                intent.putExtra("uri", videoPath);
            }
        }
        // fileName already ends in the format's extension, because both updateFilenamePreview and
        // the filename dialog append it.
        intent.putExtra("format", format);
        intent.putExtra("filename", fileName);

        // Settings left at their original or unknown value stay out of the intent, so only the
        // user's overrides are sent.
        if (resolutionChanged && !TextUtils.isEmpty(resolution)) {
            intent.putExtra("resolution", resolution);
        }
        if (framerateChanged && !TextUtils.isEmpty(framerate)) {
            intent.putExtra("framerate", framerate);
        }
        if (bitrateChanged && !TextUtils.isEmpty(bitrate)) {
            intent.putExtra("bitrate", bitrate);
        }


        LogUtil.log("VideoParamsActivity", "format:" + format);
        LogUtil.log("VideoParamsActivity", "filename:" + fileName);
        LogUtil.log("VideoParamsActivity", "resolution:" + resolution);
        LogUtil.log("VideoParamsActivity", "framerate:" + framerate);
        LogUtil.log("VideoParamsActivity", "bitrate:" + bitrate);
        // finish() removes this screen from the back stack, so going back from the next screen
        // skips it; onDestroy then releases the player.
        startActivity(intent);
        finish();
    }

    /**
     * Branches on isPlaying(). The playing branch shows the play button. The other branch rewinds
     * an ended player to position 0 and hides the button.
     */
    private void togglePlayback() {
        if (player != null) {
            if (player.isPlaying()) {
                player.v(false);
                playButton.setVisibility(View.VISIBLE);
            } else {
                if (player.getPlaybackState() == Player.STATE_ENDED) {
                    player.seekTo(0);
                }
                player.v(true);
                playButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unlike togglePlayback, this never checks isPlaying(), so the overlay button only ever takes
     * the start path.
     */
    private void startPlayback() {
        if (player != null) {
            // An ended preview starts again from the beginning.
            if (player.getPlaybackState() == Player.STATE_ENDED) {
                player.seekTo(0);
            }
            player.v(true);
            playButton.setVisibility(View.GONE);
        }
    }

    /**
     * Writes "position / duration" through formatHmsTime, for example "00:42 / 01:05:10".
     */
    private void updatePlayTime() {
        if (player != null && playDurationView != null) {
            long currentPosition = player.getCurrentPosition();
            long duration = player.getDuration();
            String currentTime = formatHmsTime(currentPosition);
            String totalTime = formatHmsTime(duration);
            playDurationView.setText(currentTime + " / " + totalTime);
        }
    }

    /**
     * Dispatches by view id: btn_play goes to startPlayback, while a tap on the video itself goes
     * to togglePlayback.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.btn_format_mp4) {
            selectFormat("mp4", mp4Button);
        } else if (id == R.id.btn_format_mkv) {
            selectFormat("mkv", mkvButton);
        } else if (id == R.id.btn_format_ts) {
            selectFormat("ts", tsButton);
        } else if (id == R.id.btn_format_mov) {
            selectFormat("mov", movButton);
        } else if (id == R.id.layout_filename) {
            showFilenameDialog();
        } else if (id == R.id.layout_resolution) {
            showResolutionDialog();
        } else if (id == R.id.layout_framerate) {
            showFramerateDialog();
        } else if (id == R.id.layout_bitrate) {
            showBitrateDialog();
        } else if (id == R.id.iv_help) {
            showHelpDialog();
        } else if (id == R.id.btn_start_convert) {
            startConvert();
        } else if (id == R.id.btn_play) {
            startPlayback();
        } else if (id == R.id.player_view) {
            togglePlayback();
        }

    }

    /**
     * Removes pending ticks before the release so no queued run reaches the released player;
     * setting the field to null makes later null checks skip it.
     */
    private void releasePlayer() {
        if (handler != null && progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
        }
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    /**
     * Nothing is released here; the player lives until onDestroy.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.v(false);
        }
    }

    /**
     * Adds nothing to the base behaviour, so returning to the screen does not restart the preview.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
