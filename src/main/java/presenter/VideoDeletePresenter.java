/*
 * Runs a video list with a delete mode, reading its rows from the static PendingVideos list.
 * Check-box events set each Video's isUnderDelete flag, recompute check-all and relabel the delete
 * button. VideoDeleteTask deletes the files through VideoManager, then removes the videos from
 * PendingVideos, the m3u8 list, the cache and the database, and finally calls refresh, which
 * leaves delete mode. A click outside selection plays the video, clears its new flag both on the
 * clicked object and on the matching cache entry, and writes the row in the background.
 */
package presenter;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CompoundButton;

import com.selnonia.schedule.WorkManagerAgent;
import com.torveren.videoconvert.R;
import com.torveren.videoconvert.bean.Video;
import com.torveren.videoconvert.model.local.BaseAppDatabase;

import app.util.VideoUtils;
import app.video.VideoManager;
import app.video2.PendingVideos;
import app.video2.VideoCache;
import app.view.AlbumView2;
import toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 影集或所有视频的Presenter
 */
public class VideoDeletePresenter {
    /**
     * Supplied by the constructor, so no attach step is needed before resources or toasts are
     * used.
     */
    private Activity activity;
    private AlbumView2 view;
    private VideoManager model;
    private boolean checkAll;


    public VideoDeletePresenter(Activity activity, AlbumView2 view) {
        this.activity = activity;
        this.view = view;
        model = new VideoManager();
    }

    public void release() {
    }

    /**
     * The updated video row is written via videoDao().update, inside a runnable passed to
     * WorkManagerAgent.execute.
     */
    private void updateVideoIcon(final Video v) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                BaseAppDatabase.getInstance(activity).videoDao().update(v);
            }
        };
        WorkManagerAgent.execute(runnable, "updateNewIcon");
    }


    /**
     * 切换删除模式
     */
    public void setDeleteMode(boolean isShow) {
        onInDeleteModeChanged(isShow);
        int visible = isShow ? View.VISIBLE : View.GONE;
        if (isShow) {
            view.setDeleteVideoTextColor(Color.LTGRAY);
            view.setDeleteVideoText(activity.getResources().getString(R.string.delete));
        }
        view.setDeleteMenuVisibility(visible);
        view.setWhiteLineVisibility(visible);
        // This screen toggles a footer, where the album screen toggles cancel and scan controls.
        view.setFooterVisibility(visible);
        view.setDeleteButtonVisibility(isShow ? View.GONE : View.VISIBLE);
    }



    public void deleteVideos(final List<Video> videos) {
        // The gate uses the view's checked count, not the size of the list passed in. If the view
        // reports 0 checked, nothing is deleted even when the list is non-empty.
        final int deleteCount = view.getCheckedCount();
        if (deleteCount > 0) {
            new VideoDeleteTask(videos).execute();
        }
    }

    public boolean isCheckAll() {
        return checkAll;
    }

    public void onInDeleteModeChanged(boolean isShow) {

    }

    // 复选框状态改变
    public void onItemCheckChanged(CompoundButton buttonView, boolean isChecked) {

        // The tag must be a Video, otherwise the cast throws.
        Video curVideo = (Video) buttonView.getTag();

        if (curVideo.isUnderDelete != isChecked) {
            curVideo.isUnderDelete = isChecked;
            view.setAdapterChecked(isChecked);
            updateDeleteButton();
        }

        // Compares against getVideoCount. For example, 4 videos with 4 checked sets check-all, and
        // anything less clears it.
        if (view.getVideoCount() == view.getCheckedCount())
            setCheckAll(true);
        else
            setCheckAll(false);
        updateSelectAllText(isCheckAll());
    }

    class VideoDeleteTask extends AsyncTask<Integer, Integer, List<Video>> {
        //删除视频

        List<Video> videos = new ArrayList<>();

        public VideoDeleteTask(List<Video> videos) {
            this.videos = videos;
        }

        @Override
        protected List<Video> doInBackground(Integer... params) {

            model.deleteVideos(videos);

            // Each video is removed from the two static lists one by one before the cache's bulk
            // removeAll, so the lists this screen shows drop them too.
            for (Video v : videos) {
                PendingVideos.videos.remove(v);
                VideoCache.m3u8Videos.remove(v);
            }
            VideoCache.getInstance().removeAll(videos);
            VideoCache.getInstance().deleteVideos(activity, videos);
            return videos;
        }

        @Override
        protected void onPostExecute(List<Video> videos) {
            refresh();
        }

        @Override
        protected void onPreExecute() {
        }
    }

    // 更新删除按钮
    public void updateDeleteButton() {
        // Same rule as the album screen: no checked rows means a gray, disabled button, and
        // otherwise the label gets the count in parentheses.
        if (view.getCheckedCount() == 0) {

            view.setDeleteVideoTextColor(Color.LTGRAY);
            view.setDeleteVideoText(activity.getResources().getString(R.string.delete));
            view.setDeleteVideoEnabled(false);
        } else {
            view.setDeleteVideoTextColor(0xFFFF3B30);
            view.setDeleteVideoEnabled(true);
            view.setDeleteVideoText
                    (activity.getResources().getString(R.string.delete) +
                            "(" + view.getCheckedCount() + ")");
            view.setDeleteVideoEnabled(true);
        }
    }

    /**
     * 是否全选
     */
    public void updateSelectAllText(boolean isCheckAll) {
        if (isCheckAll) {
            view.setSelectAllText(activity.getResources().getString(R.string.deselect_all));
        } else {
            view.setSelectAllText(activity.getResources().getString(R.string.select_all));
        }

    }

    /**
     * ITEM被点击后， 判断是否在删除模式， 如果在就表示选中， 否则就执行播放操作
     */
    public void onItemClick(View v) {
        // A true result means the view took the click as a selection, so only a false result plays
        // the video.
        boolean selectable = view.onItemLongClick(v);

        if (!selectable) {
            Video video = (Video) v.getTag();
            video.isNew = false;
            // Matching is by absolute path rather than by identity, and only the first matching
            // cache entry is changed.
            for (int i = 0; i < VideoCache.allVideos.size(); i++) {
                if (VideoCache.allVideos.get(i).getAbsPath().equals(video.getAbsPath())) {
                    VideoCache.allVideos.get(i).isNew = false;
                    break;
                }

            }
            VideoUtils.playVideo(activity, video);
            // The list is redrawn so that the cleared new flag shows.
            view.setVideos(PendingVideos.videos);
            updateVideoIcon(video);
        }

    }

    public void refresh() {
        // Visibility of the delete button follows PendingVideos, not the VideoCache lists.
        boolean hasVideos = PendingVideos.hasVideos();
        view.setVideos(PendingVideos.videos);

        view.setDeleteButtonVisibility(hasVideos ? View.VISIBLE : View.GONE);

        setEditMode(false, true);
    }

    /**
     * 切换全选
     */
    public void toggleCheckAll() {
        setCheckAll(!isCheckAll());
        view.setAllChecked(isCheckAll());
        updateDeleteButton();
        updateSelectAllText(isCheckAll());
    }

    public void setCheckAll(boolean isCheckAll) {
        this.checkAll = isCheckAll;
    }


    /**
     * true 删除模式，false 普通模式
     */
    public void setEditMode(boolean isEdit, boolean notifyData) {
        // Entering edit mode with no videos only shows a toast and changes nothing, while leaving
        // edit mode always proceeds.
        if (isEdit && view.getVideoCount() == 0) {
            ToastUtils.show(activity, activity.getResources().getString(R.string.no_delete_videos));
            return; // 没有需要删除的视频
        }

        view.setEditMode(isEdit, notifyData);
        setDeleteMode(isEdit);
    }


}
