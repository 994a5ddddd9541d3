package contract;

import android.app.Activity;

import com.torveren.videoconvert.bean.Video;

import java.util.List;

/**
 * The album list screen as AlbumPresenter drives it. album.AlbumFragment implements it;
 * getActivity is the fragment's own.
 */
public interface AlbumView {

    Activity getActivity();

    int getItemCount();

    void clearSelection();

    void setCancelButtonVisibility(int visibility);

    void setAllChecked(boolean isChecked);

    int getDeleteMenuVisibility();

    void showLoading(String msg);

    void setSelectAllText(String text);

    int getCheckedCount();

    void setEditMode(boolean show, boolean listUpdate);

    void setDeleteButtonVisibility(int visibility);

    void setDeleteMenuVisibility(int visibility);

    void setDeleteVideoTextColor(int color);

    void setItemsChecked(boolean isChecked);

    void setDeleteVideoEnabled(boolean enabled);

    void showVideos(List<Video> videos);

    void setHeaderVisibility(int visibility);

    void setScanVisibility(int visibility);

    void setListVisibility(int visibility);

    void setWhiteLineVisibility(int visibility);

    void setDeleteVideoText(String text);

    void hideLoading();

    void setEmptyViewVisibility(int visibility);
}
