package player;

import playback.TrackedItem;
import render.Renderer;

import java.util.Map;

/**
 * 媒体播放器控制器接口，定义播放器的基本控制功能和状态管理
 */
public interface PlayerController {

    /**
     * 获取当前播放位置
     *
     * @return 当前播放进度（毫秒）
     */
    long getPosition();

    /**
     * 跳转到指定播放位置
     *
     * @param position 目标播放位置（毫秒）
     */
    void seekTo(long position);

    /**
     * 设置播放监听器
     *
     * @param listener 播放进度监听器
     */
    void setPlayerListener(ProgressListener listener);

    /**
     * 设置静音监听器
     *
     * @param listener 静音状态变化监听器
     */
    void setMuteListener(MuteListener listener);

    /**
     * 设置视图尺寸监听器
     *
     * @param listener 视图尺寸变化监听器
     */
    void setViewSizeListener(ViewSizeListener listener);

    /**
     * 设置播放参数
     *
     * @param params 参数映射表
     */
    void setParams(Map<String, Object> params);

    /**
     * 设置静音状态
     *
     * @param muted 是否静音
     */
    void setMuted(boolean muted);

    /**
     * 准备播放器
     *
     * @param autoPlay 是否自动播放
     * @param volume   音量大小
     */
    void prepare(boolean autoPlay, int volume);

    /**
     * 添加媒体源
     *
     * @param source 媒体跟踪项
     * @return 是否添加成功
     */
    boolean addSource(TrackedItem source);

    /**
     * 获取缓冲位置
     *
     * @return 已缓冲的进度（毫秒）
     */
    long getBufferedPosition();

    /**
     * 移除媒体源
     *
     * @param source 媒体跟踪项
     */
    void removeSource(TrackedItem source);

    /**
     * 设置循环播放
     *
     * @param loop 是否循环播放
     */
    void setLooping(boolean loop);

    /**
     * 是否正在播放
     *
     * @return 播放状态
     */
    boolean isPlaying();

    /**
     * 暂停播放
     */
    void pause();

    /**
     * 设置开始播放位置
     *
     * @param position 起始位置（毫秒）
     */
    void setStartPosition(long position);

    /**
     * 设置屏幕常亮
     *
     * @param screenOn 是否保持屏幕常亮
     */
    void setScreenOn(boolean screenOn);

    /**
     * 设置当前播放位置
     *
     * @param position 播放位置（毫秒）
     */
    void setCurrentPosition(long position);

    /**
     * 设置全屏模式
     *
     * @param fullScreen 是否全屏
     */
    void setFullScreen(boolean fullScreen);

    /**
     * 停止播放
     */
    void stop();

    /**
     * 设置音频播放状态
     *
     * @param enabled 是否启用音频
     */
    void setAudioEnabled(boolean enabled);

    /**
     * 释放播放器资源
     */
    void release();

    /**
     * 重置播放器状态
     */
    void reset();

    /**
     * 获取媒体主机
     *
     * @return 媒体宿主对象
     */
    MediaViewHost getMediaHost(); // 视图持有者

    /**
     * 获取当前渲染器
     *
     * @return 渲染器对象
     */
    Renderer getRenderer();

    /**
     * 是否正在缓冲
     *
     * @return 是否处于缓冲状态
     */
    boolean isBuffering();

    /**
     * 获取视频高度
     *
     * @return 视频高度（像素）
     */
    int getVideoHeight();

    /**
     * 获取缓冲时长
     *
     * @return 当前缓冲时长（毫秒）
     */
    long getBufferDuration(); // 缓冲时长

    /**
     * 是否播放完成
     *
     * @return 是否播放结束
     */
    boolean isCompleted();

    /**
     * 是否使用TextureView
     *
     * @return 使用TextureView返回true，否则返回false
     */
    boolean isUseTextureView();

    /**
     * 是否准备就绪
     *
     * @return 是否准备就绪
     */
    boolean isPrepared();

    /**
     * 获取播放状态
     *
     * @return 播放状态
     */
    int getPlaybackState();

    /**
     * 获取视频总时长
     *
     * @return 视频总时长（毫秒)
     */
    long getDuration();

    /**
     * 静音状态变化监听器
     */
    interface MuteListener {
        /**
         * 静音状态发生变化时回调
         *
         * @param muted 是否静音
         */
        void onMuteChanged(boolean muted);
    }

    /**
     * 视图尺寸变化监听器
     */
    interface ViewSizeListener {
        /**
         * 视图尺寸发生变化时回调
         *
         * @param width  新的宽度
         * @param height 新的高度
         */
        void onSizeChanged(int width, int height);

        /**
         * 播放器视图准备就绪时回调
         */
        void onPlayerReady();
    }

    /**
     * 广告播放监听器
     */
    interface AdListener {
        /**
         * 广告播放进度更新
         *
         * @param position 当前播放位置（毫秒）
         * @param duration 广告总时长（毫秒）
         */
        void onProgress(long position, long duration);

        /**
         * 广告加载完成
         */
        void onAdLoaded();

        /**
         * 广告加载失败
         */
        void onAdFailed();

        /**
         * 广告播放完成
         */
        void onAdCompleted();

        /**
         * 视频广告暂停
         */
        void onVideoAdPaused();
    }

    /**
     * 播放进度监听器
     */
    interface ProgressListener {
        /**
         * 缓冲进度更新
         *
         * @param position 当前缓冲位置（毫秒）
         * @param percent  缓冲百分比
         */
        void onBufferUpdate(long position, int percent);

        /**
         * 播放位置更新
         *
         * @param position  当前播放位置（毫秒）
         * @param videoTime 视频总时长（毫秒）
         */
        void onPositionUpdate(long position, long videoTime);

        /**
         * 播放位置跳转完成
         *
         * @param position 跳转到的位置（毫秒）
         * @param code     跳转结果码
         */
        void onSeekComplete(long position, int code);

        /**
         * 播放结束
         */
        void onPlayEnd();
    }
}
