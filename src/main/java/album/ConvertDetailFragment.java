/*
 * Runs a batch of video conversions one video at a time and shows the progress in a wave gauge and
 * text views. The video list, the mode, the target format and a storage uri are read from the host
 * activity's intent, and initData starts the first video on either the m3u8 path or the
 * other-format path. Each conversion hands an ffmpeg command to FFmpegHandler, whose begin, info,
 * progress and result messages come back through messageHandler and update currentVideo's UI and
 * errorCode. A success reports stats, deletes temporary files and, one second later, advances
 * currentIndex to the next video or shows completion. A failure shows the failed state and starts
 * no further video.
 */
package album;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selnonia.circleprogress.WaveProgress;
import com.selnonia.rtextview.RTextView;
import com.selnonia.toolkit.utils.NumberFormatter;
import com.torveren.ffmpeg.FFmpegHandler;
import com.torveren.ffmpeg.utils.FFmpegUtils;
import com.torveren.videoconvert.R;
import com.torveren.videoconvert.activity.base.BaseFragment;
import com.torveren.videoconvert.bean.Video;
import com.torveren.videoconvert.config.UsageConfig;

import app.stat.AdWrapper;
import app.stat.AutoStat;
import app.stat.DailyLimit;
import app.stat.StatClient;
import app.util.ActivityNavigator;
import app.util.AppUtils;
import app.util.CopyProgressListener;
import app.util.FileUtils;
import app.util.StorageUtils;
import app.util.VideoUtils;

import app.parser.M3u8Parser;
import app.m3u8.M3u8Result;
import errors.ErrorMessages;
import toast.ToastUtils;
import logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConvertDetailFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "ConvertDetailFragment";
    /**
     * Batch to convert, in order; currentIndex points into it and finishedVideos grows alongside
     * it.
     */
    private ArrayList<Video> videos;
    /**
     * True selects the m3u8 path (prepareVideo then convertVideo); false selects
     * convertOtherVideo.
     */
    private boolean m3u8Model;
    /**
     * Target extension for non-m3u8 conversions, also included in the failure description.
     */
    private String videoFormat;
    /**
     * Storage uri from the intent; when null, the copy and key-file background tasks are skipped.
     */
    private Uri uri;
    private WaveProgress waveProgress;
    private ArrayList<Video> finishedVideos;
    private LinearLayout bannerLayout;
    private RTextView jumpToWorkText;
    private TextView taskProgressText;
    private TextView taskNameText;
    private TextView taskStatusText;
    private ImageView backButton;
    /**
     * These five texts stay empty until loadStatusStrings runs at the start of initData.
     */
    private String statusWaiting = "";
    private String statusDoing = "";
    private String statusSuccess = "";
    private String statusFailed = "";
    private String allTaskComplete = "";

    private Video currentVideo;
    /**
     * Empty means no error has been classified yet for the current conversion; each ffmpeg run
     * resets it and onMsgInfo fills it from the first non-empty info line.
     */
    private String errorCode = "";
    /**
     * Every non-empty ffmpeg info line is appended here with a "#" separator; nothing shown resets
     * it, so it spans the whole batch.
     */
    private String errorLog = "";

    @Override
    protected void initView(View view) {
        // Extras are read before the views are bound, so they are available when initData later
        // starts the batch.
        readIntentExtras();

        waveProgress = view.findViewById(R.id.wave_progress_bar);
        taskProgressText = view.findViewById(R.id.tv_task_progress);
        taskNameText = view.findViewById(R.id.tv_task_name);
        taskStatusText = view.findViewById(R.id.tv_task_status);
        bannerLayout = view.findViewById(R.id.layout_banner);
        jumpToWorkText = view.findViewById(R.id.tv_jump_to_work);
        backButton = view.findViewById(R.id.iv_back);
    }

    private void readIntentExtras() {
        Intent intent = activity.getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }
            // Cast without a check; the "videos" extra must hold an ArrayList of Video.
            videos = (ArrayList<Video>) bundle.get("videos");
            m3u8Model = bundle.getBoolean("m3u8Model");
            videoFormat = bundle.getString("format");
            String uriPath = bundle.getString("uri");

            // An empty or missing "uri" leaves uri null, which makes prepareVideo convert
            // directly.
            if (!TextUtils.isEmpty(uriPath)) {
                uri = Uri.parse(uriPath);
                Logger.log(TAG, "uri:" + uriPath);
            }

            Logger.log(TAG, "m3u8Model:" + m3u8Model + ",format:" + videoFormat);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_convert_detail;
    }

    private void initBanner() {
        AdWrapper.showCpAd(activity, true);
        AdWrapper.showBannerAd(activity, bannerLayout);
    }

    private void loadStatusStrings() {
        statusWaiting = getString(R.string.status_waiting);
        statusDoing = getString(R.string.status_doing);
        statusSuccess = getString(R.string.status_success);
        statusFailed = getString(R.string.status_failed);
        allTaskComplete = getString(R.string.all_task_complete);
    }

    public static Fragment newInstance(Bundle bundle) {
        Fragment fragment = new ConvertDetailFragment();
        // The bundle becomes the fragment's arguments, while readIntentExtras reads the activity's
        // intent extras.
        fragment.setArguments(bundle);
        return fragment;
    }

    private int currentIndex = 0;

    @Override
    protected void initData() {
        initBanner();
        loadStatusStrings();

        // The list is created before either batch starts, because a leftover output can finish a
        // video before the first updateTaskProgress.
        finishedVideos = new ArrayList<>();
        if (m3u8Model) {
            startM3u8Batch(videos);
        } else {
            startOtherBatch(videos);
        }
        // Shows "(1/n)" right after the first task is started.
        updateTaskProgress();
    }

    @Override
    protected void setListeners(View view) {
        backButton.setOnClickListener(this);
        jumpToWorkText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                activity.onBackPressed();
                break;
            case R.id.tv_jump_to_work:
                // The tag is 1 after showAllComplete and 2 after showFailedState; both set it
                // before making this view visible.
                int type = (int) v.getTag();
                if (type == 1) {
                    ActivityNavigator.openWork(activity);
                } else {
                    ActivityNavigator.openFeedback(activity);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Copies a video's files from the storage uri into app storage, re-parses the copy and
     * rewrites its playlist, then converts the copy on the main thread.
     */
    private class CopyVideoTask extends AsyncTask<Void, Void, Void> {
        private Video video;
        private Uri uri;

        public CopyVideoTask(Video video, Uri uri) {
            this.video = video;
            this.uri = uri;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                StorageUtils.savePersistableUriPermission(activity, uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both values come from the video as passed in, before it is replaced by the copied
            // video below.
            int declaredTsNum = video.declaredTsNum;
            boolean isEncrypted = video.isEncrypted();
            Logger.log(TAG, "before copy,declaimTsNum:" + declaredTsNum);
            Logger.log(TAG, "before copy,video:" + video.toString());
            Logger.log(TAG, "before copy,isEncrypted:" + isEncrypted);
            StorageUtils.copyUcFiles(activity, uri, video.name, new CopyProgressListener() {
                @Override
                public void onProgress(int copyTsNumber) {
                    // One more than the declared segment count is used as the total; for example,
                    // 9 declared segments and 5 copied give 5 * 100 / 10 = 50, and 12 copied would
                    // give 120, which is capped at 100.
                    int totalNum = declaredTsNum + 1;
                    float percent = copyTsNumber * 100.0F / totalNum;
                    if (percent > 100) {
                        percent = 100;
                    }
                    String progress = NumberFormatter.formatFloat(percent, "0");
                    // Runs on the background thread; the text reaches taskStatusText through
                    // messageHandler.
                    sendProgressMessage(progress);
                }
            });
            String originPath = video.getAbsPath();
            String absPath = activity.getExternalFilesDir(null).getAbsolutePath()
                    + File.separator + video.getName();
            Video ucVideo = VideoUtils.createParsedVideo(new File(absPath));
            // From here on, the task works on the copy located in the app's external files dir, so
            // onPostExecute converts the copy.
            video = ucVideo;
            ucVideo.videoType = 2;
            // Keeps the original path, which onConvertFailed reports as "origin".
            ucVideo.remark = originPath;
            Logger.log(TAG, "after copy,video:" + video.toString());

            if (isEncrypted) {
                // Uses isEncrypted from the original video, since the copy's flag is not checked.
                FileUtils.rewriteKeyLine(video.absPath, absPath);
            }

            processTsFiles(absPath);

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        private void processTsFiles(String absPath) {
            List<String> lines = FileUtils.readLines(absPath);
            List<String> newLines = new ArrayList<>();
            String relativePath;
            for (String line : lines) {
                if (line.startsWith("file://")) {
                    relativePath = FileUtils.getRelativePath(line);
                    newLines.add(relativePath);
                } else {
                    newLines.add(line);
                }
            }
            FileUtils.writeLines(absPath, newLines);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after doInBackground, so convertVideo may touch views.
            convertVideo(video);
        }
    }

    /**
     * For encrypted videos, copies the key file beside the playlist and writes an alias playlist,
     * then converts the original video.
     */
    private class EncryptedVideoTask extends AsyncTask<Void, Void, Void> {
        private Video video;
        private Uri uri;

        public EncryptedVideoTask(Video video, Uri uri) {
            this.video = video;
            this.uri = uri;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // save permission
            try {
                StorageUtils.savePersistableUriPermission(activity, uri);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String parentPath = video.dirPath;
            String videoName = video.name;
            StorageUtils.copyKeyFile(activity, uri, parentPath, videoName);

            String aliasPath = FileUtils.getTempVideoPath(video);
            // Writes the rewritten key line into the alias path, which convertVideo uses on
            // Android 11 and above.
            FileUtils.rewriteKeyLineAsTxt(video.absPath, aliasPath);

            Bundle bundle = new Bundle();
            bundle.putString("m3u8Alias", aliasPath);
            // Replaces any existing extras; convertVideo looks up "m3u8Alias" in them.
            video.extras = bundle;

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            convertVideo(video);
        }
    }

    /**
     * 更新进度通知
     */
    private void showReadProgress(Message msg) {
        // msg.obj is the percentage string built in CopyVideoTask, shown as "<label>:<progress>%".
        String progress = (String) msg.obj;
        taskStatusText.setText(activity.getResources().getString(R.string.file_read_progress) + ":" + progress + "%");
    }

    /**
     * Reports a failed conversion of currentVideo using the current errorCode and errorLog; group
     * names the stage that failed ("ffmpeg" or "parseM3u8") in the log.
     */
    private void onConvertFailed(String group) {
        Logger.log(TAG, group + ">>onFailed:" + currentVideo.name + ",errorcode:" + errorCode);
        Logger.log(TAG, "错误日志:" + errorLog);
        String errorInfo = ErrorMessages.getMessage(activity, errorCode);
        StatClient.sendTaskFailed(activity, currentVideo, m3u8Model, errorCode);
        String description = currentVideo.absPath + "#origin:" + currentVideo.remark
                + "#isEncrypted:" + currentVideo.isEncrypted() + "#m3u8model:" + m3u8Model
                + "#mVideoFormat:" + videoFormat + "#errorinfo:" + errorInfo;
        AutoStat.sendAutoEvent(activity, description, errorLog);
        // The video's files and alias files are deleted before the failed state is shown;
        // onVideoFinished is not scheduled, so the batch stops here.
        VideoUtils.deleteVideo(activity, currentVideo);
        VideoUtils.deleteAliasFiles(currentVideo);
        // The failed state is shown one second later, through messageHandler (dropped in
        // onDestroy), using whatever currentVideo is at that moment.
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showFailedState(currentVideo);
            }
        }, 1000);
    }


    /**
     * 接收ffmpeg 处理结果
     */
    private void onFfmpegResult(Message msg) {
        // arg1 equal to 0 counts as success and every other value as failure.
        int status = msg.arg1;
        if (status == 0) {//success
            onConvertSuccess();
        } else {//failed
            onConvertFailed("ffmpeg");
        }
    }

    /**
     * 开始处理
     */
    private void onMsgBegin(Message msg) {
        taskNameText.setVisibility(View.VISIBLE);
        taskNameText.setText(currentVideo.name);
        taskStatusText.setText(statusWaiting);
        // The gauge starts at 2 so some progress shows before the first progress message.
        waveProgress.setValue(2);
        Logger.log(TAG, "onMsgBegin:" + currentVideo.name);
    }

    private void onMsgInfo(Message msg) {
        String info = (String) msg.obj;
        Logger.log(TAG, "onMsgInfo:" + info);
        if (!TextUtils.isEmpty(info)) {
            errorLog = errorLog + info + "#";
        }

        // Only the first non-empty line is classified; later lines are just logged and appended to
        // errorLog.
        boolean inited = !TextUtils.isEmpty(errorCode);
        if (!inited) {
            // The raw line stays the code unless one of the patterns below matches, and the first
            // matching pattern wins; for example, "  Error when loading first segment ..." is
            // trimmed, matches the first test and becomes a first-segment or encrypted-damaged
            // code.
            errorCode = info;
            info = info.trim();
            if (info.startsWith("Error when loading first segment")) {
                if (currentVideo.isEncryptVideo()) {
                    errorCode = "ERROR_FFMPEG_ENCRYPT_FILE_DAMAGED";
                } else {
                    errorCode = "ERROR_FFMPEG_FIRST_SEGMENT";
                }
            } else if (info.endsWith("No space left on device")) {
                errorCode = "ERROR_FFMPEG_NO_SPACE_LEFT";
            } else if (info.contains("No such file or directory")) {
                errorCode = "ERROR_FFMPEG_VIDEO_NOT_EXIST";
            } else if (info.contains("Unable to open key file")) {
                errorCode = "ERROR_FFMPEG_OPEN_KEY_FILE_FAIL";
            } else if (info.contains("Invalid data found when processing input")) {
                errorCode = "ERROR_FFMPEG_INVALID_DATA";
            }
        }
    }

    /**
     * 处理进度通知
     */
    private void onMsgProgress(Message msg) {
        // Adds one to arg1, so an arg1 of 99 fills the gauge to 100.
        int progress = msg.arg1 + 1;
        waveProgress.setValue(progress);
        taskNameText.setText(currentVideo.name);
        taskStatusText.setText(statusDoing + "...");
    }

    private void onConvertSuccess() {
        Logger.log(TAG, "onSuccess:" + currentVideo.name);
        waveProgress.setValue(100);
        taskStatusText.setText(statusSuccess);
        taskNameText.setText(currentVideo.name);
        taskNameText.setVisibility(View.GONE);

        // Reports stats, counts the conversion, saves the output and uses up one daily-limit unit;
        // the source and alias files are then deleted.
        StatClient.sendTaskSuccess(activity, currentVideo, m3u8Model);
        UsageConfig.increaseConvertTimes(activity);
        VideoUtils.saveVideoAsync(activity, currentVideo);
        VideoUtils.deleteVideoByConfig(activity, currentVideo);
        VideoUtils.deleteVideo(activity, currentVideo);
        VideoUtils.deleteAliasFiles(currentVideo);
        DailyLimit.consumeLimit(activity);

        // The next video starts one second later, from whatever currentVideo is at that moment;
        // onDestroy cancels this.
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onVideoFinished(currentVideo);
            }
        }, 1000);
    }

    @SuppressLint("HandlerLeak")
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each what value is sent to one handler method; unknown values are ignored.
            switch (msg.what) {
                case 1002:
                    onMsgProgress(msg);
                    break;
                case 2222:
                    onMsgInfo(msg);
                    break;
                case 9012:
                    onMsgBegin(msg);
                    break;
                case 1112:
                    onFfmpegResult(msg);
                    break;
                case 1:
                    showReadProgress(msg);
                    break;
                default:

                    break;
            }

            super.handleMessage(msg);
        }

    };

    private void sendProgressMessage(String progress) {
        // 更新进度
        Message msg = new Message();
        msg.what = 1;
        msg.obj = progress;
        if (messageHandler != null) {
            messageHandler.sendMessage(msg);
        }
    }

    private void showFailedState(Video video) {
        // Strips the video's folder path from the error text; for example, absPath "/d/clip.m3u8"
        // gives "/d/clip/", which is removed from the message.
        String errorMessage = ErrorMessages.getMessage(activity, errorCode);

        // remove m3u8 absolute path if exist
        String originPath = video.absPath.replace(".m3u8","");
        originPath = originPath + "/";
        errorMessage = errorMessage.replace(originPath, "");

        waveProgress.setValue(100);
        taskNameText.setText(video.name);
        taskStatusText.setText(statusFailed + ":" + errorMessage);

        jumpToWorkText.setVisibility(View.VISIBLE);
        jumpToWorkText.setText(activity.getResources().getString(R.string.title_feedback));
        // Tag 2 makes a click on jumpToWorkText open feedback.
        jumpToWorkText.setTag(2);
        AdWrapper.showCpAd(activity, false);
        StatClient.sendErrorCode(activity, errorCode);
        StatClient.sendConvertFailedAd(activity);
    }

    private void onVideoFinished(Video video) {
        finishedVideos.add(video);
        // finishedVideos.size() and currentIndex grow together, which updateTaskProgress relies
        // on.
        currentIndex++;
        Logger.log(TAG, video.getName() + ">>find next task:" + currentIndex);
        if (currentIndex < videos.size()) {
            runNextTask(videos.get(currentIndex));
        } else {
            showAllComplete();
        }
    }

    /**
     * Resets the gauge and chooses a route: uc videos are copied first and encrypted ones get
     * their key file first, each only when uri is set; everything else converts directly.
     */
    private void prepareVideo(Video video) {
        waveProgress.setValue(0);
        taskNameText.setVisibility(View.VISIBLE);
        taskNameText.setText(video.name);

        if (video.isUcVideo()) {
            if (uri != null) {
                CopyVideoTask task = new CopyVideoTask(video, uri);
                task.execute();
                return;
            }
        } else if (video.isEncryptVideo()) {
            if (uri != null) {
                EncryptedVideoTask task = new EncryptedVideoTask(video, uri);
                task.execute();
                return;
            }
        }
        convertVideo(video);
    }

    /**
     * Clears errorCode so the new run's first info line is classified, and records the output path
     * in remoteUrl for saving after success.
     */
    private void convertM3u8ByFfmpeg(Video video, String absPath, final String videoPath) {
        errorCode = "";
        currentVideo = video;
        video.remoteUrl = videoPath;
        taskNameText.setText(video.name);

        String[] cmd = FFmpegUtils.transformM3u8ToMp4(absPath, videoPath);
        Logger.log(TAG, "convertM3u8TaskByFfmpeg:" + Arrays.toString(cmd));
        FFmpegHandler handler = new FFmpegHandler(messageHandler);
        handler.executeFFmpegCmd(cmd);
    }

    private void convertVideo(Video video) {
        currentVideo = video;
        String absPath = video.absPath;
        String videoName = video.name;
        // For example, "clip.m3u8" gives the output file "convert/clip.mp4" in the app's external
        // files dir.
        videoName = videoName.replace(".m3u8", ".mp4");
        // Encrypted videos on Android 11 and above are converted from the alias playlist written
        // by EncryptedVideoTask. If that alias is missing or empty (no uri, so no EncryptedVideoTask
        // ran), they fall back to the original path.
        if (AppUtils.isAndroid11OrAbove() && video.isEncryptVideo()) {
            absPath = video.extras != null ? video.extras.getString("m3u8Alias") : null;
            if (TextUtils.isEmpty(absPath)) {
                absPath = video.absPath;
            }
        }
        String localVideoPath = activity.getExternalFilesDir(null)
                .getAbsolutePath() + File.separator + "convert"
                + File.separator + videoName;
        String videoPath = activity.getExternalFilesDir(null)
                .getAbsolutePath() + File.separator + "convert";
        File videoFile = new File(videoPath);
        if (!videoFile.exists()) {
            // mkdirs runs on every call until the folder exists; its result is not checked.
            videoFile.mkdirs();
        }

        File localVideo = new File(localVideoPath);
        // A non-empty output file left from earlier counts as success without running ffmpeg
        // (remoteUrl still names it, for saving). A zero-length file is deleted so it gets rebuilt.
        if (localVideo.exists()) {
            if (localVideo.length() > 0) {
                video.remoteUrl = localVideoPath;
                onConvertSuccess();
                return;
            } else {
                localVideo.delete();
            }
        }

        M3u8Result result = null;
        // A parse exception leaves result null, which still lets ffmpeg try the file.
        try {
            result = M3u8Parser.parse(absPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result != null && result.keyInfo != null) {
            String keyUrl = result.keyInfo.method;
            if (keyUrl != null) {
                StatClient.sendEncryptMethod(activity, keyUrl);
            }
        }
        if (result != null) {
            StatClient.sendVersion(activity, result.version);
        }
        // Only a parsed result that reports itself invalid stops here, with the parser's error
        // code; a large segment count (over 500) only shows a toast and the conversion goes on.
        if (result == null || result.isValid()) {
            if (video.realTsNum > 500) {
                ToastUtils.show(activity, getString(R.string.file_exceed_tips));
            }
            convertM3u8ByFfmpeg(video, absPath, localVideoPath);
        } else {
            errorCode = result.errorCode;
            onConvertFailed("parseM3u8");
        }
    }

    private void startM3u8Batch(ArrayList<Video> videos) {
        // Only the first video starts here; later ones are started by onVideoFinished through
        // runNextTask.
        prepareVideo(videos.get(0));
    }

    private void convertOtherVideo(Video video) {
        currentVideo = video;
        String absPath = video.absPath;
        String videoName = video.name;
        String extension = FileUtils.getFileExtension(videoName);
        // The extension is swapped for videoFormat; for example, "movie.avi" with format "mp4"
        // gives "movie.mp4".
        videoName = videoName.replace("." + extension, "." + videoFormat);
        String videoPath = activity.getExternalFilesDir(null)
                .getAbsolutePath() + File.separator + "convert";
        String localVideoPath = videoPath + File.separator + videoName;
        File videoFile = new File(videoPath);
        if (!videoFile.exists()) {
            videoFile.mkdirs();
        }

        File localVideo = new File(localVideoPath);
        // Same reuse rule as convertVideo: a non-empty earlier output counts as success and an
        // empty one is deleted.
        if (localVideo.exists()) {
            if (localVideo.length() > 0) {
                video.remoteUrl = localVideoPath;
                onConvertSuccess();
                return;
            } else {
                localVideo.delete();
            }
        }

        convertOtherByFfmpeg(video, absPath, localVideoPath);
    }

    private void convertOtherByFfmpeg(Video video, String absPath, final String localVideoPath) {
        errorCode = "";
        currentVideo = video;
        video.remoteUrl = localVideoPath;

        String[] cmd = FFmpegUtils.transform(absPath, localVideoPath);
        Logger.log(TAG, "convertOtherTaskByFFmpeg:" + Arrays.toString(cmd));
        FFmpegHandler handler = new FFmpegHandler(messageHandler);
        handler.executeFFmpegCmd(cmd);
    }

    private void startOtherBatch(List<Video> videos) {
        // Starts at index 0, matching the initial value of currentIndex.
        convertOtherVideo(videos.get(0));
    }

    private void runNextTask(Video video) {
        Logger.log(TAG, "do next task");
        if (m3u8Model) {
            prepareVideo(video);
        } else {
            convertOtherVideo(video);
        }
        // Called after onVideoFinished has added the finished video, so the count shows
        // currentIndex + 1.
        updateTaskProgress();
    }

    private void showAllComplete() {
        waveProgress.setValue(100);
        taskProgressText.setText(allTaskComplete);
        taskStatusText.setText("");
        taskStatusText.setVisibility(View.GONE);

        jumpToWorkText.setVisibility(View.VISIBLE);
        jumpToWorkText.setText(activity.getResources().getString(R.string.see_my_work));
        // Tag 1 makes a click on jumpToWorkText open the work screen.
        jumpToWorkText.setTag(1);

        AdWrapper.showCpAd(activity, false);
        StatClient.sendConvertSuccessAd(activity);
    }

    private void updateTaskProgress() {
        Logger.log(TAG, "updateTaskProgress");
        // Counts the finished videos plus the running one; for example, 0 finished out of 3 shows
        // "(1/3)".
        int currentTask = finishedVideos.size() + 1;
        String totalTask = videos.size() + "";
        String text = activity.getResources().getString(R.string.task_progress);
        text = text + "(" + currentTask + "/" + totalTask + ")";
        taskProgressText.setText(text);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (messageHandler != null) {
            // Drops pending messages from this handler, and the delayed runnables posted on it
            // after a success or a failure.
            messageHandler.removeCallbacksAndMessages(null);
        }
    }
}
