/*
 * Lists conversion tasks in either m3u8 or regular video mode and routes the user's selection to
 * the conversion, export, import or download screens. A scan starts in startScan, whose
 * VideoScanner posts messages to scanHandler. Those messages reset and fill the
 * ConvertWorksManager singleton, and refreshVideoList reads it back into the adapter for the
 * current mode. Selection lives on each Video's selected flag and in the adapter, and the fragment
 * mirrors it in allChecked, the delete button and the select-all text. currentVideo is set only by
 * convertVideos and is later read by onActivityResult and the page navigators.
 */
package com.torveren.videoconvert.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.selnonia.loading.LoadingView;
import com.selnonia.rtextview.RTextView;
import com.selnonia.schedule.WorkManagerAgent;
import com.torveren.videoconvert.R;
import com.torveren.videoconvert.activity.adapter.ConvertTaskAdapter;
import com.torveren.videoconvert.activity.base.BaseFragment;
import com.torveren.videoconvert.bean.Video;

import store.ConvertWorksManager;

import logging.Logger;

import permission.PermissionRequest;

import dialog.DialogListener;

import permissionresult.PermissionCallback;

import toast.ToastUtil;

import limit.VideoLimitDialog;

import alert.AlertDialogBuilder;

import navigation.ConvertNavigator;
import navigation.ConvertPageNavigator;
import navigation.DownloadNavigator;
import navigation.ExportNavigator;
import navigation.ImportNavigator;

import helper.DeviceModelHelper;
import helper.PermissionDialogs;
import helper.PermissionHelper;

import util.ConvertEventHelper;
import util.ConvertStateHelper;
import util.FileHelper;
import util.VideoLimitHelper;

import importer.VideoImporter;

import mode.ConvertModeHelper;

import task.ExportTask;
import task.ShareTask;

import listener.VideoListCallback;

import scan.VideoListUtils;
import scan.VideoParser;
import scan.VideoScanner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 任务列表页面
 */
public class ConvertTaskFragment extends BaseFragment implements
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * True when every row in the adapter is selected; onItemChecked writes it through
     * setAllChecked, and the select-all click reads it to pick the opposite state.
     */
    private boolean allChecked;
    /**
     * Read once in setupViews from the intent; it picks which work list is shown, which button is
     * offered, and whether conversion goes to dispatchConvert or to export.
     */
    private boolean isM3u8Mode;

    /**
     * Set in startScan and used only to log the scan duration when the finished message arrives.
     */
    private long scanStartTime;
    /**
     * First video of the last list that passed the checks in convertVideos; the page navigators
     * and onActivityResult treat it as the single video being worked on.
     */
    private Video currentVideo;

    private LoadingView loadingView;
    private ListView listView;
    private ConvertTaskAdapter adapter;
    private RelativeLayout emptyLayout;
    private RTextView scanButton;
    private RTextView downloadButton;
    private TextView deleteButton;
    private TextView selectAllButton;
    private LinearLayout bottomLayout;
    /**
     * Replaced by a new instance on every startScan.
     */
    private VideoScanner scanner;

    private ImageView resetButton;
    private ImageView importButton;
    private ImageView exportButton;
    private ImageView shareButton;

    /**
     * Handles scanner messages by msg.what: 0 starts, 1 carries one found video in msg.obj, 2
     * finishes; any other value only reaches the superclass.
     */
    private final Handler scanHandler = new Handler() {
        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Logger.d("ConvertTaskFragment", "handleMessage>>MSG_SCAN_START");
                    handleScanStart();
                    break;

                case 1:
                    Logger.d("ConvertTaskFragment", "handleMessage>>MSG_SCAN_ON_PROGRESS");
                    handleScanProgress(msg);
                    break;

                case 2:
                    Logger.d("ConvertTaskFragment", "handleMessage>>MSG_SCAN_ON_FINISHED");
                    handleScanFinished(msg);
                    break;
            }
            super.handleMessage(msg);
        }

        /**
         * 扫描开始
         */
        private void handleScanStart() {
            // The shared store is reset before the convert directory is read and before progress
            // messages add their works.
            ConvertWorksManager.getInstance().reset();
            emptyLayout.setVisibility(View.GONE);
            showLoading();
            scanFiles();
        }

        /**
         * 扫描转换目录下的文件，并加入任务
         */
        private void scanFiles() {
            // Reads the "convert" folder under app-specific external storage; a missing storage
            // root, missing folder, null listing or empty folder returns without adding anything.
            File filesDir = activity.getExternalFilesDir(null);
            if (filesDir == null) {
                return;
            }
            File dir = new File(filesDir, "convert");
            if (!dir.exists()) {
                return;
            }
            File[] array = dir.listFiles();
            if (array == null || array.length <= 0) {
                return;
            }
            // Every entry, including subfolders, is handed to VideoParser and added as a work
            // without filtering.
            for (File tsSource : array) {
                Video video = VideoParser.parse(tsSource);
                ConvertWorksManager.getInstance().addWork(video);
                Logger.d("ConvertTaskFragment", "add works:" + tsSource.getName());
            }
        }

        /**
         * 扫描当中（找到一个视频）
         *
         * @param msg 消息
         */
        private void handleScanProgress(Message msg) {
            // Objects that are not a Video are ignored; each accepted video refreshes the whole
            // list, so rows appear as the scan finds them.
            Object obj = msg.obj;
            if (obj instanceof Video) {
                Video video = (Video) obj;
                ConvertWorksManager.getInstance().addWork(video);
                refreshVideoList();
                Logger.d("ConvertTaskFragment", video.toString());
            }
        }

        /**
         * 处理扫描结束
         *
         * @param msg 消息
         */
        private void handleScanFinished(Message msg) {
            // Any exception from handling the result is printed and swallowed so that the duration
            // log still runs; a scan started at 1000 ms and finished at 1750 ms logs 750 ms.
            try {
                handleScanResult(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.d("ConvertTaskFragment",
                    "scan cost time:" + (System.currentTimeMillis() - scanStartTime) + " ms");
        }

        /**
         * 处理扫描结果
         *
         * @param msg 消息
         */
        private void handleScanResult(Message msg) {
            int arg = msg.arg1;
            // When arg1 is 3, the in-memory works are cleared and a runnable that loads works and
            // then saves them is passed to WorkManagerAgent.f; the list is refreshed right after
            // from whatever the store holds at that moment.
            if (arg == 3) {
                ConvertWorksManager.getInstance().clearWorks();
                WorkManagerAgent.f(new Runnable() {
                    @Override
                    public void run() {
                        ConvertWorksManager.getInstance().loadWorks(activity);
                        ConvertWorksManager.getInstance().saveWorks(activity);
                    }
                });
            }
            refreshVideoList();
            // Emptiness is judged per mode: m3u8 mode checks only m3u8 works and shows the no-m3u8
            // toast and dialog when there are none, while video mode only toggles the empty layout
            // and always reports success.
            boolean hasM3u8 = ConvertWorksManager.getInstance().hasM3u8();
            boolean hasVideo = ConvertWorksManager.getInstance().hasVideo();
            Logger.d("ConvertTaskFragment", "hasM3u8:" + hasM3u8 + ",hasVideo:" + hasVideo);
            ConvertEventHelper.reportEvent(activity, "convert",
                    hasVideo, hasM3u8);
            if (isM3u8Mode) {
                emptyLayout.setVisibility(hasM3u8 ? View.GONE : View.VISIBLE);
                if (!hasM3u8) {
                    ToastUtil.show(activity, activity.getResources().getString(R.string.no_m3u8_files));
                    PermissionDialogs.showNoM3u8(activity);
                } else {
                    ToastUtil.show(activity, activity.getResources().getString(R.string.scan_success));
                }
            } else {
                emptyLayout.setVisibility(hasVideo ? View.GONE : View.VISIBLE);
                ToastUtil.show(activity, activity.getResources().getString(R.string.scan_success));
            }
            hideLoading();
        }
    };

    /**
     * 点击转换按钮（全部转换）
     */
    private void onConvertClick() {
        // The selection is taken once here, and that same list is converted even when a
        // folder-permission dialog comes first; the list passed back to the dialog's callback is
        // not used.
        final ArrayList<Video> videoList = adapter.getSelectedVideos();
        // Select mode adds device checks and single mode converts directly; any other mode shows
        // the folder-permission dialog first when the limit is enabled and file access is present.
        if (ConvertModeHelper.isSelectMode()) {
            checkFormatAndConvert(videoList);
        } else if (ConvertModeHelper.isSingleMode()) {
            convertVideos(videoList);
        } else {
            if (VideoLimitHelper.isLimitEnabled()) {
                if (FileHelper.hasFilesAccess(activity)) {
                    PermissionDialogs.showFolderPermission(activity, new VideoListCallback() {
                        @Override
                        public void onResult(List<Video> videos) {
                            convertVideos(videoList);
                        }
                    });
                } else {
                    convertVideos(videoList);
                }
            } else {
                convertVideos(videoList);
            }
        }
    }

    /**
     * 转换视频
     *
     * @param videoList 视频列表
     */
    private void convertVideos(ArrayList<Video> videoList) {
        // A null or empty selection only shows a toast.
        if (videoList == null || videoList.isEmpty()) {
            ToastUtil.show(activity,
                    activity.getResources().getString(R.string.err_no_selected));
            return;
        }
        // Over-limit selections are stopped before anything else: with a limit of 3 and 5
        // selected, single mode shows a toast formatted with 3, and other modes show the limit
        // dialog with 5 and 3.
        int limit = VideoLimitHelper.getLimit(activity);
        if (videoList.size() > limit) {
            if (ConvertModeHelper.isSingleMode()) {
                ToastUtil.show(activity,
                        String.format(activity.getResources().getString(R.string.err_single_limit), limit));
            } else {
                VideoLimitDialog.show(activity, videoList.size(), limit);
            }
            return;
        }
        // Only the first video's file is checked for existence; the rest of the list is passed on
        // unchecked.
        currentVideo = videoList.get(0);
        File file = new File(currentVideo.path);
        boolean fileExists = file.exists();
        if (!fileExists) {
            PermissionDialogs.showFileNotFound(activity);
            return;
        }
        // m3u8 works go through the mode and device dispatch, while regular videos go straight to
        // the export screen with the whole list.
        if (isM3u8Mode) {
            dispatchConvert(videoList);
        } else {
            ExportNavigator.openExport(activity, videoList);
        }
    }

    /**
     * Clears the scanned flag that loadData reads and starts the convert event. It then wires a
     * fresh scanner to scanHandler, so that its messages drive the list; loading stays shown until
     * the scan result is handled.
     */
    private void startScan() {
        ConvertStateHelper.setScanned(activity, false);
        ConvertEventHelper.startEvent(activity, "convert");
        showLoading();
        scanStartTime = System.currentTimeMillis();
        scanner = new VideoScanner();
        scanner.setHandler(scanHandler);
        scanner.start(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent is reported with a toast for any request code and result code, including
        // cancelled ones.
        if (data == null) {
            ToastUtil.show(activity, activity.getResources().getString(R.string.no_data));
            return;
        }
        // The URI is only logged when present; a null URI is still passed to the navigators below.
        Uri fileUri = data.getData();
        if (fileUri != null) {
            Logger.d("ConvertTaskFragment", "uri:" + fileUri.toString());
        }
        if (resultCode == Activity.RESULT_OK) {
            // Request 100 imports into the current selection in select mode, or into a one-item
            // list of currentVideo otherwise. Request 102 hands the URI and currentVideo to the
            // convert page, and other codes are ignored.
            switch (requestCode) {
                case 100:
                    ArrayList<Video> list;
                    if (ConvertModeHelper.isSelectMode()) {
                        list = adapter.getSelectedVideos();
                    } else {
                        list = new ArrayList<>();
                        list.add(currentVideo);
                    }
                    ImportNavigator.openImport(activity, fileUri, list);
                    break;

                case 102:
                    ConvertPageNavigator.handleResult(activity, fileUri, currentVideo);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 分发视频转换（支持单个转换模式、批量转换模式、默认模式的视频转换）
     *
     * @param videoList 视频列表
     */
    private void dispatchConvert(ArrayList<Video> videoList) {
        // Single, batch and any other mode each have their own handler, though batch and default
        // apply the same device rules.
        if (ConvertModeHelper.isSingleMode()) {
            convertSingleVideo(videoList);
        } else if (ConvertModeHelper.isBatchMode()) {
            convertByMode(videoList);
        } else {
            convertDefault(videoList);
        }
    }

    /**
     * 点击重置按钮
     */
    private void onResetClick() {
        // checkPermissionAndScan hides the empty layout and scan button again right away; they
        // come back only if permission is refused. The works are reset when the scanner's start
        // message arrives, not here.
        emptyLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        scanButton.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        ToastUtil.show(activity, activity.getResources().getString(R.string.data_has_reset));
        checkPermissionAndScan();
    }

    /**
     * 转换单个视频
     *
     * @param videoList 视频列表
     */
    private void convertSingleVideo(ArrayList<Video> videoList) {
        // In single mode only foldables open the convert page for currentVideo; tablets and phones
        // open the convert screen with the whole list.
        if (DeviceModelHelper.isFoldable()) {
            ConvertPageNavigator.openConvertPage(activity, currentVideo);
        } else {
            ConvertNavigator.openConvert(activity, videoList, isM3u8Mode);
        }
    }

    /**
     * 根据当前设备，分发转换页面
     *
     * @param videoList 视频列表
     */
    private void convertByMode(ArrayList<Video> videoList) {
        // Tablets and foldables open the convert page for currentVideo alone; other devices open
        // the convert screen with the whole list and the current mode.
        if (DeviceModelHelper.isTablet()) {
            ConvertPageNavigator.openConvertPage(activity, currentVideo);
        } else if (DeviceModelHelper.isFoldable()) {
            ConvertPageNavigator.openConvertPage(activity, currentVideo);
        } else {
            ConvertNavigator.openConvert(activity, videoList, isM3u8Mode);
        }
    }

    /**
     * 根据当前设备，分发转换页面
     *
     * @param videoList 视频列表
     */
    private void convertDefault(ArrayList<Video> videoList) {
        // Same device rules as convertByMode, used when neither single nor batch mode is active.
        if (DeviceModelHelper.isTablet()) {
            ConvertPageNavigator.openConvertPage(activity, currentVideo);
        } else if (DeviceModelHelper.isFoldable()) {
            ConvertPageNavigator.openConvertPage(activity, currentVideo);
        } else {
            ConvertNavigator.openConvert(activity, videoList, isM3u8Mode);
        }
    }

    /**
     * 检测视频格式以及文件大小，并进行转换
     *
     * @param videoList 视频列表
     */
    private void checkFormatAndConvert(ArrayList<Video> videoList) {
        // Tablets accept one video at a time, so selecting 2 shows the tablet limit dialog;
        // foldables reject a list that contains a large file. Anything that passes goes on to the
        // count and existence checks in convertVideos.
        if (DeviceModelHelper.isTablet()) {
            if (videoList.size() > 1) {
                PermissionDialogs.showTabletLimit(activity);
                return;
            }
        } else if (DeviceModelHelper.isFoldable()) {
            if (VideoListUtils.containsLargeFile(videoList)) {
                PermissionDialogs.showFoldLimit(activity);
                return;
            }
        }
        convertVideos(videoList);
    }

    private void exportVideos() {
        // Nothing happens for an empty selection; the export and share buttons are hidden unless
        // debug logging is enabled.
        List<Video> list = this.adapter.getSelectedVideos();
        if (!list.isEmpty()) {
            ExportTask task = new ExportTask(activity, list);
            task.execute();
        }
    }

    private void shareVideos() {
        List<Video> list = this.adapter.getSelectedVideos();
        if (!list.isEmpty()) {
            ShareTask task = new ShareTask(activity, list);
            task.execute();
        }
    }

    /**
     * 显示视频列表
     *
     * @param videos 视频列表
     */
    private void showVideoList(List<Video> videos) {
        // A null or empty list shows the empty layout and hides the list and bottom bar, but
        // leaves the scan button as it was; a non-empty list hides the scan button.
        if (videos == null || videos.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            scanButton.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter.setVideos(videos);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 检测权限，如果没有权限，需请求权限，或引导用户开启权限
     * 如果权限检测通过，则进行视频扫描
     */
    private void checkPermissionAndScan() {
        // With storage permission the scan starts at once. Without it, a true rationale result
        // leads to the dialog that opens system settings, and a false one to the dialog that asks
        // for the permission in-app.
        emptyLayout.setVisibility(View.GONE);
        scanButton.setVisibility(View.GONE);
        boolean hasPermission = PermissionHelper.hasStoragePermission(activity);
        if (hasPermission) {
            startScan();
        } else {
            boolean shouldShow = PermissionHelper.shouldShowRationale(activity);
            if (shouldShow) {
                showFolderPermissionDialog();
            } else {
                showPermissionDialog();
            }
        }
    }

    /**
     * 创建Fragment实例
     *
     * @param bundle 参数
     * @return Fragment实例
     */
    public static Fragment newInstance(Bundle bundle) {
        // The bundle becomes the fragment's arguments, which the framework restores when the
        // fragment is re-created.
        Fragment fragment = new ConvertTaskFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_convert_task;
    }

    @Override
    protected void bindViews(View view) {
        loadingView = view.findViewById(R.id.pb);
        listView = view.findViewById(R.id.list_view);
        emptyLayout = view.findViewById(R.id.empty_layout);
        scanButton = view.findViewById(R.id.scan_button);
        downloadButton = view.findViewById(R.id.download_button);
        deleteButton = view.findViewById(R.id.delete_button);
        selectAllButton = view.findViewById(R.id.select_all_button);
        bottomLayout = view.findViewById(R.id.bottom_layout);
        resetButton = view.findViewById(R.id.reset_button);
        importButton = view.findViewById(R.id.import_button);
        exportButton = view.findViewById(R.id.export_button);
        shareButton = view.findViewById(R.id.share_button);

        // Export and share are offered only when debug logging is on.
        if (!Logger.isDebugEnabled()) {
            exportButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void loadData() {
        // Scans automatically only when the scanned flag is set and storage permission is held;
        // otherwise the list waits for the scan button, reset or an import.
        boolean scanned = ConvertStateHelper.isScanned(activity);
        boolean granted = PermissionHelper.hasStoragePermission(activity);
        Logger.d("ConvertTaskFragment", "reload:" + scanned + ",permission:" + granted);
        if (scanned && granted) {
            startScan();
        }
    }

    @Override
    protected void setupViews(View view) {
        // The extra key is read exactly as written; a missing extra defaults to m3u8 mode, while a
        // null intent leaves the field false.
        Intent intent = activity.getIntent();
        if (intent != null) {
            isM3u8Mode = intent.getBooleanExtra("isM3u8Model", true);
        }
        resetButton.setOnClickListener(this);
        importButton.setOnClickListener(this);
        exportButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        scanButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        // m3u8 mode and single mode offer the scan button; other video modes offer the download
        // button instead.
        if (isM3u8Mode) {
            scanButton.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.GONE);
        } else {
            if (ConvertModeHelper.isSingleMode()) {
                scanButton.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.GONE);
            } else {
                scanButton.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
            }
        }
        deleteButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        // The adapter receives the mode and this fragment as both its click and checked-change
        // listener, so it is created only after isM3u8Mode is read.
        adapter = new ConvertTaskAdapter(activity, this, this, isM3u8Mode);
        listView.setAdapter(adapter);
        // Loading shown here is hidden again in onResume or when a scan result is handled.
        showLoading();
    }

    public void onItemChecked(CompoundButton buttonView, boolean isChecked) {
        // The row's Video comes from the button tag; the adapter and delete button are updated
        // only when the flag actually changes.
        Video video = (Video) buttonView.getTag();
        boolean oldValue = video.selected;
        if (oldValue != isChecked) {
            video.selected = isChecked;
            adapter.setChecked(isChecked);
            updateDeleteButton();
        }
        // All-checked means the selected count equals the row count, for example 4 of 4; with no
        // rows, 0 equals 0, so it is also true.
        if (adapter.getCount() == adapter.getSelectedCount()) {
            setAllChecked(true);
        } else {
            setAllChecked(false);
        }
        updateSelectAllText(allChecked);
    }

    private void clearSelection() {
        // Unchecks every row; called from onResume.
        adapter.setCheckAll(false);
    }

    /**
     * 打开下载页面
     */
    private void openDownloadPage() {
        DownloadNavigator.open(activity, "Download");
    }

    /**
     * 更新删除按钮
     */
    public void updateDeleteButton() {
        // With none selected the button is grey and disabled; with 3 selected it is red, enabled,
        // and reads the delete string followed by "(3)". The button itself starts conversion
        // through onConvertClick.
        if (adapter.getSelectedCount() == 0) {
            deleteButton.setTextColor(Color.LTGRAY);
            deleteButton.setText(activity.getResources().getString(R.string.delete));
            deleteButton.setEnabled(false);
        } else {
            deleteButton.setTextColor(0xFFFF3B30);
            deleteButton.setEnabled(true);
            deleteButton.setText(activity.getResources().getString(R.string.delete) +
                    "(" + adapter.getSelectedCount() + ")");
        }
    }

    /**
     * 更新全选按钮文本
     *
     * @param allChecked 是否全选
     */
    public void updateSelectAllText(boolean allChecked) {
        if (allChecked) {
            selectAllButton.setText(activity.getResources().getString(R.string.cancel_all));
        } else {
            selectAllButton.setText(activity.getResources().getString(R.string.select_all));
        }
    }

    /**
     * Only stores the flag; callers update the select-all text separately.
     */
    public void setAllChecked(boolean allChecked) {
        this.allChecked = allChecked;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reset_button:
                // 重置按钮
                onResetClick();
                break;

            case R.id.import_button:
                // 导入按钮
                importFile();
                break;

            case R.id.export_button:
                // 导出按钮
                exportVideos();
                break;

            case R.id.share_button:
                // 分享按钮
                shareVideos();
                break;

            case R.id.scan_button:
                // 扫描文件按钮
                checkPermissionAndScan();
                break;

            case R.id.download_button:
                // 下载按钮
                openDownloadPage();
                break;

            // The delete button starts conversion of the selected videos.
            case R.id.delete_button:
                // 转换按钮
                onConvertClick();
                break;

            case R.id.select_all_button:
                // 全选按钮
                if (allChecked) {
                    adapter.setCheckAll(false);
                } else {
                    adapter.setCheckAll(true);
                }
                updateDeleteButton();
                break;

            case R.id.more_button:
                // 更多按钮
                adapter.onTipClick(view);
                break;

            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        onItemChecked(buttonView, isChecked);
    }

    /**
     * 请求读取权限，并扫描文件
     */
    private void requestPermissionAndScan() {
        PermissionRequest.with(this)
                .permissions(PermissionHelper.getStoragePermissions())
                .request(new PermissionCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> grantedList,
                                         List<String> deniedList) {
                        // Any denied permission shows a toast and restores the empty layout and
                        // scan button, so the user can retry.
                        if (allGranted) {
                            startScan();
                        } else {
                            ToastUtil.show(activity, activity.getResources().getString(R.string.storage_permission_denied));
                            emptyLayout.setVisibility(View.VISIBLE);
                            scanButton.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * 显示权限申请弹窗
     */
    private void showPermissionDialog() {
        final String title = activity.getResources().getString(R.string.need_storage_permission);
        final String content = activity.getResources().getString(R.string.storage_permission_tip);
        final AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
        // The first listener closes the dialog and restores the empty layout and scan button; the
        // second closes it and starts the runtime permission request.
        dialog.setTitle(title)
                .setMessage(content)
                .setStyle(2)
                .setButtons(activity.getResources().getString(R.string.cancel),
                        activity.getResources().getString(R.string.confirm))
                .setListeners(new DialogListener() {
                    @Override
                    public void onAction() {
                        dialog.dismiss();
                        emptyLayout.setVisibility(View.VISIBLE);
                        scanButton.setVisibility(View.VISIBLE);
                    }
                }, new DialogListener() {
                    @Override
                    public void onAction() {
                        dialog.dismiss();
                        requestPermissionAndScan();
                    }
                });
        dialog.show();
    }

    /**
     * 显示文件夹权限申请弹窗
     */
    private void showFolderPermissionDialog() {
        final String title = activity.getResources().getString(R.string.need_folder_permission);
        final String content = activity.getResources().getString(R.string.folder_login_tip);
        final AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
        // Both listeners restore the empty layout and scan button, and the second also opens
        // system settings, so the user returns to a page where a scan can be started again.
        dialog.setTitle(title)
                .setMessage(content)
                .setStyle(2)
                .setButtons(activity.getResources().getString(R.string.cancel),
                        activity.getResources().getString(R.string.confirm))
                .setListeners(new DialogListener() {
                    @Override
                    public void onAction() {
                        dialog.dismiss();
                        emptyLayout.setVisibility(View.VISIBLE);
                        scanButton.setVisibility(View.VISIBLE);
                    }
                }, new DialogListener() {
                    @Override
                    public void onAction() {
                        dialog.dismiss();
                        emptyLayout.setVisibility(View.VISIBLE);
                        scanButton.setVisibility(View.VISIBLE);
                        PermissionHelper.openSettings(activity);
                    }
                });
        dialog.show();
    }

    /**
     * 导入文件
     */
    private void importFile() {
        // Imported videos are shown directly through showVideoList and are not added to
        // ConvertWorksManager here.
        VideoImporter.importVideos(activity, isM3u8Mode, new VideoListCallback() {
            @Override
            public void onResult(List<Video> videos) {
                showVideoList(videos);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the list from the shared store on each resume, hides the loading shown during
        // setup, and drops any selection.
        refreshVideoList();
        hideLoading();
        clearSelection();
    }

    /**
     * 刷新列表（根据当前模式刷新）
     */
    private void refreshVideoList() {
        List<Video> videos;
        // m3u8 mode shows m3u8 works and video mode shows video works; both come from the same
        // store that the scan fills.
        if (isM3u8Mode) {
            videos = ConvertWorksManager.getInstance().getM3u8Works();
        } else {
            videos = ConvertWorksManager.getInstance().getVideoWorks();
        }
        showVideoList(videos);
    }

    /**
     * 显示loading
     */
    public void showLoading() {
        loadingView.smoothToShow();
    }

    /**
     * 隐藏loading
     */
    public void hideLoading() {
        loadingView.smoothToHide();
    }
}
