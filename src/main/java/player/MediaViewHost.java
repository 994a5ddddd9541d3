package player;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * 媒体视图主机接口，用于管理媒体播放View
 *
 * @param <T> 泛型参数，表示与View绑定的数据类型
 */
public interface MediaViewHost<T> extends media.MediaComponent {

    /**
     * 设置图标
     *
     * @param icon 图标Drawable对象
     */
    void setAdIcon(Drawable icon);

    /**
     * 绑定数据到View
     *
     * @param data      要绑定的数据
     * @param context  上下文的弱引用
     * @param shouldFlush 是否强制刷新View
     */
    void bindData(T data, WeakReference<Context> context, boolean shouldFlush);

    /**
     * 设置主机View的可见性
     *
     * @param visible true表示可见，false表示不可见
     */
    void setHostVisible(boolean visible);

    /**
     * 显示View
     */
    void show();

    /**
     * 隐藏View
     */
    void hide();

    /**
     * 获取媒体View对象
     *
     * @return 媒体View对象
     */
    View getMediaView();
}
