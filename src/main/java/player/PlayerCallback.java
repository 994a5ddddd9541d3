package player;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;
import android.view.View;

/**
 * 媒体播放器回调接口，用于接收播放器各种事件通知
 */
public interface PlayerCallback {
    /**
     * 播放器状态发生变化时回调
     *
     * @param view 媒体视图主机
     * @param state 播放器当前状态
     */
    void onStateChanged(MediaViewHost view, int state);

    /**
     * 播放器状态发生变化时回调（带额外标志）
     *
     * @param view 媒体视图主机
     * @param state 播放器当前状态
     * @param hasExtra 额外标志
     */
    void onStateChangedWithFlag(MediaViewHost view, int state, boolean hasExtra);

    /**
     * TextureView的SurfaceTexture可用时回调
     *
     * @param view 媒体视图主机
     * @param texture 可用的SurfaceTexture
     */
    void onSurfaceTextureAvailable(MediaViewHost view, SurfaceTexture texture);

    /**
     * SurfaceView的Surface已创建时回调
     *
     * @param view 媒体视图主机
     * @param holder SurfaceHolder对象
     */
    void onSurfaceCreated(MediaViewHost view, SurfaceHolder holder);

    /**
     * SurfaceView的Surface发生变化时回调
     *
     * @param view 媒体视图主机
     * @param holder SurfaceHolder对象
     * @param width 新宽度
     * @param height 新高度
     * @param format 像素格式
     */
    void onSurfaceChanged(MediaViewHost view, SurfaceHolder holder, int width, int height, int format);

    /**
     * 视图被附加时回调
     *
     * @param view 媒体视图主机
     * @param parent 父视图
     */
    void onViewAttached(MediaViewHost view, View parent);

    /**
     * 视图可见性发生变化时回调
     *
     * @param view 媒体视图主机
     * @param parent 父视图
     * @param visible 是否可见
     * @param hasExtra 额外标志
     */
    void onViewVisibilityChanged(MediaViewHost view, View parent, boolean visible, boolean hasExtra);

    /**
     * 缓冲进度发生变化时回调
     *
     * @param view 媒体视图主机
     * @param percent 缓冲百分比
     */
    void onBufferChanged(MediaViewHost view, int percent);

    /**
     * TextureView的SurfaceTexture被销毁时回调
     *
     * @param view 媒体视图主机
     * @param texture 被销毁的SurfaceTexture
     */
    void onSurfaceTextureDestroyed(MediaViewHost view, SurfaceTexture texture);

    /**
     * SurfaceView的Surface被销毁时回调
     *
     * @param view 媒体视图主机
     * @param holder SurfaceHolder对象
     */
    void onSurfaceDestroyed(MediaViewHost view, SurfaceHolder holder);

    /**
     * 视图分离时回调
     *
     * @param view 媒体视图主机
     * @param child 分离的子视图
     */
    void onViewDetached(MediaViewHost view, View child);

    /**
     * 视图被添加时回调
     *
     * @param view 媒体视图主机
     * @param parent 父视图容器
     */
    void onViewAdded(MediaViewHost view, View parent);

    /**
     * 视图被移除时回调
     *
     * @param view 媒体视图主机
     * @param parent 父视图容器
     */
    void onViewRemoved(MediaViewHost view, View parent);

    /**
     * 视图被隐藏时回调
     *
     * @param view 媒体视图主机
     * @param child 被隐藏的子视图
     */
    void onViewHidden(MediaViewHost view, View child);

    /**
     * 视图资源被释放时回调
     *
     * @param view 媒体视图主机
     * @param child 被释放的子视图
     */
    void onViewReleased(MediaViewHost view, View child);
}
