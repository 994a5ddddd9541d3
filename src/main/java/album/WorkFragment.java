/*
 * Lists the user's created videos from the shared VideoCache and lets the user play, delete or
 * export them to the public DCIM folder. The list is redrawn from the cache on resume, after
 * deletes, and whenever the registered cache observer fires. While delete mode is on, the adapter
 * holds each video's check state, and this fragment keeps the select-all flag, delete button label
 * and menu visibility in step with it. Deletion runs in two stages: an AsyncTask removes the
 * files, then the cache entries are dropped and their stored records are deleted on a queued
 * worker. Export copies or moves each video, then records a DCIM copy of it in the cache.
 */
package album;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapter.VideoListAdapter;
import app.video2.VideoCache;
import config.AppConfig;
import dialog.AlertDialogBuilder;
import listener.DialogClickListener;
import progress.LoadingDialog;
import app.dialog.PromptDialogs;
import toast.ToastUtils;
import app.video3.VideoCopier;
import app.video3.VideoMover;
import app.util.VideoUtils;

import com.selnonia.loading.LoadingView;
import com.selnonia.schedule.WorkManagerAgent;
import com.torveren.videoconvert.R;
import com.torveren.videoconvert.activity.base.BaseFragment;
import com.torveren.videoconvert.bean.Video;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WorkFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private ListView listView;

    private RelativeLayout emptyLayout;

    private ImageView deleteVideoIcon;
    private TextView cancelDeleteText;
    private LinearLayout deleteMenuLayout;
    private TextView deleteText;
    private TextView selectAllText;
    private View whiteLine;
    private LoadingView loadingView;

    private ImageView exportIcon;
    private TextView titleText;

    /**
     * True when every listed video is checked. It is set by onItemCheckChanged and toggleSelectAll
     * and read back through isAllChecked.
     */
    private boolean allChecked;
    private VideoListAdapter adapter;
    /**
     * Kept so that onDestroyView can remove the same observer that initData added.
     */
    private VideoCache.VideoObserver cacheObserver;

    private void exitDeleteMode() {
        setDeleteMode(false, true);
    }

    /**
     * Does nothing with no selection. Files are deleted in DeleteVideosTask, and the cache update
     * follows in onPostExecute.
     */
    private void confirmDelete() {
        List<Video> videos = adapter.getSelectedVideos();
        if (videos.size() > 0) {
            showLoading("");
            new DeleteVideosTask(videos).execute();
        }
    }

    private void enterDeleteMode() {
        setDeleteMode(true, true);
    }

    /**
     * The task shows and dismisses its own LoadingDialog, separate from the fragment's loading
     * view.
     */
    private void copyOrMoveVideos(boolean isCopy) {
        new CopyVideosTask(isCopy).execute();
    }

    /**
     * Works on every creation video in the cache, not on the delete-mode selection. The dialog
     * created in onPreExecute is the same one dismissed in onPostExecute.
     */
    class CopyVideosTask extends AsyncTask<Void, Void, Void> {
        private LoadingDialog progressDialog;
        private boolean isCopyTask;

        public CopyVideosTask(boolean isCopy) {
            isCopyTask = isCopy;
        }

        /**
         * The saves run on a WorkManagerAgent worker, so doInBackground returns without waiting,
         * and the completion toast can appear before all records are saved.
         */
        private void saveVideos(List<Video> videos) {
            WorkManagerAgent.execute(new Runnable() {
                @Override
                public void run() {
                    // Each save has its own try, so one failed save does not skip the rest.
                    for (Video video : videos) {
                        try {
                            VideoCache.getInstance().saveVideo(activity, video);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        /**
         * Returns a clone whose path fields point to a file of the same name directly in the
         * public DCIM directory, with creation set to 0, and adds that clone to the cache. For
         * example, a video named a.mp4 gets absPath DCIM/a.mp4 and dirName DCIM. The passed
         * video's own fields are not reassigned here. Any exception is printed and null is
         * returned.
         */
        private Video copyVideo(Video video) {
            try {
                Video cloneVideo = video.clone();
                File parentDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                File targetFile = new File(parentDir, cloneVideo.getName());
                cloneVideo.absPath = targetFile.getAbsolutePath();
                cloneVideo.dirPath = targetFile.getParent();
                cloneVideo.dirName = targetFile.getParentFile().getName();
                cloneVideo.creation = 0;
                VideoCache.getInstance().addVideo(cloneVideo);
                return cloneVideo;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The list is read from the cache when the task runs. Each video is first exported or
            // moved by its helper, and then its DCIM clone is collected for saving.
            List<Video> videos = VideoCache.getInstance().getCreationVideos();
            List<Video> cloneVideos = new ArrayList<>();
            for (Video video : videos) {
                if (isCopyTask) {
                    VideoCopier copier = new VideoCopier(activity);
                    copier.exportVideo(video);
                } else {
                    VideoMover mover = new VideoMover(activity);
                    mover.moveVideo(video);
                }
                cloneVideos.add(copyVideo(video));
            }
            saveVideos(cloneVideos);
            // Only the move path waits two seconds before returning, which keeps the moving dialog
            // up for at least that long. An interrupt during the wait is rethrown as an unchecked
            // exception.
            if (!isCopyTask) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            ToastUtils.show(activity, activity.getResources().getString(R.string.copy_to_camera_complete));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new LoadingDialog(activity);
            if (isCopyTask) {
                progressDialog.show(activity.getResources().getString(R.string.copying));
            } else {
                progressDialog.show(activity.getResources().getString(R.string.moving));
            }
        }
    }

    /**
     * Non-domestic builds hand off to PromptDialogs; domestic builds use the three-button dialog
     * in this class.
     */
    private void exportVideos() {
        if (!AppConfig.isDomestic()) {
            PromptDialogs.showExportDialog(activity);
        } else {
            showExportDialog(activity);
        }
    }

    /**
     * When config hides export, the icon stays gone, and setDeleteMode also checks isExportHidden
     * so it does not bring the icon back.
     */
    private void refreshExportIcon() {
        if (AppConfig.isExportHidden()) {
            exportIcon.setVisibility(View.GONE);
        } else {
            exportIcon.setVisibility(View.VISIBLE);
        }
    }

    public static BaseFragment newInstance(Bundle args) {
        WorkFragment fragment = new WorkFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Null and empty lists take the same branch, and that branch still hands the list to the
     * adapter, so the adapter also gets the empty state. With four videos the title reads the
     * title_work text followed by (4); with none it shows the text alone.
     */
    private void refreshList() {
        List<Video> videos = VideoCache.getInstance().getCreationVideos();
        if (videos != null && videos.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            adapter.setVideos(videos);
            adapter.notifyDataSetChanged();
            emptyLayout.setVisibility(View.GONE);
            titleText.setText(activity.getResources().getString(R.string.title_work) + "(" + videos.size() + ")");
        } else {
            adapter.setVideos(videos);
            adapter.notifyDataSetChanged();
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            titleText.setText(activity.getResources().getString(R.string.title_work));
        }
    }

    /**
     * Takes the selected videos from confirmDelete, which has already shown the loading view, so
     * onPreExecute does nothing.
     */
    class DeleteVideosTask extends AsyncTask<Integer, Integer, List<Video>> {
        List<Video> videos = new ArrayList<>();
        List<Video> deletedVideos = new ArrayList<>();

        public DeleteVideosTask(List<Video> videos) {
            this.videos = videos;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected List<Video> doInBackground(Integer... params) {
            // deletedVideos is the same list returned as result, so onPostExecute can read either.
            deletedVideos = VideoUtils.deleteVideoFiles(videos);
            return deletedVideos;
        }

        /**
         * Runs on the UI thread, so deleteVideos can update the list directly before the loading
         * view is hidden.
         */
        @Override
        protected void onPostExecute(List<Video> result) {
            deleteVideos(deletedVideos);
            hideLoading();
        }
    }

    /**
     * Listeners are matched to the buttons in order: cancel, copy, move. Copy starts a
     * CopyVideosTask with true and move starts one with false. The activity parameter shadows the
     * field of the same name.
     */
    private void showExportDialog(final Activity activity) {
        String title = activity.getResources().getString(R.string.tips);
        String cancel = activity.getResources().getString(R.string.cancel);
        String copy = activity.getResources().getString(R.string.copy);
        String move = activity.getResources().getString(R.string.move);
        String message = activity.getResources().getString(R.string.copy_to_dcim_by_batch);
        final AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
        dialog.setTitle(title)
                .setMessage(message)
                .setStyle(3)
                .setButtons(cancel, copy, move)
                .setClickListeners(new DialogClickListener() {
                    @Override
                    public void onClick() {
                        dialog.dismiss();
                    }
                }, new DialogClickListener() {
                    @Override
                    public void onClick() {
                        dialog.dismiss();
                        copyOrMoveVideos(true);
                    }
                }, new DialogClickListener() {
                    @Override
                    public void onClick() {
                        dialog.dismiss();
                        copyOrMoveVideos(false);
                    }
                });
        dialog.show();
    }

    @Override
    protected void initData() {
        // Any cache change redraws the whole list, whichever video changed. The change is reported
        // on the saving worker thread (VideoUtils.saveVideoAsync), so the redraw goes to the UI
        // thread. The observer is removed again in onDestroyView.
        VideoCache.getInstance().addObserver(cacheObserver = new VideoCache.VideoObserver() {
            @Override
            public void onVideoChanged(Video video) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshList();
                    }
                });
            }
        });
    }

    /**
     * The adapter is created here, not in initView, so refreshList and the click handlers depend
     * on setListeners having run first. The fragment acts as both the click listener and the check
     * listener for rows.
     */
    @Override
    protected void setListeners(View root) {
        deleteVideoIcon.setOnClickListener(this);
        cancelDeleteText.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        exportIcon.setOnClickListener(this);
        selectAllText.setOnClickListener(this);
        adapter = new VideoListAdapter(activity, this, this);
        listView.setAdapter(adapter);
        refreshExportIcon();
        refreshList();
    }

    /**
     * Entering delete mode resets the delete label to the plain grey text, since nothing is
     * checked yet. Leaving it keeps the label as it is, because the menu is hidden. The trash icon
     * is shown exactly when the menu is not.
     */
    public void updateDeleteMenu(boolean deleteMode) {
        onDeleteModeChanged(deleteMode);

        int menuVisibility = View.GONE;
        if (deleteMode) {
            menuVisibility = View.VISIBLE;
        } else {
            menuVisibility = View.GONE;
        }
        if (deleteMode) {
            deleteText.setTextColor(Color.LTGRAY);
            deleteText.setText(activity.getResources().getString(R.string.delete));
        }
        whiteLine.setVisibility(menuVisibility);
        deleteMenuLayout.setVisibility(menuVisibility);
        cancelDeleteText.setVisibility(menuVisibility);
        deleteVideoIcon.setVisibility(deleteMode ? View.GONE : View.VISIBLE);
    }

    /**
     * The cache and list are updated at once, and the call to deleteVideos is queued under the tag
     * "delete_videos".
     */
    public void deleteVideos(final List<Video> videos) {
        VideoCache.getInstance().deleteCreations(videos);
        refreshList();
        // Turning delete mode off here also brings back the export icon, unless config hides it.
        setDeleteMode(false, true);

        WorkManagerAgent.enqueue(new Runnable() {
            @Override
            public void run() {
                VideoCache.getInstance().deleteVideos(activity, videos);
            }
        }, "delete_videos");
    }

    public boolean isAllChecked() {
        return allChecked;
    }

    /**
     * The flag changes only when it differs, so a repeated callback for the same state does not
     * notify the adapter twice. The all-checked test runs either way. For example, with three
     * videos, checking the third makes the checked count 3 equal to the video count 3, so the flag
     * becomes true and the label switches to deselect all.
     */
    public void onItemCheckChanged(CompoundButton button, boolean isChecked) {
        Video video = (Video) (button.getTag());
        if (video.isUnderDelete != isChecked) {
            video.isUnderDelete = isChecked;
            adapter.notifyItemChecked(isChecked);
            refreshDeleteButton();
        }
        if (getVideoCount() == adapter.getCheckedCount()) {
            setAllChecked(true);
        } else {
            setAllChecked(false);
        }
        refreshSelectAllText(isAllChecked());
    }

    /**
     * With no checks the button is grey and disabled. Otherwise it is enabled in red and the label
     * gains the count; for example, two checked videos give the delete text followed by (2).
     */
    public void refreshDeleteButton() {
        if (adapter.getCheckedCount() == 0) {
            deleteText.setTextColor(Color.LTGRAY);
            deleteText.setText(activity.getResources().getString(R.string.delete));
            deleteText.setEnabled(false);
        } else {
            deleteText.setTextColor(0xFFFF3B30);
            deleteText.setText(activity.getResources().getString(R.string.delete) + "(" + String.valueOf(adapter.getCheckedCount()) + ")");
            deleteText.setEnabled(true);
        }
    }

    public void refreshSelectAllText(boolean isAllChecked) {
        if (isAllChecked) {
            selectAllText.setText(activity.getResources().getString(R.string.deselect_all));
        } else {
            selectAllText.setText(activity.getResources().getString(R.string.select_all));
        }
    }

    /**
     * Returns 0 before the adapter exists, so setDeleteMode refuses to enter delete mode at that
     * point.
     */
    public int getVideoCount() {
        if (adapter != null && adapter.getCount() != 0) {
            return adapter.getCount();
        }
        return 0;
    }

    /**
     * The flag is flipped before the adapter is told, so selectAll receives the new value.
     * Starting from false, selectAll(true) is called and the button then shows the adapter's new
     * checked count.
     */
    public void toggleSelectAll() {
        setAllChecked(!isAllChecked());
        adapter.selectAll(isAllChecked());
        refreshDeleteButton();
        refreshSelectAllText(isAllChecked());
    }

    public void showLoading(String message) {
        loadingView.smoothToShow();
    }

    public void setAllChecked(boolean checked) {
        allChecked = checked;
    }

    public void hideLoading() {
        loadingView.smoothToHide();
    }

    /**
     * Entering delete mode with no videos shows a toast and returns before anything changes, so
     * the menu never opens on an empty list. Leaving delete mode always goes ahead. The adapter is
     * switched before the menu is redrawn.
     */
    public void setDeleteMode(boolean isDelete, boolean notify) {
        if (isDelete && getVideoCount() == 0) {
            ToastUtils.show(activity, activity.getResources().getString(R.string.no_delete_videos));
            return;
        }
        if (!AppConfig.isExportHidden()) {
            if (isDelete) {
                exportIcon.setVisibility(View.GONE);
            } else {
                exportIcon.setVisibility(View.VISIBLE);
            }
        }
        notifyAdapter(isDelete, notify);
        updateDeleteMenu(isDelete);
    }

    /**
     * The null check lets this method run before setListeners has created the adapter.
     */
    public void notifyAdapter(boolean isDelete, boolean notify) {
        if (adapter != null) {
            adapter.setDeleteMode(isDelete, notify);
        }
    }

    @Override
    protected void initView(View root) {
        listView = root.findViewById(R.id.listview);
        emptyLayout = root.findViewById(R.id.rl_empty);
        deleteVideoIcon = root.findViewById(R.id.iv_delete_video);
        cancelDeleteText = root.findViewById(R.id.tv_cancel_delete_video);
        deleteMenuLayout = root.findViewById(R.id.delete_menu_layout);
        // The delete menu and the loading view start hidden. They appear only through
        // updateDeleteMenu and showLoading.
        deleteMenuLayout.setVisibility(View.GONE);
        deleteText = root.findViewById(R.id.menu_item_delete_video);
        selectAllText = root.findViewById(R.id.menu_item_select_all);
        whiteLine = root.findViewById(R.id.local_video_white_line);
        loadingView = root.findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);
        exportIcon = root.findViewById(R.id.iv_export);
        titleText = root.findViewById(R.id.tv_title);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_work;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menu_item_select_all:
                toggleSelectAll();
                break;
            case R.id.tv_cancel_delete_video:
                exitDeleteMode();
                break;
            case R.id.menu_item_delete_video:
                confirmDelete();
                break;
            case R.id.iv_delete_video:
                enterDeleteMode();
                break;
            case R.id.iv_export:
                exportVideos();
                break;
            case R.id.layout_work:
                VideoListAdapter.VideoViewHolder holder = (VideoListAdapter.VideoViewHolder) view.getTag();
                // Tapping a row plays the video only outside delete mode.
                if (!toggleItemCheck(view)) {
                    VideoUtils.playVideo(activity, holder.video);
                }
                break;
        }
    }

    /**
     * Redraws from the cache each time the fragment resumes, so it picks up cache changes made
     * while it was paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshList();
    }

    /**
     * Removing the observer here pairs with its registration in initData. Without it, the cache
     * would keep calling refreshList for a view that no longer exists.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        VideoCache.getInstance().removeObserver(cacheObserver);
    }

    /**
     * Returns the adapter's answer. In onClick, a false result means the row was not toggled, and
     * the video is played instead.
     */
    public boolean toggleItemCheck(View view) {
        return adapter.toggleCheck(view);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Row check boxes report here and are passed on to onItemCheckChanged with the box itself,
        // whose tag holds its Video.
        onItemCheckChanged(button, isChecked);
    }

    /**
     * Empty hook called at the start of updateDeleteMenu with the new mode.
     */
    public void onDeleteModeChanged(boolean isDelete){

    }
}
