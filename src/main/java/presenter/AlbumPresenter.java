/*
 * Drives the album screen: it fills the shared VideoCache singleton from the database or from a
 * fresh scan, pushes the result to the AlbumView, and runs delete mode with its check-all and
 * delete-button state. attach must run first, because it sets the activity that nearly every other
 * method uses and registers the ScanHandler with VideoManager. It then starts LoadVideosTask,
 * which either shows the cached videos or starts a scan. Scan events arrive as handler messages:
 * start clears the cache and adds converted files, progress adds one video at a time, and a
 * completed finish classifies the cache and updates the controls.
 */
package presenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;

import com.selnonia.schedule.WorkManagerAgent;
import com.torveren.videoconvert.R;
import com.torveren.videoconvert.bean.Album;
import com.torveren.videoconvert.bean.Video;

import app.stat.StatClient;
import app.util.VideoUtils;
import app.video.VideoManager;
import app.video2.VideoCache;
import filescan.FileScanner;
import contract.AlbumView;
import toast.ToastUtils;
import logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumPresenter {

    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs the presenter. Scan messages reach it only after attach registers it with
     * the model.
     */
    private final Handler handler = new ScanHandler();
    private AlbumView view;
    private VideoManager model;
    /**
     * Stays null until attach runs, so methods that read resources or show toasts fail if they are
     * called before attach.
     */
    private Activity activity;
    // 是否全选
    private boolean checkAll;
    /**
     * Written only through setInDeleteMode, which setDeleteMode calls on every mode switch.
     */
    private boolean inDeleteMode;


    public AlbumPresenter(AlbumView albumView) {
        view = albumView;
        model = new VideoManager();
    }

    private void loadVideos() {
        new LoadVideosTask().execute();
    }

    /**
     * Dispatches scan messages by their what code and works directly on the outer presenter's
     * view, activity and the VideoCache singleton.
     */
    private class ScanHandler extends Handler {

        /**
         * 加载格式转换产生的视频
         */
        private void loadConvertedVideos() {
            // getExternalFilesDir returns null when external storage is unavailable. Each early
            // return below then leaves the freshly cleared cache without converted videos.
            File baseDir = activity.getExternalFilesDir(null);
            if (baseDir == null) {
                return;
            }
            File convertDir = new File(baseDir, "convert");
            if (!convertDir.exists()) {
                return;
            }
            File[] files = convertDir.listFiles();
            if (files == null || files.length <= 0) {
                return;
            }
            // Every entry in the convert folder is added, with no filtering by extension or file
            // type.
            for (File file : files) {

                Video convertVideo = VideoUtils.createFlaggedVideo(file);
                VideoCache.getInstance().addVideo(convertVideo);
            }
        }

        /**
         * Only the finished step is wrapped. An exception there is printed and swallowed, so the
         * remaining view updates and the toast are skipped for that scan, while start and progress
         * errors still propagate.
         */
        private void handleSafely(Message msg) {
            try {
                onScanFinished(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void onScanStart() {
            // The cache is emptied first so a rescan keeps nothing from the previous run, and
            // converted files go in before any progress message arrives.
            VideoCache.getInstance().clearAll();
            // The scan control stays hidden until a completed finish shows it again.
            view.setScanVisibility(View.INVISIBLE);
            loadConvertedVideos();
        }


        private void onScanProgress(Message msg) {
            Object obj = msg.obj;
            if (obj instanceof Video) {
                Video v = (Video) obj;
                VideoCache.getInstance().addVideo(v);
                // The whole list is redrawn for each single video found.
                view.showVideos(VideoCache.getInstance().getAllVideos());
                Logger.d("AlbumPresenter", "video:" + v.toString());
            }
        }

        private void onScanFinished(Message msg) {
            int type = msg.arg1;
            // The finished step only runs when the scan completed. A cancelled scan leaves the list and
            // toast untouched.
            if (type != FileScanner.ScanState_Complete) {
                return;
            }
            // Classification runs before the background reload and save, and before the
            // hasAllVideos and hasM3u8 queries below read the cache.
            VideoCache.getInstance().classify();
            refreshAlbums();
            boolean hasVideos = VideoCache.getInstance().hasAllVideos();
            view.showVideos(VideoCache.getInstance().getAllVideos());
            view.setScanVisibility(View.VISIBLE);
            // The empty view and the delete button are exclusive: with any video the empty view is
            // GONE and the button VISIBLE, and with none it is the reverse.
            view.setEmptyViewVisibility(hasVideos ? View.GONE : View.VISIBLE);
            view.setDeleteButtonVisibility(hasVideos ? View.VISIBLE : View.GONE);
            view.hideLoading();
            ToastUtils.show(activity, activity.getResources().getString(R.string.scan_complete));
            boolean hasM3U8 = VideoCache.getInstance().hasM3u8();
            StatClient.sendScanResult(activity, "album", hasVideos, hasM3U8);
        }

        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            // 0: 扫描开始, 1: 扫描进度, 2: 扫描结束
            switch (msg.what) {
                case 0:
                    Logger.d("AlbumPresenter", "handleMessage>>MSG_SCAN_START");
                    onScanStart();
                    break;
                case 1:
                    Logger.d("AlbumPresenter", "handleMessage>>MSG_SCAN_ON_PROGRESS");
                    onScanProgress(msg);
                    break;
                case 2:
                    Logger.d("AlbumPresenter", "handleMessage>>MSG_SCAN_ON_FINISHED");
                    handleSafely(msg);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }


    /**
     * Used by playAlbumVideo to persist the cleared isNew flag without blocking the caller.
     */
    private void refreshVideo(final Video video) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                VideoCache.getInstance().persistUpdate(activity, video);
            }
        };
        // The cache update for this video is handed to WorkManagerAgent.execute as a runnable.
        WorkManagerAgent.execute(run);
    }


    private void refreshAlbums() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                VideoCache.getInstance().loadFromDatabase(activity);
                VideoCache.getInstance().saveAll(activity);
            }
        };
        WorkManagerAgent.execute(runnable);
    }


    // 切换删除模式
    public void setDeleteMode(boolean isShow) {
        setInDeleteMode(isShow);

        int visible = isShow ? View.VISIBLE : View.GONE;
        if (isShow) {
            // Entering delete mode resets the button to the gray plain label with no count.
            // updateDeleteButton changes it later as items are checked.
            view.setDeleteVideoTextColor(Color.LTGRAY);
            view.setDeleteVideoText(activity.getResources().getString(R.string.delete));
        }
        view.setDeleteMenuVisibility(visible);
        view.setWhiteLineVisibility(visible);
        view.setCancelButtonVisibility(visible);
        view.setDeleteButtonVisibility(isShow ? View.GONE : View.VISIBLE);
        // INVISIBLE keeps the scan control's layout space while it is hidden, whereas GONE removes
        // it from the layout.
        view.setScanVisibility(isShow ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * 删除影集
     */
    public void deleteAlbums(List<Album> albums) {
        // An empty selection does nothing, and the list is not refreshed.
        if (albums.size() > 0) {
            List<Video> videoList = new ArrayList<>();
            for (Album album : albums) {
                videoList.addAll(album.videos);
            }
            new AlbumDeleteTask(videoList).execute();
        }
    }

    public boolean isCheckAll() {
        return checkAll;
    }

    public boolean isInDeleteMode() {
        return inDeleteMode;
    }

    //复选框状态改变
    public void onItemCheckChanged(CompoundButton buttonView, boolean isChecked) {

        // The button's tag must be an Album, otherwise the cast throws.
        Album album = (Album) buttonView.getTag();

        // The view and the delete button are touched only when the flag really changes.
        if (album.selected != isChecked) {
            album.selected = isChecked;
            view.setItemsChecked(isChecked);
            updateDeleteButton();
        }

        // Check-all is recomputed on every event. For example, with 3 items and 3 checked it
        // becomes true, and after one is unchecked 2 != 3 makes it false.
        if (view.getItemCount() == view.getCheckedCount())
            setCheckAll(true);
        else
            setCheckAll(false);
        updateSelectAllText(isCheckAll());
    }

    public void release() {
        model.release();
        // With an empty list, the presenter leaves edit mode without asking the view to notify its
        // data.
        if (view.getItemCount() == 0) {
            setEditMode(false, false);
        }
    }

    public void attach() {
        activity = this.view.getActivity();

        // Registering before loadVideos ensures that a scan started by LoadVideosTask reports to
        // this handler.
        model.register(handler);
        loadVideos();
    }

    /**
     * 更新删除按钮
     */
    public void updateDeleteButton() {
        // With zero checked the button is gray and disabled. With 2 checked it is enabled and
        // labelled as the delete string followed by "(2)".
        if (view.getCheckedCount() == 0) {
            view.setDeleteVideoTextColor(Color.LTGRAY);
            view.setDeleteVideoText(activity.getResources().getString(R.string.delete));
            view.setDeleteVideoEnabled(false);
        } else {
            view.setDeleteVideoTextColor(0xFFFF3B30);
            view.setDeleteVideoText(activity.getResources().getString(R.string.delete) +
                    "(" + String.valueOf(view.getCheckedCount()) + ")");
            view.setDeleteVideoEnabled(true);
        }
    }

    public void updateSelectAllText(boolean isCheckAll) {
        if (isCheckAll) {
            view.setSelectAllText(activity.getResources().getString(R.string.deselect_all));
        } else {
            view.setSelectAllText(activity.getResources().getString(R.string.select_all));
        }
    }

    public void playAlbumVideo(Album albumVideo) {
        VideoUtils.playVideo(activity, albumVideo.getVideo());
        // The new flag is cleared only after playback is requested, and refreshVideo then persists
        // the change.
        albumVideo.getVideo().isNew = false;
        refreshVideo(albumVideo.getVideo());
    }

    public void refreshList() {
        boolean hasVideos = VideoCache.getInstance().hasAllVideos();
        view.showVideos(VideoCache.getInstance().getAllVideos());
        view.setEmptyViewVisibility(hasVideos ? View.GONE : View.VISIBLE);

        view.setDeleteButtonVisibility(hasVideos ? View.VISIBLE : View.GONE);

        // Leaves delete mode and asks the view to notify its data, so the list redraws after a
        // deletion.
        setEditMode(false, true);
    }

    /**
     * 切换全选
     */
    public void toggleCheckAll() {
        setCheckAll(!isCheckAll());
        // All items are checked or unchecked before updateDeleteButton reads the checked count, so
        // the label reflects the new state.
        view.setAllChecked(isCheckAll());
        updateDeleteButton();
        updateSelectAllText(isCheckAll());
    }

    public void setCheckAll(boolean isCheckAll) {
        checkAll = isCheckAll;
    }

    public void setInDeleteMode(boolean inDeleted) {
        inDeleteMode = inDeleted;
    }


    /**
     * true 删除模式，false 普通模式
     */
    public void setEditMode(boolean isEdit, boolean notifyData) {
        // Only entering edit mode with zero items is refused. Leaving edit mode always goes
        // through.
        if (isEdit && view.getItemCount() == 0) {
            ToastUtils.show(activity, activity.getResources().getString(R.string.no_delete_videos));
            return; // 没有需要删除的视频
        }

        view.setEditMode(isEdit, notifyData);
        setDeleteMode(isEdit);
    }

    public void startScan() {
        // The empty view is hidden while scanning, and a completed finish decides it again.
        view.setEmptyViewVisibility(View.GONE);
        model.loadLocalVideos(activity);
    }

    class LoadVideosTask extends AsyncTask<Void, Void, List<Video>> {


        @Override
        protected List<Video> doInBackground(Void... params) {
            //缓存为空,从数据库reload
            if (VideoCache.getInstance().getAllVideos().size() == 0) {
                // The database is read only when the in-memory cache is empty, so an existing
                // cache is never replaced here.
                VideoCache.getInstance().reloadFromDatabase(activity);
            }
            return VideoCache.getInstance().getAllVideos();
        }

        @Override
        protected void onPostExecute(List<Video> videos) {
            // Nothing in the cache or the database (null or empty) starts a full scan. Otherwise the
            // list just redraws.
            if (videos == null || videos.isEmpty()) { // 用户第一次打开时需要扫描
                Logger.d("AlbumPresenter", "从未扫描过，进行第一次扫描");
                // 耗时操作
                model.loadLocalVideos(activity);
            } else {
                Logger.d("AlbumPresenter", "从之前扫描过的数据中还原");
                // 直接更新列表
                view.showVideos(VideoCache.getInstance().getAllVideos());
            }
        }

        @Override
        protected void onPreExecute() {
        }
    }

    class AlbumDeleteTask extends AsyncTask<Integer, Integer, List<Video>> {
        List<Video> videos = new ArrayList<>();

        public AlbumDeleteTask(List<Video> v) {
            videos = v;
        }

        @Override
        protected List<Video> doInBackground(Integer... params) {
            // Files are deleted through the model first, then the cache entries are removed, then
            // their rows are deleted from the database.
            model.deleteVideos(videos);
            VideoCache.getInstance().removeAll(videos);
            VideoCache.getInstance().deleteVideos(activity, videos);
            return videos;
        }

        @Override
        protected void onPostExecute(List<Video> videos) {
            // The list refresh runs after the background deletion has returned.
            refreshList();
        }

        @Override
        protected void onPreExecute() {
        }
    }

}
