/*
 * Lists the converted videos held by the ConvertWorksManager singleton, with an edit mode for
 * deleting several at once and an export that moves or copies every video. refreshList loads the
 * manager's list into VideoAdapter. It is called from setupViews, from onResume, after a delete,
 * and from the change listener set in loadData. setEditState refuses to enter edit mode on an
 * empty list, swaps the edit and export buttons, switches the adapter and shows the selection bar.
 * Selection lives in each Video.checked and the adapter's selected count, and allChecked records
 * whether every row is selected. Deletion and export run as AsyncTasks, and further file work is
 * handed to WorkManagerAgent.
 */
package com.torveren.videoconvert.activity.fragment;

import works.ConvertWorksManager;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import export.VideoCopier;
import export.VideoMover;

import com.selnonia.loading.LoadingView;
import com.selnonia.schedule.WorkManagerAgent;
import com.torveren.videoconvert.R;
import com.torveren.videoconvert.activity.adapter.VideoAdapter;
import com.torveren.videoconvert.activity.base.BaseFragment;
import com.torveren.videoconvert.bean.Video;

import callback.DialogListener;
import dialog.AlertDialogBuilder;
import limit.VideoLimitDialog;
import mode.ConvertModeHelper;
import progress.ProgressDialogHelper;
import toast.ToastUtil;
import videoutil.VideoListUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WorkFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private ImageView editButton;

    private ImageView exportButton;

    private TextView cancelButton;

    private TextView deleteButton;

    private TextView selectAllText;

    private LinearLayout selectBar;

    private View footerView;

    private RelativeLayout emptyView;

    private LoadingView loadingView;

    private ListView listView;

    private TextView titleText;

    private VideoAdapter videoAdapter;

    /**
     * Set true when the row count equals the adapter's selected count, flipped by toggleSelectAll,
     * and read through isCheckAll.
     */
    private boolean allChecked;

    /**
     * Hook called by setEditModeUi with the new edit state on every change; it does nothing here.
     */
    public void onEditModeChanged(boolean isInDelete) {
    }

    private void exitEditMode() {
        setEditState(false, true);
    }

    /**
     * Receives the list returned by filterVideos in DeleteVideosTask. After saving it, the list is
     * redrawn from the manager and edit mode is left.
     */
    private void onVideosDeleted(List<Video> videos) {
        ConvertWorksManager.getInstance().saveVideos(videos);
        refreshList();
        setEditState(false, true);
    }

    /**
     * Does nothing when nothing is selected. Otherwise it shows the spinner, which DeleteVideosTask
     * hides in onPostExecute.
     */
    private void onDeleteClick() {
        List<Video> selected = videoAdapter.getSelectedVideos();
        if (selected.size() > 0) {
            showLoading("");
            new DeleteVideosTask(selected).execute();
        }
    }

    /**
     * File deletion goes through the manager as a background job named delete_videos. It is
     * scheduled after onVideosDeleted has already run.
     */
    private void removeVideoFiles(final List<Video> videos){
        WorkManagerAgent.runAsyncNamed(new Runnable() {
            @Override
            public void run() {
                ConvertWorksManager.getInstance().deleteVideos(activity,videos);
            }
        },"delete_videos");
    }

    private void enterEditMode() {
        setEditState(true, true);
    }

    /**
     * true copies and false moves; the flag is chosen by the buttons in showExportDialog.
     */
    private void startExportTask(boolean isCopyTask){
        new ExportVideosTask(isCopyTask).execute();
    }

    // 导出、处理收集本地的作品
    private void onExportClick() {
        // Single mode asks whether to move or copy, and multi mode shows VideoLimitDialog instead
        // of exporting. In any other mode the click does nothing.
        if(ConvertModeHelper.isSingleMode()){
            //单文件
            showExportDialog(activity);
        }else if(ConvertModeHelper.isMultiMode()){
            VideoLimitDialog.show(activity);
        }
    }

    /**
     * Simple mode hides export. setEditState leaves the button alone in simple mode, so it stays
     * hidden.
     */
    private void updateExportVisibility(){
        if(ConvertModeHelper.isSimpleMode()){
            exportButton.setVisibility(View.GONE);
        }else {
            exportButton.setVisibility(View.VISIBLE);
        }
    }


    /**
     * A null list and an empty list both show the empty view. The count is appended only when
     * there are items, e.g. three videos give the title string plus "(3)". The empty branch also
     * empties the adapter, so edit mode sees no items.
     */
    private void refreshList() {
        List<Video> videos = ConvertWorksManager.getInstance().getVideos();
        if (videos != null && videos.size() > 0) {
            titleText.setText(activity.getResources().getString(R.string.work_title)+"("+videos.size()+")");
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            videoAdapter.setVideos(videos);
            videoAdapter.notifyDataSetChanged();
        } else {
            titleText.setText(activity.getResources().getString(R.string.work_title));
            videoAdapter.setVideos(new ArrayList<Video>());
            videoAdapter.notifyDataSetChanged();
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A type 3 dialog whose three listeners follow the button order. Cancel only dismisses, move
     * starts the task with false, and copy starts it with true. Each button dismisses the dialog
     * before the task starts.
     */
    private void showExportDialog(Activity mActivity) {
        String title = mActivity.getResources().getString(R.string.and_title_note);
        String message = mActivity.getResources().getString(R.string.and_dialog_msg_to_facilitate_mp4_video);
        String button1 = mActivity.getResources().getString(R.string.and_txt_cancel);
        String button2 = mActivity.getResources().getString(R.string.and_txt_to_move);
        String button3 = mActivity.getResources().getString(R.string.and_txt_to_copy);

        final AlertDialogBuilder dialog = new AlertDialogBuilder(mActivity);
        dialog.setTitle(title)
                .setMessage(message)
                .setType(3)
                .setButton(button1, button2, button3)
                .setListener(new DialogListener() {
                                 @Override
                                 public void onClick() {
                                     dialog.dismiss();
                                 }
                             },
                        new DialogListener() {
                            @Override
                            public void onClick() {
                                dialog.dismiss();
                                startExportTask(false);
                            }
                        },
                        new DialogListener() {
                            @Override
                            public void onClick() {
                                dialog.dismiss();
                                startExportTask(true);
                            }
                        });

        dialog.show();

    }


    /**
     * Showing reveals the footer, selection bar and cancel button and hides edit; hiding does the
     * reverse. On entry the delete label resets to plain grey text with no count, and its enabled
     * state is left to updateDeleteButton.
     */
    public void setEditModeUi(boolean isShow) {
        onEditModeChanged(isShow);
        int visible = isShow ? View.VISIBLE : View.GONE;
        if (isShow) {
            deleteButton.setTextColor(Color.LTGRAY);
            deleteButton.setText(activity.getResources().getString(R.string.work_delete));
        }

        footerView.setVisibility(visible);
        selectBar.setVisibility(visible);
        cancelButton.setVisibility(visible);
        editButton.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }

    public boolean isCheckAll() {
        return allChecked;
    }

    /**
     * The checkbox tag holds its Video. The adapter's count changes only on a real change, so an
     * event that repeats the current state is not counted twice. allChecked is then worked out
     * again from the counts: with 3 rows, 3 selected sets it true and 2 selected sets it false.
     */
    public void onItemCheckChanged(CompoundButton buttonView, boolean checked) {
        Video video = (Video) buttonView.getTag();
        boolean oldChecked = video.checked;
        if (oldChecked != checked) {
            video.checked = checked;
            videoAdapter.onSelectionChanged(checked);
            updateDeleteButton();
        }

        if (getItemCount() == videoAdapter.getSelectedCount()) {
            setAllChecked(true);
        } else {
            setAllChecked(false);
        }

        updateSelectAllText(isCheckAll());
    }

    /**
     * With 2 selected, the button shows the work_delete string plus "(2)" in red and is enabled.
     * With none selected, it shows plain grey text and is disabled.
     */
    public void updateDeleteButton() {
        if (videoAdapter.getSelectedCount() == 0) {
            deleteButton.setTextColor(Color.LTGRAY);
            deleteButton.setText(activity.getResources().getString(R.string.work_delete));
            deleteButton.setEnabled(false);
        } else {
            deleteButton.setTextColor(Color.parseColor("#FF3B30"));
            deleteButton.setText(activity.getResources().getString(R.string.work_delete) + "(" + videoAdapter.getSelectedCount() + ")");
            deleteButton.setEnabled(true);
        }
    }

    public void updateSelectAllText(boolean checkAll) {
        if (checkAll) {
            selectAllText.setText(activity.getResources().getString(R.string.work_dismiss_all));
        } else {
            selectAllText.setText(activity.getResources().getString(R.string.work_select_all));
        }

    }

    /**
     * Returns 0 when there is no adapter, so a call before setupViews gives zero instead of
     * throwing.
     */
    public int getItemCount() {
        if (videoAdapter == null || videoAdapter.getCount() == 0) {
            return 0;
        }
        return videoAdapter.getCount();
    }

    /**
     * The flag is flipped first and the new value drives the adapter, so after a select-all the
     * label offers to clear all, and after a clear it offers select-all.
     */
    public void toggleSelectAll() {
        setAllChecked(!isCheckAll());
        videoAdapter.selectAll(isCheckAll());
        updateDeleteButton();
        updateSelectAllText(isCheckAll());
    }

    public void setAllChecked(boolean allChecked) {
        this.allChecked = allChecked;
    }

    /**
     * Entering edit mode with no rows only shows a toast and changes nothing; leaving is always
     * allowed. Outside simple mode, export is hidden while editing and shown again afterwards.
     */
    public void setEditState(boolean isEdit, boolean notifyDataChange) {
        if (isEdit && getItemCount() == 0) {
            ToastUtil.show(activity, activity.getResources().getString(R.string.work_no_file_edit));
            return;
        }
        if(!ConvertModeHelper.isSimpleMode()){
            if (isEdit) {
                exportButton.setVisibility(View.GONE);
            }else {
                exportButton.setVisibility(View.VISIBLE);
            }
        }

        updateAdapterMode(isEdit, notifyDataChange);
        setEditModeUi(isEdit);
    }

    public void showLoading(String msg) {
        loadingView.smoothToShow();
    }

    public void hideLoading() {
        loadingView.smoothToHide();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        onItemCheckChanged(buttonView, isChecked);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit:
                enterEditMode();
                break;
            case R.id.export:
                onExportClick();
                break;
            case R.id.cancel_select:
                exitEditMode();
                break;
            case R.id.delete:
                onDeleteClick();
                break;
            case R.id.select_all:
                toggleSelectAll();
                break;
            // The holder comes from the row's tag. toggleItemCheck returns the adapter's
            // isSelected for the view, and the video opens only when that is false, so a tap that
            // counts as a selection does not play it.
            case R.id.video_item_view: {
                VideoAdapter.ViewHolder holder = (VideoAdapter.ViewHolder) v.getTag();
                boolean selected = toggleItemCheck(v);
                if (!selected) {
                    VideoListUtils.openVideo(activity, holder.video);
                }
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads the manager's list again on each resume, so changes made on other screens appear.
        // This needs setupViews to have created the adapter.
        refreshList();
    }

    /**
     * Filters the chosen videos in the background. Then, on the UI thread, it updates the manager
     * and the list, schedules file removal, and hides the spinner that onDeleteClick showed.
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
        protected List<Video> doInBackground(Integer... integers) {
            deletedVideos = VideoListUtils.filterVideos(videos);
            return deletedVideos;
        }

        @Override
        protected void onPostExecute(List<Video> videos) {
            // deletedVideos is the same list doInBackground returned as the parameter.
            onVideosDeleted(deletedVideos);
            removeVideoFiles(deletedVideos);
            hideLoading();
        }
    }

    /**
     * Exports every video the manager lists, not only the selected ones.
     */
    class ExportVideosTask extends AsyncTask<Void,Void,Void>{

        private boolean copyMode;

        private ProgressDialogHelper progressDialog;

        public ExportVideosTask(boolean copyMode) {
            this.copyMode = copyMode;
        }

        private void insertVideos(final List<Video> videos){
            WorkManagerAgent.runAsync(new Runnable() {
                @Override
                public void run() {
                    for(Video video: videos){
                        ConvertWorksManager.getInstance().insertVideo(activity, video);
                    }
                }
            });
        }

        /**
         * Clones the video and points the clone at a file named by getName() directly under the
         * public DCIM directory. It sets status 0 and adds the clone to the manager. Returns null
         * if the clone or any later step throws.
         */
        private Video copyToGallery(Video video) {
            try {
                Video clone = (Video) video.clone();
                File dirFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                File folder = new File(dirFile, clone.getName());
                clone.path = folder.getAbsolutePath();
                clone.parentPath = folder.getParent();
                clone.parentName = folder.getParentFile().getName();
                clone.status = 0;
                ConvertWorksManager.getInstance().addVideo(clone);
                return clone;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            List<Video> videos = ConvertWorksManager.getInstance().getVideos();
            List<Video> copys = new ArrayList<>();
            // Each video is copied or moved, and then its DCIM clone is recorded, one video at a
            // time on the task's background thread.
            for(Video video: videos){
                if(copyMode){
                    //复制模式
                    new VideoCopier(activity).copy(video);
                }else {
                    new VideoMover(activity).move(video);
                }
                Video copy = copyToGallery(video);
                copys.add(copy);
            }

            // The inserts run on a separate worker, so doInBackground can return before they
            // finish.
            insertVideos(copys);

            //迁移文件操作，需要等文件传输完成
            if(!copyMode){
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            progressDialog.dismiss();

            ToastUtil.show(activity, activity.getResources().getString(R.string.tips_video_save_path));

        }

        /**
         * Creates the progress helper with the move or copy message; onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialogHelper(activity);
            if(copyMode){
                progressDialog.setMessage(activity.getResources().getString(R.string.and_desc_loading_to_copy));
            }else {
                progressDialog.setMessage(activity.getResources().getString(R.string.and_desc_loading_to_move));
            }

        }
    }

    /**
     * The null check lets this run before setupViews has created the adapter.
     */
    public void updateAdapterMode(boolean isEditMode, boolean notifyDataChange) {
        if (videoAdapter != null) {
            videoAdapter.setEditMode(isEditMode, notifyDataChange);
        }
    }

    public boolean toggleItemCheck(View v) {
        return videoAdapter.isSelected(v);
    }


    @Override
    protected void bindViews(View v) {
        listView = v.findViewById(R.id.list_view);
        emptyView = v.findViewById(R.id.empty_view);

        editButton = (ImageView) v.findViewById(R.id.edit);
        cancelButton = v.findViewById(R.id.cancel_select);
        selectBar = (LinearLayout) v.findViewById(R.id.select_bar);
        // The selection bar starts hidden and only setEditModeUi shows it.
        selectBar.setVisibility(View.GONE);
        deleteButton = v.findViewById(R.id.delete);
        selectAllText = v.findViewById(R.id.select_all);
        footerView = v.findViewById(R.id.footer_view);

        loadingView = v.findViewById(R.id.loading_view);
        // The spinner stays hidden until showLoading animates it in.
        loadingView.setVisibility(View.GONE);

        exportButton = v.findViewById(R.id.export);
        titleText = v.findViewById(R.id.title);

    }

    @Override
    protected void loadData() {
        // Each change the manager reports triggers a full refreshList.
        ConvertWorksManager.getInstance().setListener(new ConvertWorksManager.VideoChangeListener() {
            @Override
            public void onVideoChanged(Video video) {
                refreshList();
            }
        });
    }

    @Override
    protected void setupViews(View v) {

        editButton.setOnClickListener(this);
        exportButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        selectAllText.setOnClickListener(this);

        // This fragment is passed to the adapter twice because it implements both listener types;
        // onClick handles the video_item_view row id.
        videoAdapter = new VideoAdapter(activity, this, this);
        listView.setAdapter(videoAdapter);
        updateExportVisibility();
        // Draws the list as soon as the adapter exists, and updateExportVisibility has already
        // hidden export in simple mode.
        refreshList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.work_frag;
    }

}
