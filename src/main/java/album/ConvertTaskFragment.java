/*
 * Scans storage for videos and lists either the m3u8 ones or the other ones, as chosen by the
 * isM3u8Model intent extra, then sends the checked ones on to conversion. A scan starts from the
 * scan or deep-scan button after a storage permission check, or from initData when the reload flag
 * is set and permission is held. A VideoManager posts start, progress and finished messages to
 * scanHandler, which fills the shared VideoCache singleton and refreshes the list. The Next button
 * passes through build-dependent checks (pay, app store or limited build) before convertVideos
 * opens the format dialog or a conversion detail screen.
 */
package album;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selnonia.loading.LoadingView;
import com.selnonia.rtextview.RTextView;
import com.selnonia.schedule.WorkManagerAgent;
import com.torveren.videoconvert.R;
import com.torveren.videoconvert.activity.base.BaseFragment;
import com.torveren.videoconvert.bean.Video;
import com.torveren.videoconvert.config.ConvertLimit;

import app.adapter.VideoAdapter;
import app.callback.FileAccessCallback;
import app.comparator.FileNameComparator;
import app.comparator.FileSizeComparator;
import app.comparator.ModifyDateComparator;
import app.comparator.VideoPercentComparator;
import app.dialog.PromptDialogs;
import app.stat.ConvertLimiter;
import app.stat.DailyLimit;
import app.stat.ReloadFlag;
import app.stat.StatClient;
import app.util.ActivityNavigator;
import app.util.AppUtils;
import app.util.FileUtils;
import app.util.PermissionUtils;
import app.util.StorageDialogs;
import app.util.StorageUtils;
import app.util.VideoUtils;
import app.video.VideoFormatDialog;
import app.video.VideoManager;
import app.video2.VideoCache;

import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;

import config.AppConfig;
import dialog.AlertDialogBuilder;
import dialog.ListDialog;
import listener.DialogClickListener;
import listener.OnDialogItemClickListener;
import logging.Logger;
import toast.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ConvertTaskFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private LoadingView loadingView;
    private ListView listView;
    private RelativeLayout emptyLayout;
    private RTextView deepScanButton;
    private VideoAdapter adapter;
    private LinearLayout bottomLayout;
    private VideoManager scanTask;
    private TextView nextButton;
    private TextView selectAllButton;
    private ImageView scanButton;
    private ImageView sortButton;

    /**
     * Read from the intent in setListeners, and true when that extra is absent. It picks which
     * VideoCache list is shown and sorted, and whether convertVideos goes to the format dialog or
     * to the m3u8 checks.
     */
    private boolean isM3u8Model;
    /**
     * Whether every row is checked, set through setAllChecked from onItemChecked; the select-all
     * click reads it to choose between checking and unchecking all rows.
     */
    private boolean allChecked;
    /**
     * First video of the list being converted. It is kept so that the file-access callback and
     * onActivityResult can open the detail screen for it after the user grants access.
     */
    private Video currentVideo;
    /**
     * Set in startScan and read by handleScanFinished to log the scan's duration.
     */
    private long scanStartTime;


    /**
     * Receives scan messages from VideoManager: what 0 starts a scan, 1 adds one video and 2 ends
     * it. It touches views, and the no-argument Handler constructor binds it to the Looper of the
     * thread that created the fragment, so messages run on that thread.
     */
    private final Handler scanHandler = new Handler() {
        // Adds each entry of the "convert" folder under the app's external files directory to the
        // cache as a flagged video. It returns without change when external storage is unavailable
        // or the folder does not exist, and listFiles can return null, hence the null check.
        private void loadConvertFolder() {
            File parentDir = activity.getExternalFilesDir(null);
            if (parentDir == null) {
                return;
            }
            File videosDir = new File(parentDir, "convert");
            if (!videosDir.exists()) {
                return;
            }

            File[] dirs = videosDir.listFiles();
            if (dirs != null && dirs.length > 0) {
                for (File file : dirs) {
                    Video video = VideoUtils.createFlaggedVideo(file);
                    VideoCache.getInstance().addVideo(video);
                    Logger.log("ConvertTaskFragment", "add works:" + file.getName());
                }
            }
        }

        // The cache is cleared before loadConvertFolder runs, otherwise the folder's entries would
        // be wiped right after being added.
        private void handleScanStart() {
            // 在开始扫描时，清空缓存
            VideoCache.getInstance().clearAll();

            // 设置emptyLayout不可见
            emptyLayout.setVisibility(View.GONE);
            // 开始扫描时，显示加载动画
            showLoading();
            // 加载指定目录的视频
            loadConvertFolder();
        }

        // When arg1 is 3, the cache is classified on this thread and the database load and full
        // save run in the background. The list is then refreshed, the result is reported, and the
        // empty layout and toasts are chosen by mode. Example: in m3u8 mode with no m3u8 found,
        // the empty layout shows with the not-found toast and the guide dialog; with m3u8 found it
        // hides and scan_complete is shown.
        private void handleScanResult(Message msg) {
            // arg1为3时，重置缓存，并在后台加载和保存视频数据
            if (msg.arg1 == 3) {
                // Classification happens before the background task is queued, so the load and
                // save work on the classified cache.
                VideoCache.getInstance().classify();
                // The database load and the save of all videos run off the handler's thread
                // through WorkManagerAgent.
                WorkManagerAgent.execute(new Runnable() {
                    @Override
                    public void run() {
                        VideoCache.getInstance().loadFromDatabase(activity);
                        VideoCache.getInstance().saveAll(activity);
                    }
                });
            }

            // 更新列表
            refreshList();

            // -------------------------------
            // 各种提示及引导
            boolean hasM3u8 = VideoCache.getInstance().hasM3u8();
            // hasVideo drives the empty layout only in the other-videos mode; m3u8 mode uses
            // hasM3u8.
            boolean hasVideo = VideoCache.getInstance().hasAllVideos();

            Logger.log("ConvertTaskFragment", "hasM3u8:" + hasM3u8 + ",hasVideo:" + hasVideo);

            // 统计扫描结果
            StatClient.sendScanResult(activity, "convert", hasVideo, hasM3u8);

            if (isM3u8Model) {
                emptyLayout.setVisibility(hasM3u8 ? View.GONE : View.VISIBLE);

                if (!hasM3u8) {
                    // 添加Toast提示
                    ToastUtils.show(activity, activity.getResources().getString(R.string.m3u8_file_not_find));
                    // 弹出操作指引
                    StorageDialogs.showNoM3u8GuideDialog(activity);
                } else {
                    ToastUtils.show(activity, activity.getResources().getString(R.string.scan_complete));
                }
            } else {
                emptyLayout.setVisibility(hasVideo ? View.GONE : View.VISIBLE);
                ToastUtils.show(activity, activity.getResources().getString(R.string.scan_complete));
            }


            // 扫描完毕后，关闭加载动画
            hideLoading();
        }

        // Only a Video payload is used; any other obj is ignored. Each video triggers a full list
        // refresh, so rows appear while the scan is still running.
        private void handleScanProgress(Message msg) {
            Object obj = msg.obj;
            if (obj instanceof Video) {
                Video v = (Video) obj;

                // 添加到缓存中
                VideoCache.getInstance().addVideo(v);
                // 更新列表显示
                refreshList();

                // -----------------------
                Logger.log("ConvertTaskFragment", v.toString());
            }
        }

        // Because the exception is caught here, the elapsed-time log still runs when
        // handleScanResult throws.
        private void handleScanFinished(Message msg) {
            // 捕获处理扫描结果时的异常，提升稳定性
            try {
                handleScanResult(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.log("ConvertTaskFragment", "scan cost time:" + (System.currentTimeMillis() - scanStartTime) + " ms");
        }

        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 开始扫描
                case 0:
                    Logger.log("ConvertTaskFragment", "handleMessage>>MSG_SCAN_START");
                    handleScanStart();
                    break;
                // 扫描中
                case 1:
                    Logger.log("ConvertTaskFragment", "handleMessage>>MSG_SCAN_ON_PROGRESS");
                    handleScanProgress(msg);
                    break;

                // 扫描完毕
                case 2:
                    Logger.log("ConvertTaskFragment", "handleMessage>>MSG_SCAN_ON_FINISHED");
                    handleScanFinished(msg);
                    break;
            }

            // The base handler also gets every message, including what codes the switch does not
            // handle.
            super.handleMessage(msg);
        }
    };


    /**
     * 把用户所选的视频添加到待转队列中
     *
     */
    private void convertVideos(ArrayList<Video> list) {
        // Checks run in order, and each failing one shows a prompt and returns: empty list, too
        // many videos, non-m3u8 mode (format dialog), missing file, then Android 11+ access.
        // Example with a limit of 3 and 5 videos picked: the app store build toasts the at-most
        // text with 3, while other builds show the limit dialog with 5 and 3.
        if (list == null || list.isEmpty()) {
            ToastUtils.show(activity, activity.getResources().getString(R.string.select_at_least_one_task));
            return;
        }

        // -------------------
        // 限制最多同时发起N个转码任务
        int limit = ConvertLimit.getMaxThreadNum(activity);
        if (list.size() > limit) {
            if (AppConfig.isAppStore()) {
                // appstore下，把提示语放到toast中
                ToastUtils.show(activity, String.format(activity.getResources().getString(R.string.select_at_most_x_task), limit));
            } else {
                PromptDialogs.showConvertLimitDialog(activity, list.size(), limit);
            }
            return;
        }

        // ----------------------------
        if (!isM3u8Model) {
            // In the non-m3u8 mode the whole list goes to the format dialog, so the file and
            // access checks below apply only in m3u8 mode.
            VideoFormatDialog.showFormatDialog(activity, list);
            return;
        }

        // Only the first video's file and access are checked; the UC and key-file paths pass just
        // this video onward.
        currentVideo = list.get(0);

        // 先判断文件是否存在
        if (!new File(currentVideo.absPath).exists()) {
            StorageDialogs.showFileNotExistDialog(activity);
            return;
        }

        // -----------------------------------------------
        // Android 11及以上，UC视频和加密视频需要先获得访问授权
        if (AppUtils.isAndroid11OrAbove()) {
            if (currentVideo.isUcVideo()) {
                // Once folder access is granted, the video's directory path has the external
                // storage root stripped and is turned into a SAF path. That path is parsed into
                // the Uri given to the detail screen.
                StorageDialogs.showUcFileSelectDialog(activity, currentVideo, new FileAccessCallback() {
                    @Override
                    public void onGranted() {
                        String dirPath = StorageUtils.stripExternalStorageRoot(currentVideo.dirPath);

                        String safPath = StorageUtils.convertFilePathToSafPath(dirPath);
                        Uri uri = Uri.parse(safPath);
                        ActivityNavigator.openConvertDetailForVideo(activity, currentVideo, uri);
                    }
                });
            } else if (currentVideo.isEncryptVideo()) {
                // 密钥文件无权限时，弹窗提示授权
                if (!FileUtils.isReadableFile(FileUtils.getKeyFilePath(currentVideo))) {

                    // Request code 101 comes back to onActivityResult, which opens the detail
                    // screen for currentVideo with the returned Uri.
                    StorageDialogs.showKeyFileSelectDialog(activity, currentVideo, 101);

                } else {
                    // With a readable key file, the whole list goes to the m3u8 detail screen.
                    ActivityNavigator.openConvertDetailM3u8(activity, list, isM3u8Model);
                }
            } else {
                ActivityNavigator.openConvertDetailM3u8(activity, list, isM3u8Model);
            }
        } else {
            // Below Android 11 both branches open the same m3u8 detail screen with the whole list.
            if (currentVideo.isUcVideo()) {

                ActivityNavigator.openConvertDetailM3u8(activity, list, isM3u8Model);
            } else {
                ActivityNavigator.openConvertDetailM3u8(activity, list, isM3u8Model);
            }
        }

    }


    /**
     * Encrypted videos are checked only in the pay build on Android 11+, and only when more than
     * one video is picked. Example: two videos checked, one encrypted → the pay-version error
     * dialog shows and nothing is converted. A single encrypted video goes on to convertVideos.
     */
    private void checkEncryptedAndConvert(ArrayList<Video> checkedList) {
        if (AppConfig.isPay() && AppUtils.isAndroid11OrAbove()) {
            if (checkedList.size() > 1) {

                boolean encrypted = false;
                for (Video video : checkedList) {
                    if (video.isEncrypted()) {
                        encrypted = true;
                        break;
                    }
                }

                // 包括加密视频时，弹窗提示用户
                if (encrypted) {
                    StorageDialogs.showPayVersionErrorDialog(activity);
                    return;
                }
            }
        }

        convertVideos(checkedList);
    }

    /**
     * 开始扫描视频
     *
     */
    private void startScan() {
        // 清除reload标记
        ReloadFlag.setReloadFlag(activity, false);

        // 统计打开转格式页面的次数
        StatClient.sendScanDeep(activity, "convert");


        // 扫描过程中，显示加载动画
        showLoading();
        // Recorded just before the task starts, so the cost logged when the scan finishes covers
        // the whole scan.
        scanStartTime = System.currentTimeMillis();
        // 创建后台扫描任务来查找所有视频
        scanTask = new VideoManager();
        // A fresh VideoManager is made for each scan, and the handler is registered before loading
        // begins so this scan's messages have a receiver.
        scanTask.register(scanHandler);

        // 开始获取视频数据
        scanTask.loadLocalVideos(activity);

    }


    /**
     * 判断权限状态，已授权时开始扫描，否则弹窗提示授权
     *
     */
    private void checkPermissionAndScan() {
        // Both views are hidden first; the deny paths of the permission dialogs and a failed
        // request show them again.
        emptyLayout.setVisibility(View.GONE);
        deepScanButton.setVisibility(View.GONE);
        if (PermissionUtils.hasAllPermissions(activity)) {
            startScan();
        } else {
            // A permission denied before (a rationale is due) sends the user to the app settings
            // guide. Otherwise the rationale dialog shows and then the runtime request.
            if (PermissionUtils.shouldShowAnyPermissionRationale(activity)) {
                showPermissionGuideDialog();
            } else {
                showPermissionDialog();
            }

        }
    }


    /**
     * 点击"下一步"按钮，转码所选视频
     *
     */
    private void convertSelected() {
        Logger.log("ConvertTaskFragment", "pay:" + AppConfig.isPay() + ",appstore:" + AppConfig.isAppStore() + ",google:" + AppConfig.isGoogle());
        // The adapter's checked videos, possibly empty, which convertVideos turns into the
        // select-at-least-one toast.
        ArrayList<Video> list = adapter.getCheckedVideos();

        // The pay build goes through the encrypted check, and the app store build converts
        // directly. Any other build converts directly unless ConvertLimiter reports a limit, in
        // which case the limit dialog decides.
        if (AppConfig.isPay()) {
            checkEncryptedAndConvert(list);
        } else if (AppConfig.isAppStore()) {
            convertVideos(list);
        } else {
            boolean needLimit = ConvertLimiter.isConvertLimited();
            Logger.log("ConvertTaskFragment", "convertLimit：" + needLimit);
            // 检测是否达到转码限制
            if (needLimit) {
                showLimitDialog(activity, list);
            } else {
                convertVideos(list);
            }
        }
    }

    public static Fragment newInstance(Bundle bundle) {
        Fragment fragment = new ConvertTaskFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void refreshList() {
        // 根据当前的模式加载不同数据
        List<Video> list = isM3u8Model ? VideoCache.getInstance().getM3u8Videos() : VideoCache.getInstance().getOtherVideos();
        updateVideoList(list);
    }

    private void updateVideoList(List<Video> videos) {
        //显示列表
        if (null == videos || videos.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            deepScanButton.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter.setData(videos);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    private void requestStoragePermission() {
        // On a full grant the scan starts. Any denial shows a toast and brings back the empty
        // layout and deep-scan button so the user can try again.
        PermissionX.init(this)
                .permissions(PermissionUtils.getRequiredPermissions())
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                        if (allGranted) { // 得到授权，开始扫描视频
                            startScan();
                        } else {
                            ToastUtils.show(activity, "存储权限授权失败");

                            emptyLayout.setVisibility(View.VISIBLE);
                            deepScanButton.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    private void clearSelection() {
        // Run from onResume, so the selection is reset each time the screen comes back.
        adapter.checkAll(false);
    }


    private void showLimitDialog(final Activity activity, final ArrayList<Video> list) {
        String title = activity.getResources().getString(R.string.tips);

        // Total allowed count from ConvertLimiter, shown in the message; the remaining count for
        // today from DailyLimit goes on the left button.
        int limit = ConvertLimiter.getLimitTimes();

        String content = String.format(activity.getResources().getString(R.string.pay_version_guide), String.valueOf(limit));
        // Captured when the dialog is built; the left button checks this stored value, not a fresh
        // count.
        int limitTimes = DailyLimit.getTodayLimitTimes(activity);
        String leftText = String.format(activity.getResources().getString(R.string.pay_version_guide_try), limitTimes);
        StatClient.sendEvent(activity, "limit_dialog");

        AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
        dialog.setTitle(title)
                .setMessage(content)
                .setStyle(2)
                .setButtons(leftText, activity.getResources().getString(R.string.pay_version_guide_download))
                .setListeners(
                        new DialogClickListener() {
                            @Override
                            public void onClick() {
                                dialog.dismiss();

                                // 用户使用次数用完后，弹toast
                                if (limitTimes == 0) {
                                    String tmp = activity.getResources().getString(R.string.pay_version_guide_try_end);
                                    ToastUtils.show(activity, tmp);
                                    StatClient.sendEvent(activity, "limit_exhaust");
                                } else {
                                    convertVideos(list);
                                    StatClient.sendEvent(activity, "limit_convert");
                                }
                            }
                        },

                        new DialogClickListener() {
                            @Override
                            public void onClick() {
                                dialog.dismiss();

                                // 应用市场下载付费版本
                                final String pkgName = "com.example.videoconvert.pay";
                                // Opens the market page of the fixed package name above.
                                AppUtils.openMarketDetails(activity, pkgName);
                                StatClient.sendEvent(activity, "limit");
                            }
                        });
        dialog.show();
    }


    /**
     * 请求存储权限前，先弹窗提示
     *
     */
    private void showPermissionDialog() {
        // Shown when no rationale is due. The deny button restores the empty layout and the
        // deep-scan button, and the confirm button starts the runtime permission request.
        final String title = activity.getResources().getString(R.string.permission_title);
        final String content = activity.getResources().getString(R.string.permission_content);

        AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
        dialog.setTitle(title)
                .setMessage(content)
                .setStyle(2)
                .setButtons(activity.getResources().getString(R.string.permission_denied),
                        activity.getResources().getString(R.string.permission_confirm))
                .setListeners(
                        new DialogClickListener() {
                            @Override
                            public void onClick() {
                                dialog.dismiss();
                                // 显示空页面和深度扫描按钮
                                emptyLayout.setVisibility(View.VISIBLE);
                                deepScanButton.setVisibility(View.VISIBLE);
                            }
                        },

                        new DialogClickListener() {
                            @Override
                            public void onClick() {
                                dialog.dismiss();
                                // 用户点击"Accept"按钮，请求存储权限
                                requestStoragePermission();
                            }
                        });
        dialog.show();
    }


    private void showPermissionGuideDialog() {
        // Shown when a rationale is due. Both buttons bring back the empty layout and the
        // deep-scan button, and the confirm button also opens the app settings page. No scan is
        // started from here.
        final String title = activity.getResources().getString(R.string.permission_guide_title);
        final String content = activity.getResources().getString(R.string.permission_guide_content);

        AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
        dialog.setTitle(title)
                .setMessage(content)
                .setStyle(2)
                .setButtons(activity.getResources().getString(R.string.permission_denied),
                        activity.getResources().getString(R.string.permission_confirm))
                .setListeners(
                        new DialogClickListener() {
                            @Override
                            public void onClick() {
                                dialog.dismiss();
                                // 显示空页面和深度扫描按钮
                                emptyLayout.setVisibility(View.VISIBLE);
                                deepScanButton.setVisibility(View.VISIBLE);
                            }
                        },

                        new DialogClickListener() {
                            @Override
                            public void onClick() {
                                dialog.dismiss();

                                // 显示空页面和深度扫描按钮
                                emptyLayout.setVisibility(View.VISIBLE);
                                deepScanButton.setVisibility(View.VISIBLE);

                                // 用户点击"Accept"按钮，在系统设置页面中请求权限
                                PermissionUtils.openAppSettings(activity);
                            }
                        });
        dialog.show();
    }

    private void showSortDialog() {
        // Order matters: the click handler maps positions to comparators by index, even positions
        // passing true and odd ones false, in the same order as these labels.
        String[] stringItems = {
                activity.getResources().getString(R.string.sort_method_filename_asc),
                activity.getResources().getString(R.string.sort_method_filename_desc),
                activity.getResources().getString(R.string.sort_method_filesize_asc),
                activity.getResources().getString(R.string.sort_method_filesize_desc),
                activity.getResources().getString(R.string.sort_method_modify_date_asc),
                activity.getResources().getString(R.string.sort_method_modify_date_desc),
                activity.getResources().getString(R.string.sort_method_video_percent_asc),
                activity.getResources().getString(R.string.sort_method_video_percent_desc),
        };


        //  创建排序方式列表对话框
        final ListDialog dialog = new ListDialog(activity, stringItems);
        String title = activity.getResources().getString(R.string.sort_method);
        dialog.setTitleText(title)
                .setCancelText(null).setAnimStyle(R.style.myDialogAnim);

        //  设置点击事件
        dialog.setOnItemClickListener(new OnDialogItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();

                // Stays null for any position outside 0 to 7, in which case the list is left as it
                // is.
                Comparator comparator = null;
                switch (position) {
                    case 0:
                        comparator = new FileNameComparator(true);
                        break;
                    case 1:
                        comparator = new FileNameComparator(false);
                        break;
                    case 2:
                        comparator = new FileSizeComparator(true);
                        break;
                    case 3:
                        comparator = new FileSizeComparator(false);
                        break;
                    case 4:
                        comparator = new ModifyDateComparator(true);
                        break;
                    case 5:
                        comparator = new ModifyDateComparator(false);
                        break;
                    case 6:
                        comparator = new VideoPercentComparator(true);
                        break;
                    case 7:
                        comparator = new VideoPercentComparator(false);
                        break;
                    default:
                        break;
                }

                if (comparator != null) {

                    List<Video> videos = isM3u8Model ? VideoCache.getInstance().getM3u8Videos() : VideoCache.getInstance().getOtherVideos();
                    // Sorts the list returned by VideoCache in place before showing it.
                    Collections.sort(videos, comparator);

                    updateVideoList(videos);
                }
            }

        });
    }

    @Override
    protected void initData() {
        // A scan starts here only when the reload flag is set and permission is held; otherwise
        // the list comes from the cache in onResume. startScan clears the flag, so later calls do
        // not scan again until it is set.
        boolean reLoad = ReloadFlag.getReloadFlag(activity);
        boolean hasPermission = PermissionUtils.hasAllPermissions(activity);
        Logger.log("ConvertTaskFragment", "reload:" + reLoad + ",permission:" + hasPermission);

        if (reLoad && hasPermission) {
            startScan();
        }
    }

    @Override
    protected void setListeners(View view) {
        Intent intent = activity.getIntent();
        if (intent != null) {
            // Read before the adapter is built, because VideoAdapter takes the mode. With no
            // intent the field keeps its default of false.
            isM3u8Model = intent.getBooleanExtra("isM3u8Model", true);
        }

        scanButton.setOnClickListener(this);
        sortButton.setOnClickListener(this);
        deepScanButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);

        adapter = new VideoAdapter(activity, this, this, isM3u8Model);
        listView.setAdapter(adapter);

        // Shows the loading view; onResume and the end of a scan hide it again.
        showLoading();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_convert;
    }

    public void hideLoading() {
        // Unlike the version in AlbumVideoFragment, this only runs the hide animation and leaves
        // visibility unchanged.
        loadingView.smoothToHide();
    }

    public void onItemChecked(CompoundButton buttonView, boolean isChecked) {
        // Each row's check box carries its Video as the tag.
        Video video = (Video) buttonView.getTag();
        // Counts change only when the state really flips, so a repeated callback with the same
        // value does not count twice.
        if (video.isUnderDelete != isChecked) {
            video.isUnderDelete = isChecked;
            adapter.changeCheckedCount(isChecked);
            updateNextButton();
        }

        // Example: with 4 rows and 3 checked, checking the fourth makes both counts 4, so
        // allChecked becomes true and the text changes to deselect_all. An empty adapter compares
        // 0 with 0 and also counts as all checked.
        if (adapter.getCount() == adapter.getCheckedCount()) {
            setAllChecked(true);
        } else {
            setAllChecked(false);
        }

        updateSelectAllText(allChecked);
    }

    public void updateNextButton() {
        // No selection greys out and disables Next with the plain label; otherwise it is enabled
        // in a fixed ARGB color and shows the count, e.g. 2 checked gives the label followed by
        // "(2)".
        if (adapter.getCheckedCount() == 0) {
            nextButton.setTextColor(Color.LTGRAY);
            String nextText = activity.getResources().getString(R.string.next);
            nextButton.setText(nextText);
            nextButton.setEnabled(false);
        } else {
            nextButton.setTextColor(0xFFFF3B30);
            nextButton.setEnabled(true);
            String nextText = activity.getResources().getString(R.string.next) + "(" + adapter.getCheckedCount() + ")";
            nextButton.setText(nextText);
        }
    }

    public void updateSelectAllText(boolean isCheckAll) {
        if (isCheckAll) {
            selectAllButton.setText(activity.getResources().getString(R.string.deselect_all));
        } else {
            selectAllButton.setText(activity.getResources().getString(R.string.select_all));
        }
    }

    public void setAllChecked(boolean isCheckAll) {
        // Only stores the flag; callers update the select-all text themselves.
        this.allChecked = isCheckAll;
    }

    /**
     * 处理用户选择目录或文件的结果
     * 未选择任何文件或目录时，data为null
     *
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // A null result shows the select-nothing toast and returns, whatever the result code.
        if (data == null) {
            String toastText = activity.getResources().getString(R.string.select_nothing);
            ToastUtils.show(activity, toastText);
            return;
        }

        Uri uri = data.getData();
        if (uri != null) {
            Logger.log("ConvertTaskFragment", "uri:" + uri.toString());
        }

        // Only RESULT_OK is handled, and request codes other than 100 and 101 are ignored. For 100
        // the pay build opens the detail screen with all checked videos and the Uri; other builds
        // open it for currentVideo.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    if (AppConfig.isPay()) {
                        ArrayList<Video> checkedList = adapter.getCheckedVideos();
                        ActivityNavigator.openConvertDetailWithUri(activity, checkedList, uri);
                    } else {
                        ActivityNavigator.openConvertDetailForVideo(activity, currentVideo, uri);
                    }
                    break;
                case 101:
                    ActivityNavigator.openConvertDetailForVideo(activity, currentVideo, uri);
                    break;
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
        onItemChecked(compoundButton, value);
    }

    @Override
    public void onClick(View view) {
        // Routes by view id; ids not listed are ignored.
        switch (view.getId()) {
            // 下一步按钮
            case R.id.menu_item_next:
                convertSelected();
                break;

            // 全选按钮
            case R.id.menu_item_select_all:
                // The choice depends on allChecked; the Next button is refreshed afterwards to
                // match the new count.
                if (allChecked) {
                    adapter.checkAll(false);
                } else {
                    adapter.checkAll(true);
                }
                updateNextButton();
                break;

            case R.id.video_layout:
                adapter.toggleCheck(view);
                break;


            case R.id.btn_deep_scan:
                checkPermissionAndScan();

                break;

            case R.id.iv_scan:
                // The screen is reset to its empty state and the start toast shown before the
                // permission check decides whether a scan runs.
                emptyLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                deepScanButton.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);

                String scanTip = activity.getResources().getString(R.string.scan_start);
                ToastUtils.show(activity, scanTip);

                checkPermissionAndScan();
                break;


            case R.id.iv_sort:
                showSortDialog();
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The list is reloaded from the cache, the loading view hidden and all checks cleared each
        // time the fragment resumes.
        refreshList();
        hideLoading();
        clearSelection();
    }

    public void showLoading() {
        loadingView.smoothToShow();
    }

    @Override
    protected void initView(View view) {
        // Only binds views; the adapter is created later in setListeners, once the mode is known.
        loadingView = view.findViewById(R.id.loading_view);
        listView = view.findViewById(R.id.listview);

        emptyLayout = view.findViewById(R.id.ll_empty);
        deepScanButton = view.findViewById(R.id.btn_deep_scan);
        nextButton = view.findViewById(R.id.menu_item_next);
        selectAllButton = view.findViewById(R.id.menu_item_select_all);
        bottomLayout = view.findViewById(R.id.layout_bottom);
        scanButton = view.findViewById(R.id.iv_scan);
        sortButton = view.findViewById(R.id.iv_sort);
    }
}
