/*
 * Shows the result screen after a conversion job and offers play or preview, export to the media
 * library, a details dialog, and a fourth action that is either delete-source or share. Arguments
 * are read first and the last Video in the passed list becomes the current item. A TaskCategory is
 * then computed from m3u8Mode and taskType, with M3U8 checked first. That one category chooses the
 * button labels, the cover path, the aspect-ratio probe, the MIME type and which branch each click
 * takes. The category is recomputed on each use from those two fields, which are set only in
 * readArguments.
 */
package com.torveren.videoconvert.ui.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnonia.rtextview.RTextView;
import com.torveren.videoconvert.R;
import com.torveren.videoconvert.model.bean.Video;
import com.torveren.videoconvert.ui.activity.ImagePreviewActivity;

import java.io.File;
import java.util.ArrayList;

import ads.AdHelper;
import analytics.EventTracker;
import base.BaseFragment;
import config.AppPreferences;
import config.TaskTypes;
import files.FileNameUtils;
import logging.Logger;
import task.DeleteMediaTask;
import task.ExportMediaTask;
import util.CommonUtils;
import util.FileTypeUtils;
import util.ImageLoader;
import util.MediaInfoUtils;
import util.PathUtils;
import video.VideoHelper;

/**
 * 转换完成Fragment
 * 展示转换结果，提供多种操作按钮
 * 根据任务类型动态切换按钮文案
 */
public class ConvertCompleteFragment extends BaseFragment implements View.OnClickListener {

    /** 顶部Banner广告布局 */
    private LinearLayout bannerLayout;

    /** 封面图 */
    private ImageView coverImage;

    /** 返回按钮 */
    private ImageView backButton;

    /** 作品标题 */
    private TextView titleText;

    /** 操作按钮1（播放/预览） */
    private RTextView actionButton1;

    /** 操作按钮2（导出） */
    private RTextView actionButton2;

    /** 操作按钮3（详情） */
    private RTextView actionButton3;

    /** 操作按钮4（分享/删除） */
    private RTextView actionButton4;

    /** Video列表 */
    private ArrayList videos;

    /** 任务类型 */
    private int taskType;

    /** 是否为M3U8转换模式 */
    private boolean m3u8Mode;

    /** 转换格式 */
    private String format;

    /** 当前视频信息（从列表最后一个获取） */
    private Video video;

    /**
     * 任务类型分类（内部枚举）
     * M3U8: m3u8Mode为true时的特殊模式
     * VIDEO: 转视频
     * AUDIO: 转音频
     * IMAGE: 转图片/GIF
     */
    private enum TaskCategory {
        /** M3U8转换模式 */
        M3U8,
        /** 转视频 */
        VIDEO,
        /** 转音频 */
        AUDIO,
        /** 转图片/GIF */
        IMAGE
    }

    /**
     * 创建Fragment实例
     *
     * @param args 参数Bundle，包含videos、KEY_TASK_TYPE、m3u8Model、format等
     * @return ConvertCompleteFragment实例
     */
    public static ConvertCompleteFragment newInstance(Bundle args) {
        Logger.debug("ConvertCompleteFragment", "newInstance - Start creating ConvertCompleteFragment instance");
        // The Bundle is attached with setArguments so the framework can keep it across fragment
        // recreation; readArguments later reads it back through getArguments rather than through a
        // field.
        ConvertCompleteFragment fragment = new ConvertCompleteFragment();
        fragment.setArguments(args);
        Logger.debug("ConvertCompleteFragment", "newInstance - ConvertCompleteFragment instance created");
        return fragment;
    }

    @Override
    protected int layoutId() {
        Logger.debug("ConvertCompleteFragment", "layoutId - Return layout ID: 2131558468");
        return R.layout.fragment_convert_complete;
    }

    /**
     * Fills videos, taskType, m3u8Mode and format from the Bundle. With a null Bundle the fields
     * keep their Java defaults (null, 0, false, null). The fallbacks 1, false and "" only apply
     * when a Bundle exists but lacks that key.
     */
    protected void readArguments(Bundle arguments) {
        Logger.debug("ConvertCompleteFragment", "getTransform - Start getting passed parameters");
        // 安全地从Bundle获取参数
        if (arguments != null) {
            // getParcelableArrayList returns null for a missing key. The list is a raw ArrayList,
            // so elements are cast to Video when read.
            videos = arguments.getParcelableArrayList("videos");
            taskType = arguments.getInt("KEY_TASK_TYPE", 1);
            m3u8Mode = arguments.getBoolean("m3u8Model", false);
            format = arguments.getString("format", "");
            Logger.debug("ConvertCompleteFragment", "getTransform - Task type: " + taskType + ", M3U8 mode: " + m3u8Mode + ", Format: " + format);
            Logger.debug("ConvertCompleteFragment", "getTransform - Video list size: " + (videos != null ? videos.size() : 0));
        } else {
            Logger.debug("ConvertCompleteFragment", "getTransform - Bundle is null");
        }
        // 从列表最后一个获取当前视频信息
        if (videos != null && !videos.isEmpty()) {
            // The current item is always the last entry; with three entries that is index 2. A
            // null entry leaves video null, which makes setupContent skip all content.
            video = (Video) (videos.get(videos.size() - 1));
            Logger.debug("ConvertCompleteFragment", "getTransform - Current video: " + (video != null ? video.getName() : "null"));
        } else {
            // video stays null here, so setupContent returns early and the title, cover and button
            // labels keep whatever the layout defines, while the buttons still respond to clicks.
            Logger.debug("ConvertCompleteFragment", "getTransform - Video list is empty, cannot set current video");
        }
    }

    @Override
    protected void findViews(View view) {
        Logger.debug("ConvertCompleteFragment", "findViews - Start finding views");
        // initViews reads video, taskType and m3u8Mode through setupContent, so this call must
        // stay ahead of it in the fragment's setup order.
        readArguments(getArguments());
        bannerLayout = (LinearLayout) view.findViewById(R.id.layout_banner_complete);
        coverImage = (ImageView) view.findViewById(R.id.iv_cover);
        backButton = (ImageView) view.findViewById(R.id.iv_back);
        titleText = (TextView) view.findViewById(R.id.tv_work_title);
        actionButton1 = (RTextView) view.findViewById(R.id.btn_action1);
        actionButton2 = (RTextView) view.findViewById(R.id.btn_action2);
        actionButton3 = (RTextView) view.findViewById(R.id.btn_action3);
        actionButton4 = (RTextView) view.findViewById(R.id.btn_action4);
        Logger.debug("ConvertCompleteFragment", "findViews - Views found");
    }

    @Override
    protected void initViews(View view) {
        Logger.debug("ConvertCompleteFragment", "initViews - Start initializing views");
        // 检查View是否存在
        if (backButton != null) {
            backButton.setOnClickListener(this);
        }
        actionButton1.setOnClickListener(this);
        actionButton2.setOnClickListener(this);
        actionButton3.setOnClickListener(this);
        actionButton4.setOnClickListener(this);
        // Content is filled before the rate check, so a rate dialog, if shown, appears over an
        // already populated screen.
        setupContent();
        showRateIfNeeded();
        Logger.debug("ConvertCompleteFragment", "initViews - Views initialized");
    }

    @Override
    protected void initData() {
        Logger.debug("ConvertCompleteFragment", "initData - Start initializing data");
        // Uses bannerLayout found in findViews and the activity field from the base class.
        AdHelper.loadBanner(activity, bannerLayout);
        Logger.debug("ConvertCompleteFragment", "initData - Data initialized");
    }

    /**
     * 设置内容
     * 显示封面图和动态按钮文案
     */
    private void setupContent() {
        // Returns early on a null video, so setupCoverImage's own null branch is not reached from
        // this caller.
        Logger.debug("ConvertCompleteFragment", "setupContent - Start setting content");
        // 检查Video是否存在
        if (video == null) {
            Logger.debug("ConvertCompleteFragment", "setupContent - Current video is null, cannot set content");
            return;
        }
        // 设置视频名称（去除后缀）
        titleText.setText(getVideoName());
        // 设置封面图
        setupCoverImage();
        Logger.debug("ConvertCompleteFragment", "setupContent - Content set, video name: " + getVideoName());
        // 根据任务类型设置按钮文案
        setupActions();
    }

    /**
     * 设置操作按钮
     * 根据任务类型动态切换按钮文案
     */
    private void setupActions() {
        // Button 3 is always "view detail". Button 4 reads "delete source" only for M3U8 and
        // "share" otherwise, matching the branches in handleAction4. Labels and actions are kept
        // in step only by both switching on the same category, so a new category needs both
        // switches updated.
        Logger.debug("ConvertCompleteFragment", "setupActions - Start setting action buttons");
        TaskCategory taskCategory = getTaskCategory();
        Logger.debug("ConvertCompleteFragment", "setupActions - Task category: " + taskCategory);
        switch (taskCategory) {
            case M3U8:
                actionButton1.setText(getString(R.string.convert_complete_play_video));
                actionButton2.setText(getString(R.string.convert_complete_export_video));
                actionButton3.setText(getString(R.string.convert_complete_view_detail));
                actionButton4.setText(getString(R.string.convert_complete_delete_source));
                break;

            case VIDEO:
                actionButton1.setText(getString(R.string.convert_complete_play_video));
                actionButton2.setText(getString(R.string.convert_complete_export_video));
                actionButton3.setText(getString(R.string.convert_complete_view_detail));
                actionButton4.setText(getString(R.string.convert_complete_share_video));
                break;

            case AUDIO:
                actionButton1.setText(getString(R.string.convert_complete_play_audio));
                actionButton2.setText(getString(R.string.convert_complete_export_audio));
                actionButton3.setText(getString(R.string.convert_complete_view_detail));
                actionButton4.setText(getString(R.string.convert_complete_share_audio));
                break;

            case IMAGE:
                actionButton1.setText(getString(R.string.convert_complete_preview_image));
                actionButton2.setText(getString(R.string.convert_complete_export_image));
                actionButton3.setText(getString(R.string.convert_complete_view_detail));
                actionButton4.setText(getString(R.string.convert_complete_share_image));
                break;
        }
        Logger.debug("ConvertCompleteFragment", "setupActions - Action buttons set");
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        Logger.debug("ConvertCompleteFragment", "onClick - Click event, view ID: " + viewId);
        // The category is computed once per click and passed to each handler, so all handlers for
        // one click see the same mapping.
        TaskCategory taskCategory = getTaskCategory();
        if (viewId == R.id.iv_back) {
            Logger.debug("ConvertCompleteFragment", "onClick - Click back button");
            // 检查Activity是否存在
            if (activity != null) {
                // Finishes the whole host activity rather than popping only this fragment.
                activity.finish();
            }
        } else if (viewId == R.id.btn_action1) {
            Logger.debug("ConvertCompleteFragment", "onClick - Click action button 1");
            // The event name "play" is tracked for every category, including image preview.
            EventTracker.track(activity, "convert_complete", "action", "play");
            handlePlay(taskCategory);
        } else if (viewId == R.id.btn_action2) {
            Logger.debug("ConvertCompleteFragment", "onClick - Click action button 2");
            EventTracker.track(activity, "convert_complete", "action", "export");
            handleExport(taskCategory);
        } else if (viewId == R.id.btn_action3) {
            Logger.debug("ConvertCompleteFragment", "onClick - Click action button 3");
            EventTracker.track(activity, "convert_complete", "action", "detail");
            showDetailDialog();
        } else if (viewId == R.id.btn_action4) {
            Logger.debug("ConvertCompleteFragment", "onClick - Click action button 4");
            // M3U8模式统计删除，其他模式统计分享
            if (taskCategory == TaskCategory.M3U8) {
                EventTracker.track(activity, "convert_complete", "action", "delete");
            } else {
                EventTracker.track(activity, "convert_complete", "action", "share");
            }
            handleAction4(taskCategory);
        }
    }

    /**
     * 设置封面图
     * 根据任务类型选择封面路径
     */
    private void setupCoverImage() {
        // AUDIO always uses absPath, even when outputPath is set. IMAGE and VIDEO/M3U8 prefer
        // outputPath and fall back to absPath; for example, an IMAGE task with outputPath "" loads
        // absPath.
        Logger.debug("ConvertCompleteFragment", "setupCoverImage - Start setting cover image");
        // 检查video是否存在
        if (video == null) {
            Logger.debug("ConvertCompleteFragment", "setupCoverImage - Current video is null, use default cover");
            coverImage.setImageResource(R.mipmap.ic_launcher);
            return;
        }
        // Same category as setupActions, recomputed from the unchanged fields.
        TaskCategory taskCategory = getTaskCategory();
        String imagePath = "";
        switch (taskCategory) {
            case AUDIO:
                // 音频使用 absPath 作为封面
                imagePath = video.absPath;
                Logger.debug("ConvertCompleteFragment", "setupCoverImage - Audio category, use absPath: " + imagePath);
                break;

            case IMAGE:
                // 图片使用 outputPath 作为封面
                if (!TextUtils.isEmpty(video.outputPath)) {
                    imagePath = video.outputPath;
                    Logger.debug("ConvertCompleteFragment", "setupCoverImage - Image category, use outputPath: " + imagePath);
                } else {
                    imagePath = video.absPath;
                    Logger.debug("ConvertCompleteFragment", "setupCoverImage - Image category, outputPath is empty, use absPath");
                }
                break;

            case VIDEO:
            case M3U8:
            default:
                // 视频使用 outputPath 作为封面
                if (!TextUtils.isEmpty(video.outputPath)) {
                    imagePath = video.outputPath;
                    Logger.debug("ConvertCompleteFragment", "setupCoverImage - Video category, use outputPath: " + imagePath);
                } else {
                    imagePath = video.absPath;
                    Logger.debug("ConvertCompleteFragment", "setupCoverImage - Video category, outputPath is empty, use absPath");
                }
                break;
        }
        // 加载图片
        if (!TextUtils.isEmpty(imagePath)) {
            Logger.debug("ConvertCompleteFragment", "setupCoverImage - Load image from path: " + imagePath);
            ImageLoader.load(activity, coverImage, imagePath);
            // 检测图片宽高比并设置ImageView宽高比
            setImageViewAspectRatio(imagePath, taskCategory);
        } else {
            Logger.debug("ConvertCompleteFragment", "setupCoverImage - Image path is empty, use default cover");
            // 如果路径为空，使用默认图标
            coverImage.setImageResource(R.mipmap.ic_launcher);
            // 设置默认宽高比
            setImageViewAspectRatio(null, taskCategory);
        }
    }

    /**
     * 检测图片/视频宽高比并设置ImageView的宽高比
     * 横向：宽/高=4:3，竖向：宽/高=3:4
     *
     * @param filePath 文件路径
     * @param taskCategory 任务类型
     */
    private void setImageViewAspectRatio(String filePath, TaskCategory taskCategory) {
        // The ratio is width divided by height, and the final height is width / ratio. For width
        // 1080, landscape 4/3 gives 810 and portrait 3/4 gives 1440. AUDIO never probes, so it
        // always gets 4:3. IMAGE probes only when FileTypeUtils.isImageFile accepts the path;
        // otherwise it keeps the default.
        Logger.debug("ConvertCompleteFragment", "setImageViewAspectRatio - Start setting aspect ratio, filePath: " + filePath);
        // 默认宽高比（横向：宽/高=4:3，竖向：宽/高=3:4）
        float aspectRatio = 4f / 3f; // 默认横向
        // A missing file, a null resolution or a zero dimension all leave the default 4:3 in
        // place.
        if (!TextUtils.isEmpty(filePath)) {
            try {
                File file = new File(filePath);
                if (file.exists()) {
                    int[] resolution = null;
                    // 检测宽高
                    if (taskCategory == TaskCategory.IMAGE && FileTypeUtils.isImageFile(filePath)) {
                        // 检测图片分辨率
                        resolution = MediaInfoUtils.getImageSize(file);
                        Logger.debug("ConvertCompleteFragment", "setImageViewAspectRatio - Image size: " + (resolution != null ? resolution[0] + "x" + resolution[1] : "null"));
                    } else if (taskCategory == TaskCategory.VIDEO || taskCategory == TaskCategory.M3U8) {
                        // 检测视频分辨率
                        resolution = MediaInfoUtils.getVideoSize(file);
                        Logger.debug("ConvertCompleteFragment", "setImageViewAspectRatio - Video size: " + (resolution != null ? resolution[0] + "x" + resolution[1] : "null"));
                    }
                    // 根据宽高比判断横向还是竖向
                    if (resolution != null && resolution[0] > 0 && resolution[1] > 0) {
                        // The comparison is strictly greater, so a square 720x720 source falls
                        // into the 3:4 branch.
                        if (resolution[0] > resolution[1]) {
                            // 横向宽度大于高度
                            aspectRatio = 4f / 3f; // 宽/高 = 4:3
                            Logger.debug("ConvertCompleteFragment", "setImageViewAspectRatio - Landscape detected, use 3:4 ratio");
                        } else {
                            // 竖向高度不小于宽度
                            aspectRatio = 3f / 4f; // 宽/高 = 3:4
                            Logger.debug("ConvertCompleteFragment", "setImageViewAspectRatio - Portrait detected, use 4:3 ratio");
                        }
                    }
                }
            } catch (Exception e) {
                // 检测失败，使用默认宽高比
                Logger.debug("ConvertCompleteFragment", "setImageViewAspectRatio - Error detecting aspect ratio: " + e.getMessage());
                // Any exception from probing is swallowed and the default ratio is kept, so a bad
                // file never stops the layout listener from being added.
                e.printStackTrace();
            }
        }
        // 设置ImageView宽高比
        final float finalAspectRatio = aspectRatio;
        // getWidth is 0 before the view is measured, so the height is set from a global layout
        // callback. The listener stays registered and fires on every layout pass until a positive
        // width is seen, then removes itself. Each call adds a fresh listener.
        coverImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = coverImage.getWidth();
                if (width > 0) {
                    // The int cast truncates: width 1001 at 4/3 gives 750.75, which becomes 750.
                    int height = (int) (width / finalAspectRatio);
                    ViewGroup.LayoutParams params = coverImage.getLayoutParams();
                    params.height = height;
                    coverImage.setLayoutParams(params);
                    Logger.debug("ConvertCompleteFragment", "setImageViewAspectRatio - Set height to " + height + " (width: " + width + ", ratio: " + finalAspectRatio + ")");
                    coverImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /**
     * 获取任务类型分类
     * 解析taskType和m3u8Mode，返回任务类型分类
     *
     * @return 任务类型分类
     */
    private TaskCategory getTaskCategory() {
        // Precedence is m3u8Mode first, then TaskTypes.isAudio, then TaskTypes.isImage, and VIDEO
        // for everything else, including unrecognised task types. A type matching both isAudio and
        // isImage resolves to AUDIO. The result depends only on fields set in readArguments, so
        // repeated calls agree.
        Logger.debug("ConvertCompleteFragment", "getTaskCategory - Start getting task category, task type: " + taskType);
        // 优先判断m3u8Mode
        if (m3u8Mode) {
            Logger.debug("ConvertCompleteFragment", "getTaskCategory - Return M3U8 category");
            return TaskCategory.M3U8;
        }
        // 判断是否为转音频任务
        if (TaskTypes.isAudio(taskType)) {
            Logger.debug("ConvertCompleteFragment", "getTaskCategory - Return audio category");
            return TaskCategory.AUDIO;
        }
        // 判断是否为转图片/GIF任务
        if (TaskTypes.isImage(taskType)) {
            Logger.debug("ConvertCompleteFragment", "getTaskCategory - Return image category");
            return TaskCategory.IMAGE;
        }
        // 默认为转视频任务
        Logger.debug("ConvertCompleteFragment", "getTaskCategory - Return video category");
        return TaskCategory.VIDEO;
    }

    /**
     * 获取任务类型本地化文案
     * 将任务类型映射为用户可理解的文案
     *
     * @return 任务类型本地化文案
     */
    private String getTaskTypeMapping() {
        Logger.debug("ConvertCompleteFragment", "getTaskTypeMapping - Start getting task type mapping");
        // Maps the category to a localised label for the details dialog; the default branch shares
        // the video label.
        TaskCategory taskCategory = getTaskCategory();
        String result;
        switch (taskCategory) {
            case M3U8:
                result = getString(R.string.convert_complete_task_type_m3u8);
                break;

            case AUDIO:
                result = getString(R.string.convert_complete_task_type_audio);
                break;

            case IMAGE:
                result = getString(R.string.convert_complete_task_type_image);
                break;

            case VIDEO:
            default:
                result = getString(R.string.convert_complete_task_type_video);
                break;
        }
        Logger.debug("ConvertCompleteFragment", "getTaskTypeMapping - Return: " + result);
        return result;
    }

    /**
     * 获取视频名称
     *
     * @return 视频名称
     */
    private String getVideoName() {
        // Returns "" only for a null video; otherwise it uses the output file name when outputPath
        // is non-empty, else video.name unchanged.
        if (video == null) {
            return "";
        }
        // 优先使用 outputPath 的文件名
        if (!TextUtils.isEmpty(video.outputPath)) {
            return FileNameUtils.getNameWithoutExtension(video.outputPath);
        }
        // 其次使用 name
        return video.name;
    }

    /**
     * 获取音视频/GIF文件的MIME类型
     * 用于前缀匹配，可匹配操作系统所有支持的格式
     *
     * @param taskCategory 任务类型分类
     * @return MIME类型
     */
    private String getMimeType(TaskCategory taskCategory) {
        Logger.debug("ConvertCompleteFragment", "getMimeType - Start getting MIME type, category: " + taskCategory);
        String mimeType;
        switch (taskCategory) {
            case AUDIO:
                mimeType = "audio/*";
                break;

            case IMAGE:
                mimeType = "image/*";
                break;

            case VIDEO:
            case M3U8:
            default:
                mimeType = "video/*";
                break;
        }
        Logger.debug("ConvertCompleteFragment", "getMimeType - Return MIME type: " + mimeType);
        return mimeType;
    }

    /**
     * 获取输出文件路径
     * 优先使用 outputPath，为空则使用 absPath
     *
     * @return 文件路径
     */
    private String getOutputPath() {
        // Returns "" only when video is null; otherwise outputPath if non-empty, else absPath,
        // which callers still check with TextUtils.isEmpty.
        Logger.debug("ConvertCompleteFragment", "getOutputPath - Start getting output path");
        if (video == null) {
            Logger.debug("ConvertCompleteFragment", "getOutputPath - Current video is null, return empty string");
            return "";
        }
        if (!TextUtils.isEmpty(video.outputPath)) {
            Logger.debug("ConvertCompleteFragment", "getOutputPath - Return outputPath: " + video.outputPath);
            return video.outputPath;
        }
        Logger.debug("ConvertCompleteFragment", "getOutputPath - Return absPath: " + video.absPath);
        return video.absPath;
    }

    /**
     * 处理动作按钮1（播放/预览）
     * 根据任务类型打开不同的预览方式
     *
     * @param taskCategory 任务类型分类
     */
    private void handlePlay(TaskCategory taskCategory) {
        Logger.debug("ConvertCompleteFragment", "handlePlay - Start handling play, category: " + taskCategory);
        String filePath = getOutputPath();
        // This empty check also covers a null video, since getOutputPath returns "" in that case.
        if (TextUtils.isEmpty(filePath)) {
            Logger.debug("ConvertCompleteFragment", "handlePlay - File path is empty, cannot play");
            Toast.makeText(activity, getString(R.string.convert_complete_file_not_exist), Toast.LENGTH_SHORT).show();
            return;
        }
        Logger.debug("ConvertCompleteFragment", "handlePlay - File path: " + filePath);
        switch (taskCategory) {
            case AUDIO:
                // 音频：用系统打开
                Logger.debug("ConvertCompleteFragment", "handlePlay - Open audio with system");
                // The player receives a new Video whose absPath is the output file, not the source
                // Video object, so it opens the converted result.
                VideoHelper.openVideo(activity, buildPreviewVideo(filePath));
                break;

            case IMAGE:
                // 图片：跳转通用图片预览页面
                Logger.debug("ConvertCompleteFragment", "handlePlay - Open image preview");
                // The extra keys "extra_image_path" and "extra_image_name" must match what
                // ImagePreviewActivity reads.
                Intent intent = new Intent(activity, ImagePreviewActivity.class);
                intent.putExtra("extra_image_path", filePath);
                intent.putExtra("extra_image_name", getVideoName());
                activity.startActivity(intent);
                break;

            case VIDEO:
            case M3U8:
            default:
                // 视频：播放
                Logger.debug("ConvertCompleteFragment", "handlePlay - Play video");
                VideoHelper.openVideo(activity, buildPreviewVideo(filePath));
                break;
        }
    }

    /**
     * 构建一个Video预览对象
     */
    private Video buildPreviewVideo(String filePath) {
        Logger.debug("ConvertCompleteFragment",  "buildPreviewVideo - Start building preview video, path: " + filePath);
        // Only absPath and name are set; every other Video field keeps the value the no-argument
        // constructor gives it.
        Video previewVideo = new Video();
        previewVideo.absPath = filePath;
        previewVideo.name = getVideoName();
        Logger.debug("ConvertCompleteFragment",  "buildPreviewVideo - Preview video built, name: " + previewVideo.name);
        return previewVideo;
    }

    /**
     * 处理动作按钮2（导出）
     * 导出到系统相册/媒体库
     *
     * @param taskCategory 任务类型分类
     */
    private void handleExport(TaskCategory taskCategory) {
        // The MIME type comes from the category before the path is checked, and both are passed to
        // ExportMediaTask.
        Logger.debug("ConvertCompleteFragment", "handleExport - Start handling export, category: " + taskCategory);
        String mimeType = getMimeType(taskCategory);
        Logger.debug("ConvertCompleteFragment", "handleExport - MIME type: " + mimeType);
        String filePath = getOutputPath();
        if (TextUtils.isEmpty(filePath)) {
            Logger.debug("ConvertCompleteFragment", "handleExport - File path is empty, cannot export");
            // Reached when there is no current video or both of its paths are empty.
            Toast.makeText(activity, getString(R.string.convert_complete_export_failed), Toast.LENGTH_SHORT).show();
            return;
        }
        // 启动导出任务
        ExportMediaTask exportTask = new ExportMediaTask(activity, filePath, mimeType, new ExportMediaTask.Callback() {
            // A failure is only logged here; a success reports a user action to AdHelper with
            // false.
            @Override
            public void onFailure(String error) {
                // 导出失败
                Logger.debug("ConvertCompleteFragment", "handleExport - Export failed callback, error: " + error);
            }

            @Override
            public void onSuccess(Uri uri) {
                // 导出成功
                Logger.debug("ConvertCompleteFragment", "handleExport - Export success callback, URI: " + uri);
                AdHelper.onUserAction(activity, false);
            }
        });
        // The task object is created and started in one place; its callbacks are the only link
        // back to this fragment.
        exportTask.execute();
        Logger.debug("ConvertCompleteFragment", "handleExport - Export task started");
    }

    /**
     * 处理动作按钮4（分享/删除）
     * M3U8模式时执行删除源文件逻辑
     * 其他模式时执行分享逻辑
     *
     * @param taskCategory 任务类型分类
     */
    private void handleAction4(TaskCategory taskCategory) {
        Logger.debug("ConvertCompleteFragment", "handleAction4 - Start handling fourth action, category: " + taskCategory);
        // M3U8 deletes the source, while VIDEO, AUDIO and IMAGE export and then share; the same
        // category decided button 4's label.
        switch (taskCategory) {
            case M3U8:
                // M3U8模式：删除源文件
                Logger.debug("ConvertCompleteFragment", "handleAction4 - Delete source file");
                deleteSourceFile();
                break;

            case VIDEO:
            case AUDIO:
            case IMAGE:
                // 其他模式：分享文件
                handleShareWithExport(taskCategory);
                break;

            default:
                // 未识别的任务类型，不执行任何操作
                Logger.debug("ConvertCompleteFragment", "handleAction4 - Unknown category, no operation");
                break;
        }
    }

    /**
     * 删除源文件
     */
    private void deleteSourceFile() {
        Logger.debug("ConvertCompleteFragment", "deleteSourceFile - Start deleting source file");
        // Under scoped storage only the current video is deleted: directly through
        // VideoHelper.deleteVideo when toSelectUri is empty, or through DeleteMediaTask by URI
        // otherwise. Without scoped storage the whole videos list is passed, not just the last
        // entry. The scoped branch reads video.toSelectUri directly, so it relies on a non-null
        // current video.
        if (CommonUtils.isScopedStorage()) {
            if (TextUtils.isEmpty(video.toSelectUri)) {
                VideoHelper.deleteVideo(activity, video);
            } else {
                // 通过删除任务按URI删除文件
                new DeleteMediaTask(activity, video, new DeleteMediaTask.Callback() {
                    @Override
                    public void onFailure(Uri uri, String error) {
                        // 删除失败
                        Logger.debug("ConvertCompleteFragment", "deleteSourceFile - Delete failed callback, URI: " + uri + ", error: " + error);
                    }

                    @Override
                    public void onSuccess(Uri uri) {
                        // 删除成功
                        Logger.debug("ConvertCompleteFragment", "deleteSourceFile - Delete success callback, URI: " + uri);
                        // On a successful URI delete a user action is reported to AdHelper with
                        // false, as after an export.
                        AdHelper.onUserAction(activity, false);
                    }
                }).execute();
            }
        } else {
            VideoHelper.deleteVideos(videos);
        }
    }

    /**
     * 处理导出并分享
     * 导出到系统媒体库后直接调用系统分享功能
     *
     * @param taskCategory 任务类型分类
     */
    private void handleShareWithExport(TaskCategory taskCategory) {
        Logger.debug("ConvertCompleteFragment", "handleShareWithExport - Start handling export and share, category: " + taskCategory);
        // Sharing first exports the file to the media library and shares the Uri returned by that
        // export, not the local file path.
        String mimeType = getMimeType(taskCategory);
        Logger.debug("ConvertCompleteFragment", "handleShareWithExport - MIME type: " + mimeType);
        String filePath = getOutputPath();
        if (TextUtils.isEmpty(filePath)) {
            Logger.debug("ConvertCompleteFragment", "handleShareWithExport - File path is empty, cannot export and share");
            Toast.makeText(activity, getString(R.string.convert_complete_share_failed), Toast.LENGTH_SHORT).show();
            return;
        }
        // 先导出到系统媒体库
        new ExportMediaTask(activity, filePath, mimeType, new ExportMediaTask.Callback() {
            @Override
            public void onFailure(String error) {
                // 导出失败，不分享
                Logger.debug("ConvertCompleteFragment", "handleShareWithExport - Export failed, cannot share, error: " + error);
                // An export failure shows the share-failed toast, so the user sees one message
                // whether export or path lookup failed.
                Toast.makeText(activity, getString(R.string.convert_complete_share_failed), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Uri uri) {
                // 导出成功，执行分享
                Logger.debug("ConvertCompleteFragment", "handleShareWithExport - Export success, start sharing, URI: " + uri);
                // mimeType is captured by the anonymous callback, so the share intent uses the
                // same type the export used.
                share(uri, mimeType);
            }
        }).execute();
        Logger.debug("ConvertCompleteFragment", "handleShareWithExport - Export task started");
    }

    /**
     * 分享媒体文件
     * 通过系统分享功能分享
     *
     * @param uri 媒体文件URI
     * @param mimeType MIME类型
     */
    private void share(Uri uri, String mimeType) {
        Logger.debug("ConvertCompleteFragment", "share - Start sharing, MIME type: " + mimeType);
        // 检查URI是否存在
        if (uri == null) {
            Logger.debug("ConvertCompleteFragment", "share - URI is null, share failed");
            Toast.makeText(activity, getString(R.string.convert_complete_share_failed), Toast.LENGTH_SHORT).show();
            return;
        }
        Logger.debug("ConvertCompleteFragment", "share - URI: " + uri);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(mimeType);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the content Uri without
        // holding storage permission itself.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // 显示分享选择器
            startActivity(Intent.createChooser(shareIntent, getString(R.string.convert_complete_share_title)));
            Logger.debug("ConvertCompleteFragment", "share - Share chooser opened");
        } catch (Exception e) {
            // Failures to open the chooser are only logged; no toast is shown on this path.
            Logger.debug("ConvertCompleteFragment", "share error:" + e.getMessage());
        }
    }

    /**
     * 显示任务详情弹层
     * 展示详细的任务信息
     */
    private void showDetailDialog() {
        // Builds the text on the thread that handled the click and times each media probe for the
        // log. Rows are file name, abbreviated path, size, duration when it is above 0, and task
        // type. Resolution, frame rate, bitrate and both codecs are added only for VIDEO and M3U8.
        // An AUDIO task with a known duration gives five rows.
        long beginTime = System.currentTimeMillis();
        Logger.debug("ConvertCompleteFragment", "showDetailDialog - Start getting task details");
        StringBuilder detailBuilder = new StringBuilder();
        // 获取文件路径
        String filePath = getOutputPath();
        // With a null video the path is "", and File.length() returns 0 for a file that does not
        // exist, so size shows as zero rather than throwing.
        File videoSizeFile = new File(filePath);
        // 显示文件名
        detailBuilder.append(getString(R.string.convert_complete_detail_filename)).append(getVideoName()).append("\n");
        // 显示本地路径（路径缩写）
        String pathAbbr = PathUtils.abbreviatePath(filePath);
        detailBuilder.append(getString(R.string.convert_complete_detail_path)).append(pathAbbr).append("\n");
        // 显示文件大小
        String size = CommonUtils.formatFileSize(videoSizeFile.length());
        detailBuilder.append(getString(R.string.convert_complete_detail_size)).append(size).append("\n");
        // 显示时长（格式化时间戳）
        long beginGetDuration = System.currentTimeMillis();
        long duration = MediaInfoUtils.getDuration(videoSizeFile);
        Logger.debug("ConvertCompleteFragment", "showDetailDialog - Get duration cost: " + (System.currentTimeMillis() - beginGetDuration) + "ms");
        // A duration of 0 or less omits the duration row entirely instead of printing a zero time.
        if (duration > 0) {
            String durationStr = CommonUtils.formatDuration(activity, duration);
            detailBuilder.append(getString(R.string.convert_complete_detail_duration)).append(durationStr).append("\n");
        }
        // 显示任务类型
        String taskTypeStr = getTaskTypeMapping();
        detailBuilder.append(getString(R.string.convert_complete_detail_task_type)).append(taskTypeStr).append("\n");
        // 显示视频详细参数（仅视频和M3U8显示）
        TaskCategory taskCategory = getTaskCategory();
        if (taskCategory == TaskCategory.VIDEO || taskCategory == TaskCategory.M3U8) {
            long beginGetResolution = System.currentTimeMillis();
            // 分辨率
            String resolution = MediaInfoUtils.getResolution(videoSizeFile);
            Logger.debug("ConvertCompleteFragment", "showDetailDialog - Get resolution cost: " + (System.currentTimeMillis() - beginGetResolution) + "ms");
            detailBuilder.append(getString(R.string.convert_complete_detail_resolution)).append(resolution).append("\n");
            // 帧率
            long beginGetFramerate = System.currentTimeMillis();
            String framerate = MediaInfoUtils.getFrameRate(videoSizeFile);
            Logger.debug("ConvertCompleteFragment", "showDetailDialog - Get framerate cost: " + (System.currentTimeMillis() - beginGetFramerate) + "ms");
            detailBuilder.append(getString(R.string.convert_complete_detail_framerate)).append(framerate).append("\n");
            // 码率
            long beginGetBitrate = System.currentTimeMillis();
            String bitrate = MediaInfoUtils.getBitrate(videoSizeFile);
            Logger.debug("ConvertCompleteFragment", "showDetailDialog - Get bitrate cost: " + (System.currentTimeMillis() - beginGetBitrate) + "ms");
            detailBuilder.append(getString(R.string.convert_complete_detail_bitrate)).append(bitrate).append("\n");
            // 视频编码格式
            long beginGetVideoCodec = System.currentTimeMillis();
            String videoCodec = MediaInfoUtils.getVideoCodec(videoSizeFile);
            Logger.debug("ConvertCompleteFragment", "showDetailDialog - Get video codec cost: " + (System.currentTimeMillis() - beginGetVideoCodec) + "ms");
            // 音频编码格式
            long beginGetAudioCodec = System.currentTimeMillis();
            String audioCodec = MediaInfoUtils.getAudioCodec(videoSizeFile);
            Logger.debug("ConvertCompleteFragment", "showDetailDialog - Get audio codec cost: " + (System.currentTimeMillis() - beginGetAudioCodec) + "ms");
            // Both codecs are fetched first and then appended together, so the video codec row
            // always comes before the audio codec row.
            detailBuilder.append(getString(R.string.convert_complete_detail_video_codec)).append(videoCodec).append("\n");
            detailBuilder.append(getString(R.string.convert_complete_detail_audio_codec)).append(audioCodec).append("\n");
        }
        Logger.debug("ConvertCompleteFragment", "showDetailDialog - Total cost: " + (System.currentTimeMillis() - beginTime) + "ms");
        // 显示AlertDialog
        new AlertDialog.Builder(activity)
                .setTitle(getString(R.string.convert_complete_detail_title))
                .setMessage(detailBuilder.toString())
                .setPositiveButton(getString(R.string.dialog_known), null)
                .show();
    }

    /**
     * 判断是否需要显示评分弹层
     * 至少完成3次转换且最后提示后新增10次
     */
    private void showRateIfNeeded() {
        // The prompt needs at least 3 conversions and at least 10 more since the stored prompt
        // count. With a stored count of 0, a count of 9 is skipped and 10 shows the dialog and
        // stores 10, so the next prompt comes at 20. The count is stored before the dialog
        // appears, so declining still resets the interval.
        Logger.debug("ConvertCompleteFragment", "showRateIfNeeded - Start checking if rate dialog should be shown");
        // 获取转换完成次数和上次提示时的转换次数
        int convertCount = AppPreferences.getConvertCount(activity);
        int lastPromptTimes = AppPreferences.getLastRatePromptCount(activity);
        Logger.debug("ConvertCompleteFragment", "showRateIfNeeded - Convert times: " + convertCount + ", Last prompt times: " + lastPromptTimes);
        // 判断是否满足评分条件
        if (convertCount >= 3 && (convertCount - lastPromptTimes) >= 10) {
            // 满足条件，显示评分弹层
            Logger.debug("ConvertCompleteFragment", "showRateIfNeeded - Conditions met, show rate dialog");
            // 更新上次提示时的转换次数
            AppPreferences.setLastRatePromptCount(activity, convertCount);
            // The positive button opens the store page and the negative button only dismisses;
            // neither changes the stored counts again.
            new AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.rate_dialog_title))
                    .setMessage(getString(R.string.rate_dialog_message))
                    .setPositiveButton(getString(R.string.rate_dialog_positive), (dialog, which) -> {
                        openMarket();
                    })
                    .setNegativeButton(getString(R.string.rate_dialog_negative), null)
                    .show();
        } else {
            Logger.debug("ConvertCompleteFragment", "showRateIfNeeded - Conditions not met, skip");
        }
    }

    /**
     * 打开应用市场评分页面
     * 获取当前包名，尝试打开应用市场详情页
     */
    private void openMarket() {
        Logger.debug("ConvertCompleteFragment", "openMarket - Start opening app market");
        try {
            String packageName = activity.getPackageName();
            Logger.debug("ConvertCompleteFragment", "openMarket - Package name: " + packageName);
            // 构建市场URI
            Uri marketUri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
            // FLAG_ACTIVITY_NEW_TASK opens the store in its own task rather than on top of this
            // activity's back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            Logger.debug("ConvertCompleteFragment", "openMarket - App market opened");
        } catch (Exception e) {
            // Catches the case where no installed app handles the market scheme; it is only
            // logged, so the dialog closes with no visible result.
            Logger.debug("ConvertCompleteFragment", "openMarket error:" + e.getMessage());
        }
    }
}
