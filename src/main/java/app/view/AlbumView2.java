package app.view;

import android.view.View;

import com.torveren.videoconvert.bean.Video;

import java.util.List;

/**
 * The video list of one album as VideoDeletePresenter drives it. album.AlbumVideoFragment
 * implements it.
 */
public interface AlbumView2 {

    int getVideoCount();

    void setFooterVisibility(int visibility);

    void setAllChecked(boolean isChecked);

    void showLoading(String info);

    void setSelectAllText(String text);

    void hideLoading();

    void setDeleteButtonVisibility(int visibility);

    void setDeleteVideoTextColor(int color);

    void setAdapterChecked(boolean isCheckAll);

    void setDeleteMenuVisibility(int visibility);

    void setWhiteLineVisibility(int visibility);

    void setDeleteVideoText(String text);

    int getCheckedCount();

    void setEditMode(boolean isEdit, boolean notifyData);

    void setDeleteVideoEnabled(boolean enabled);

    void setVideos(List<Video> list);

    boolean onItemLongClick(View v);
}
