/*
 * Runs a list of videos through FFmpeg one at a time and shows the work in a wave progress view, a
 * task counter, a title and a status line. loadData starts the first video. For m3u8 batches,
 * CopyVideoTask or DefaultM3u8Task prepares the video, and their TaskListener either relays
 * progress as handler messages or passes the ready video to prepareM3u8Task. Other formats go
 * straight to prepareOtherTask. Both paths build an FFmpeg command whose FFmpegHandler reports
 * back through ffmpegHandler, and the end message leads to onTaskSuccess or onConvertFailed, which
 * advance taskIndex after a one-second delay. currentVideo, errorCode and ffmpegLog are shared
 * state for the video in flight.
 */
package com.torveren.videoconvert.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import m3u8.M3u8Parser;
import m3u8.M3u8Utils;

import callback.TaskCallback;

import com.selnonia.circleprogress.WaveProgress;
import com.selnonia.rtextview.RTextView;
import com.torveren.ffmpeg.FFmpegHandler;
import com.torveren.ffmpeg.utils.FFmpegUtils;
import com.torveren.videoconvert.R;
import com.torveren.videoconvert.activity.base.BaseFragment;
import com.torveren.videoconvert.bean.Video;
import com.torveren.videoconvert.config.ConfigHelper;

import data.VideoListUtils;

import error.ErrorMessageHelper;

import model.M3u8Info;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import helper.ConvertEventHelper;
import helper.ConvertRecordHelper;
import helper.ConvertStateHelper;
import helper.FileHelper;

import log.Logger;

import mode.ConvertModeHelper;

import task.CopyVideoTask;
import task.DefaultM3u8Task;

import toast.ToastUtil;

import util.DeviceModelHelper;
import util.FileTypeHelper;
import util.SettingsHelper;

public class ConvertDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Dispatches messages by what on the looper of the thread that builds the fragment: 1002 tick,
     * 9012 begin, 1112 end, 1 progress, 2222 info. Any other code only reaches super.
     */
    private final Handler ffmpegHandler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1002:
                    onMsgTick(msg);
                    break;
                case 9012:
                    onMsgBegin(msg);
                    break;
                case 1112:
                    onMsgEnd(msg);
                    break;
                case 1:
                    onMsgProgress(msg);
                    break;
                case 2222:
                    onMsgInfo(msg);
                    break;
            }
            super.handleMessage(msg);
        }
    };
    //views
    private WaveProgress waveProgress;
    private TextView taskCountText;
    private TextView titleText;
    private TextView statusText;
    private ImageView backButton;
    private RTextView actionButton;
    private LinearLayout container;

    //variables
    private String startingText = "";
    private String convertingText = "";
    private String successText = "";
    private String savedToText = "";
    private String completeText = "";
    /**
     * Stays empty until the first info line of an FFmpeg run arrives, then holds that raw line or
     * a mapped code; it is emptied again before each run and turned into display text by
     * ErrorMessageHelper.
     */
    private String errorCode = ""; //error code on failed
    /**
     * Grows across every video of the batch; each non-empty line is prefixed with '#', so lines
     * "a" then "b" give "#a#b", and the whole text goes to recordFailure.
     */
    private String ffmpegLog = ""; //ffmpeg info logs

    private ArrayList<Video> videos;//list to be converted
    private ArrayList<Video> finishedVideos;//list which are already converted
    private Video currentVideo;//video that being converted
    /**
     * Position in videos of the task in flight; onNextTaskFound moves it forward and ends the
     * batch once it reaches videos.size().
     */
    private int taskIndex = 0;//current video task

    /**
     * Read from the "m3u8Model" extra; it picks the m3u8 or the other path both at start and in
     * doNextTask.
     */
    private boolean m3u8Mode;//bool for m3u8 mode or not
    /**
     * Target extension that prepareOtherTask puts in place of the source extension.
     */
    private String format;//video convert to format
    /**
     * Stays null when the "uri" extra is empty; it is then handed to the copy task as null.
     */
    private Uri inputUri;//input uri

    /**
     * The bundle is attached as arguments, but readArguments takes its values from the activity's
     * intent extras.
     */
    public static Fragment newInstance(Bundle bundle) {
        Fragment fragment = new ConvertDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * handle ffmpeg information message
     *
     * @param msg message
     */
    private void onMsgInfo(Message msg) {
        String info = (String) msg.obj;
        Logger.log("ConvertDetailFragment", "onMsgInfo:" + info);
        if (!TextUtils.isEmpty(info)) {
            ffmpegLog = ffmpegLog + "#" + info;
        }

        //fetch error code on first notice
        if (TextUtils.isEmpty(errorCode)) {
            errorCode = info;
            // Trimmed so leading whitespace does not defeat the startsWith check.
            String errorInfo = info.trim();
            if (errorInfo.startsWith("Error when loading first segment")) {
                if (currentVideo.isEncryptFile()) {
                    errorCode = "ERROR_FFMPEG_ENCRYPT_FILE_DAMAGED";
                } else {
                    if (currentVideo == null) return;

                    String orgName = currentVideo.originPath;
                    if (orgName == null) return;

                    File videoFile = new File(orgName);
                    // The missing-file code is only chosen when the data way cannot be used.
                    boolean fileHelperCanUse = DeviceModelHelper.canUseDataWay();

                    if (!fileHelperCanUse) {
                        if (!videoFile.exists()) {
                            errorCode = "ERROR_FFMPEG_TS_VIDEO_NOT_EXIST";
                        }
                    }

                    // errorCode still holds the raw line unless the missing-file code was set.
                    if (errorCode.equals(info)) {
                        errorCode = "ERROR_FFMPEG_FIRST_SEGMENT";
                    }

                }

            } else if (errorInfo.contains("No space left on device")) {
                errorCode = "ERROR_FFMPEG_NO_SPACE_LEFT";
            } else if (errorInfo.contains("No such file or directory")) {
                errorCode = "ERROR_FFMPEG_VIDEO_NOT_EXIST";
            } else if (errorInfo.contains("Unable to open key file")) {
                errorCode = "ERROR_FFMPEG_OPEN_KEY_FILE_FAIL";
            } else if (errorInfo.contains("Invalid data found when processing input")) {
                errorCode = "ERROR_FFMPEG_INVALID_DATA";
            }
        }

    }

    /**
     * handle tick message on ffmpeg
     *
     * @param msg ffmpeg message
     */
    private void onMsgTick(Message msg) {
        // Shows arg1 plus one, so arg1 41 sets the wave to 42.
        int tick = msg.arg1;
        tick = tick + 1;
        waveProgress.setValue(tick);

        titleText.setText(currentVideo.name);
        statusText.setText(convertingText + "...");
    }

    /**
     * handle begin message on ffmpeg
     *
     * @param msg ffmpeg message
     */
    private void onMsgBegin(Message msg) {
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(currentVideo.name);

        statusText.setText(startingText);
        // A small non-zero value so the wave shows movement before the first tick.
        waveProgress.setValue(2);

        Logger.log("ConvertDetailFragment", "onMsgBegin:" + currentVideo.name);

    }

    /**
     * handle end message on ffmpeg
     *
     * @param msg ffmpeg message
     */
    private void onMsgEnd(Message msg) {
        // arg1 0 means success. Any other value records a failure through onConvertFailed.
        int retCode = msg.arg1;
        if (retCode == 0) {
            onTaskSuccess();
        } else {
            onConvertFailed();
        }
    }

    /**
     * handle progress message on FFmpeg
     *
     * @param msg ffmpeg message
     */
    private void onMsgProgress(Message msg) {

        // obj carries the percentage as text; "37" becomes the resource label followed by ":37%".
        String progress = (String) msg.obj;
        String progressText = activity.getResources()
                .getString(2131755101) + ":" + progress + "%";
        statusText.setText(progressText);
    }

    @Override
    protected void bindViews(View view) {
        // Runs first so videos, m3u8Mode, format and inputUri are set before loadData uses them.
        readArguments();

        waveProgress = view.findViewById(R.id.wave_progress);
        taskCountText = view.findViewById(R.id.dialog_title);
        titleText = view.findViewById(R.id.dialog_message);
        statusText = view.findViewById(R.id.text_loading);
        container = view.findViewById(R.id.container);
        actionButton = view.findViewById(R.id.button_done);
        backButton = view.findViewById(R.id.button_cancel);
    }

    @Override
    protected void setupViews(View view) {
        backButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return 2131492917;
    }

    @Override
    protected void loadData() {
        // The container is bound and the converting flag set before any task can post messages.
        setupConvertState();
        loadStrings();

        // Created before the first task because onNextTaskFound and updateTaskProgress read it;
        // with nothing finished yet, the counter shows 1 of the total.
        finishedVideos = new ArrayList<>();
        if (m3u8Mode) {
            startM3u8Batch(videos);
        } else {
            startOtherBatch(videos);
        }

        updateTaskProgress();
    }

    private void setupConvertState() {
        ConvertStateHelper.setConverting(activity, true);
        ConvertStateHelper.bindContainer(activity, container);
    }

    private void loadStrings() {
        startingText = getString(2131755202);
        convertingText = getString(2131755198);
        successText = getString(2131755201);
        savedToText = getString(2131755199);
        completeText = getString(2131755036);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_cancel) {
            activity.onBackPressed();
        } else if (id == R.id.button_done) {
            // The tag is 1 after showAllDoneState and 2 after showFailedState. Any value other
            // than 1 is handled as failure.
            int step = (Integer) v.getTag();
            // Picks the done or the failed follow-up from the tag that the last shown state set on
            // the button.
            if (step == 1) {
                SettingsHelper.onAllDone(activity);
            } else {
                SettingsHelper.onFailed(activity);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending messages and the one-second runnables so no queued step touches views
        // after destroy.
        if (ffmpegHandler != null) {
            ffmpegHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Only the first video is started here; the rest are chained through onNextTaskFound. An empty
     * list makes get(0) throw IndexOutOfBoundsException.
     */
    private void startM3u8Batch(ArrayList<Video> videos) {
        Video video = videos.get(0);
        startConvertTask(video);
    }

    private void startOtherBatch(List<Video> videos) {
        Video video = videos.get(0);
        prepareOtherTask(video);
    }

    /**
     * Resets the wave to zero, then ConvertModeHelper's mode chooses how the video is prepared;
     * each route ends in copyVideoTask or defaultM3u8Task.
     */
    private void startConvertTask(Video video) {
        waveProgress.setValue(0f);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(video.name);

        if (ConvertModeHelper.isPermissionA()) {
            startTaskByPermissionA(video, inputUri);
        } else if (ConvertModeHelper.isCopyOrDefault()) {
            startTaskByCopyOrDefault(video, inputUri);
        } else {
            startTaskByPermissionB(video, inputUri);
        }
    }

    /**
     * Records the failure with the current errorCode and log and removes the task. After one
     * second it shows the failed state and moves on only when continue-on-error is set; otherwise
     * the batch stops at the failed button.
     */
    private void onConvertFailed() {
        ConvertRecordHelper.recordFailure(activity, currentVideo, errorCode, ffmpegLog, m3u8Mode, format);
        VideoListUtils.removeTask(activity, currentVideo);
        VideoListUtils.clearTask(currentVideo);

        ffmpegHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // currentVideo is read when the runnable runs, not when it was posted.
                showFailedState(currentVideo);
                if (ConvertModeHelper.isContinueOnError()) {
                    onNextTaskFound(currentVideo);
                }
            }
        }, 1000);
    }

    /**
     * perform task by copy or default
     *
     * @param video video info
     * @param uri   uri
     */
    private void startTaskByCopyOrDefault(Video video, Uri uri) {
        // Copies through the given uri when the data way is available, else falls back to
        // DefaultM3u8Task.
        boolean canUseDataWay = DeviceModelHelper.canUseDataWay();
        if (canUseDataWay) {
            copyVideoTask(video, uri);
        } else {
            defaultM3u8Task(video);
        }
    }

    /**
     * Tries the uri way, then the data way, both through CopyVideoTask, before falling back to
     * DefaultM3u8Task.
     */
    private void startTaskByPermissionB(Video video, Uri uri) {
        boolean canUseUriWay = DeviceModelHelper.canUseUriWay();
        if (canUseUriWay) {
            copyVideoTask(video, uri);
        } else {
            boolean canUseDataWay = DeviceModelHelper.canUseDataWay();
            if (canUseDataWay) {
                copyVideoTask(video, uri);
            } else {
                defaultM3u8Task(video);
            }
        }
    }

    /**
     * Same fallback order as startTaskByPermissionB: uri way, then data way, then DefaultM3u8Task.
     */
    private void startTaskByPermissionA(Video video, Uri uri) {
        boolean canUseUriWay = DeviceModelHelper.canUseUriWay();
        if (canUseUriWay) {
            copyVideoTask(video, uri);
        } else {
            boolean canUseDataWay = DeviceModelHelper.canUseDataWay();
            if (canUseDataWay) {
                copyVideoTask(video, uri);
            } else {
                defaultM3u8Task(video);
            }
        }
    }

    private void copyVideoTask(Video video, Uri uri) {
        Logger.log("ConvertDetailFragment", "copyVideoDirTask:" + video.name);

        CopyVideoTask task = new CopyVideoTask(activity, video, uri, new TaskListener());
        task.execute();
    }

    /**
     * Bridges the background tasks back into this fragment: a ready video goes to prepareM3u8Task,
     * and progress bundles become handler messages so they pass through the same switch as FFmpeg
     * output.
     */
    private class TaskListener implements TaskCallback {

        public TaskListener() {
        }

        @Override
        public void onVideoReady(Video video) {
            prepareM3u8Task(video);
        }

        @Override
        public void onProgressBundle(Bundle bundle) {

            // A null bundle is ignored; otherwise "what" selects the handler case and "msg"
            // becomes obj.
            if (bundle == null) return;

            int what = bundle.getInt("what");
            String msg = bundle.getString("msg");
            sendMessage(what, msg);
        }
    }

    private void prepareM3u8Task(Video video) {
        currentVideo = video;
        String inUrl = video.path;
        // Example: "temp_clip.m3u8" becomes "temp_clip.mp4" and then, with the prefix cut,
        // "clip.mp4".
        String outName = video.name.replace(".m3u8", ".mp4"); //video name.mp4

        if (outName.startsWith("temp_")) {
            outName = outName.substring(5);
        }

        String outDir = activity.getExternalFilesDir(null).getAbsolutePath() + File.separator + "convert";
        String outPath = outDir + File.separator + outName;

        //make directory if not exists
        File dir = new File(outDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        //check file if exists
        File file = new File(outPath);
        // A non-empty output already on disk counts as success without running FFmpeg; a zero-byte
        // file is deleted and converted again.
        if (file.exists()) {

            if (file.length() > 0) {
                onTaskSuccess();//already exist
                return;
            } else {
                //remove invalid video
                file.delete();
            }
        }

        // The parse result and state are stored on the video and saved before the validity check,
        // so invalid results are kept too.
        M3u8Info m3u8Info = M3u8Parser.parse(inUrl);
        video.m3u8Result = m3u8Info.getResult();
        video.m3u8State = m3u8Info.getState();

        M3u8Utils.save(activity, m3u8Info);

        //has error
        if (!m3u8Info.isValid()) {
            // The parser's code replaces errorCode so the failed state shows the parse cause.
            errorCode = m3u8Info.errorCode;
            onConvertFailed();
            return;
        }

        //show the loading tip when the convert file is big
        if (video.size > 500) {
            String tip = activity.getResources().getString(2131755095);
            ToastUtil.show(activity, tip);
        }

        convertM3u8ByFfmpeg(video, inUrl, outPath);
    }

    private void convertM3u8ByFfmpeg(final Video video, String inUrl, String outPath) {
        // Emptied so onMsgInfo captures the first info line of this run.
        errorCode = ""; //error code for ffmpeg process

        currentVideo = video;
        currentVideo.outputPath = outPath;//dest output path of ffmpeg convert
        titleText.setText(video.name);

        //execute ffmpeg cmd
        String[] cmd = FFmpegUtils.transformM3u8ToMp4(inUrl, outPath);
        Logger.log("ConvertDetailFragment", "convertM3u8TaskByFfmpeg:" + Arrays.toString(cmd));

        // Runs the command; tick, begin, info, progress and end messages return through
        // ffmpegHandler.
        new FFmpegHandler(ffmpegHandler).executeFFmpegCmd(cmd);
    }

    private void prepareOtherTask(Video video) {
        currentVideo = video;

        String inUrl = video.path;
        String oldName = video.name;

        // Example: "movie.avi" with format "mp4" becomes "movie.mp4"; replace acts on every
        // occurrence of ".avi" in the name.
        String newName = oldName.replace("." + FileTypeHelper.getExtension(oldName), "." + format);

        String outDir = activity.getExternalFilesDir(null).getAbsolutePath() + File.separator + "convert";
        String outPath = outDir + File.separator + newName;

        //make directory if not exists
        File dir = new File(outDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        //check file if exists
        File file = new File(outPath);
        // Same rule as the m3u8 path: reuse a non-empty output, delete an empty one.
        if (file.exists()) {
            if (file.length() > 0) {
                onTaskSuccess();//already exist
                return;
            } else {
                //remove invalid video
                file.delete();
            }
        }

        convertOtherByFfmpeg(video, inUrl, outPath);
    }

    private void convertOtherByFfmpeg(Video video, String inUrl, String outPath) {
        errorCode = ""; //error code for ffmpeg process

        currentVideo = video;
        currentVideo.outputPath = outPath;//dest output path of ffmpeg convert

        //execute ffmpeg cmd
        String[] cmd = FFmpegUtils.transform(inUrl, outPath);
        Logger.log("ConvertDetailFragment", "convertOtherTaskByFFmpeg:" + Arrays.toString(cmd));

        new FFmpegHandler(ffmpegHandler).executeFFmpegCmd(cmd);
    }

    private void defaultM3u8Task(Video video) {
        Logger.log("ConvertDetailFragment", "defaultM3u8Task:" + video.name);
        DefaultM3u8Task task = new DefaultM3u8Task(activity, video, new TaskListener());
        task.execute();
    }

    /**
     * Reached both after FFmpeg ends with 0 and when an output already exists. It marks the video
     * converted, saves its record, removes it from the task list, then starts the next task one
     * second later.
     */
    private void onTaskSuccess() {
        Logger.log("ConvertDetailFragment", "onSuccess:" + currentVideo.name);
        waveProgress.setValue(100);

        statusText.setText(successText);
        titleText.setText(currentVideo.name);
        titleText.setVisibility(View.GONE);

        ConvertEventHelper.logSuccess(activity, currentVideo, m3u8Mode);

        ConfigHelper.update(activity);

        FileHelper.refresh(activity);

        VideoListUtils.addConverted(activity, currentVideo);
        VideoListUtils.saveRecord(activity, currentVideo);
        VideoListUtils.removeTask(activity, currentVideo);
        VideoListUtils.clearTask(currentVideo);

        ffmpegHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onNextTaskFound(currentVideo);
            }
        }, 1000);
    }

    /**
     * Counts the video as finished whether it succeeded or failed with continue-on-error set.
     * Example: with 3 videos and taskIndex 2, it becomes 3, which is not below 3, so the all-done
     * state is shown.
     */
    private void onNextTaskFound(Video curVideo) {
        finishedVideos.add(curVideo);
        taskIndex++;

        Logger.log("ConvertDetailFragment", curVideo.getName() + ">>find next task:" + taskIndex);
        if (taskIndex < videos.size()) {
            Video video = videos.get(taskIndex);
            doNextTask(video);
        } else {
            showAllDoneState();
        }
    }

    private void doNextTask(Video video) {
        Logger.log("ConvertDetailFragment", "do next task");
        if (m3u8Mode) {
            startConvertTask(video);
        } else {
            prepareOtherTask(video);
        }

        // Runs after finishedVideos has grown, so the counter moves to the new task.
        updateTaskProgress();
    }

    /**
     * arg1 keeps its default of 0, so tick and end handlers read 0 for messages sent this way.
     */
    private void sendMessage(int what, String text) {
        Message message = new Message();
        message.what = what;
        message.obj = text;
        ffmpegHandler.sendMessage(message);
    }

    private void showFailedState(Video video) {
        waveProgress.setValue(100);
        String errorMessage = ErrorMessageHelper.getMessage(activity, errorCode);
        // Removes the video's directory from the message; with dir "/a/b", the text "...
        // /a/b/c.mp4" becomes "... c.mp4".
        String shortMessage = errorMessage.replace(video.dir + File.separator, "");

        titleText.setText(video.name);
        statusText.setText(savedToText + ":" + shortMessage);

        actionButton.setVisibility(View.VISIBLE);
        String positiveText = activity.getResources().getString(2131755220);
        actionButton.setText(positiveText);
        // Tag 2 makes onClick take the failed branch.
        actionButton.setTag(2);
        ConvertStateHelper.setConverting(activity, false);

        ConvertEventHelper.logError(activity, errorCode);
        ConvertEventHelper.logFailed(activity);
    }

    private void showAllDoneState() {
        waveProgress.setValue(100);
        taskCountText.setText(completeText);

        statusText.setText("");
        statusText.setVisibility(View.GONE);

        actionButton.setVisibility(View.VISIBLE);
        String actionText = activity.getResources().getString(2131755180);
        actionButton.setText(actionText);
        // Tag 1 makes onClick take the all-done branch.
        actionButton.setTag(1);
        ConvertStateHelper.setConverting(activity, false);

        ConvertEventHelper.logAllDone(activity);

    }

    private void updateTaskProgress() {
        Logger.log("ConvertDetailFragment", "updateTaskProgress");
        int total = videos.size();
        int finished = finishedVideos.size();

        int id = 2131755210;
        // Shows the position of the current task, one more than the finished count; 1 finished of
        // 3 gives "(2/3)".
        int progress = finished + 1;
        String text = activity.getResources().getString(id);
        String str = text + "(" + progress + "/" + total + ")";
        taskCountText.setText(str);
    }

    private void readArguments() {
        Intent intent = activity.getIntent();
        // Without an intent or extras, every field keeps its default and videos stays null.
        if (intent == null) return;

        Bundle bundle = intent.getExtras();
        if (bundle == null) return;

        videos = (ArrayList<Video>) bundle.get("videos");
        m3u8Mode = bundle.getBoolean("m3u8Model");
        format = bundle.getString("format");
        String uriStr = bundle.getString("uri");

        if (!TextUtils.isEmpty(uriStr)) {
            inputUri = Uri.parse(uriStr);
        }
    }

}
