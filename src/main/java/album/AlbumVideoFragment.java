/*
 * Shows the videos of one album, read from the host activity's intent extras, and lets the user
 * check some of them and delete them. initView creates the EpisodeAdapter and the
 * VideoDeletePresenter, copies the album's videos into the shared static PendingVideos.videos list
 * and binds the views. setListeners then wires the buttons and sets the title, and initData
 * attaches the adapter and fills it from PendingVideos.videos. Both of those use fields set in
 * initView, so initView must run first. Clicks and check changes go to the presenter, which drives
 * the screen back through the AlbumView2 setters here (edit mode, selection text, button states,
 * loading view).
 */
package album;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selnonia.loading.LoadingView;
import com.torveren.videoconvert.R;
import com.torveren.videoconvert.activity.base.BaseFragment;
import com.torveren.videoconvert.bean.Album;
import com.torveren.videoconvert.bean.Video;

import app.adapter.EpisodeAdapter;
import app.video2.PendingVideos;
import app.view.AlbumView2;
import presenter.VideoDeletePresenter;

import java.util.List;

public class AlbumVideoFragment extends BaseFragment
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, AlbumView2 {
    /**
     * Built in initView with this fragment passed twice, so row clicks and check changes come back
     * to this class; null before then, which getVideoCount, getCheckedCount and setEditMode check
     * for.
     */
    private EpisodeAdapter adapter;
    /**
     * Holds the delete and edit-mode logic; it gets this fragment as its AlbumView2 and updates
     * the screen only through the setters below.
     */
    private VideoDeletePresenter deleter;
    private ListView listView;
    private ImageView deleteButton;
    private TextView cancelDeleteButton;
    private LoadingView loadingView;
    private LinearLayout deleteMenu;
    private TextView selectAllButton;
    private TextView deleteVideoButton;
    private View whiteLine;
    private TextView titleView;
    /**
     * Read from the "album" extra in loadAlbum; it stays null when the activity's intent carries
     * no extras.
     */
    private Album album;

    /**
     * When the extras are missing, nothing is read and PendingVideos.videos keeps whatever it held
     * before.
     */
    private void loadAlbum() {
        Bundle bundle = activity.getIntent().getExtras();
        if (null != bundle) {
            album = (Album) bundle.getSerializable("album");
            // The shared list is emptied before addAll, so videos from a previously opened album
            // do not stay in the list next to this album's videos.
            PendingVideos.videos.clear();
            PendingVideos.videos.addAll(album.videos);
        }
    }

    public static AlbumVideoFragment newInstance(Bundle bundle) {
        AlbumVideoFragment fragment = new AlbumVideoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initData() {
        deleter.release();
        listView.setAdapter(adapter);
        // The adapter is fed the shared PendingVideos.videos list that loadAlbum filled, not
        // album.videos directly.
        setVideos(PendingVideos.videos);
    }

    @Override
    protected void setListeners(View view) {
        deleteButton.setOnClickListener(this);
        cancelDeleteButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        deleteVideoButton.setOnClickListener(this);

        // Reads album, which loadAlbum sets during initView.
        titleView.setText(album.name);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_episode;
    }

    @Override
    public int getVideoCount() {
        // Gives 0 while the adapter has not been created yet; otherwise it returns the adapter's
        // row count.
        if (adapter == null || adapter.getCount() == 0) {
            return 0;
        }
        return adapter.getCount();
    }

    @Override
    public void setFooterVisibility(int visibility) {
        cancelDeleteButton.setVisibility(visibility);
    }

    @Override
    public void setAllChecked(boolean isChecked) {
        adapter.checkAll(isChecked);
    }

    /**
     * The info text is not shown; the view is made visible before its show animation starts.
     */
    @Override
    public void showLoading(String info) {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.smoothToShow();
    }

    @Override
    public void setSelectAllText(String str) {
        selectAllButton.setText(str);
    }

    @Override
    public void hideLoading() {
        loadingView.smoothToHide();
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void setDeleteButtonVisibility(int visibility) {
        deleteButton.setVisibility(visibility);
    }

    @Override
    public void setDeleteVideoTextColor(int color) {
        deleteVideoButton.setTextColor(color);
    }

    /**
     * Passes the flag to the adapter's changeCheckedCount; setAllChecked above goes to checkAll
     * instead.
     */
    @Override
    public void setAdapterChecked(boolean isCheckAll) {
        adapter.changeCheckedCount(isCheckAll);
    }

    @Override
    public void setDeleteMenuVisibility(int visibility) {
        deleteMenu.setVisibility(visibility);
    }

    @Override
    public void setWhiteLineVisibility(int visibility) {
        whiteLine.setVisibility(visibility);
    }

    @Override
    public void setDeleteVideoText(String str) {
        deleteVideoButton.setText(str);
    }

    @Override
    public int getCheckedCount() {
        if (adapter != null) {
            return adapter.getCheckedCount();
        }
        return 0;
    }

    @Override
    public void setEditMode(boolean isEdit, boolean notifyData) {
        if (adapter != null) {
            adapter.setCheckMode(isEdit, notifyData);
        }
    }

    @Override
    public void setDeleteVideoEnabled(boolean enabled) {
        deleteVideoButton.setEnabled(enabled);
    }

    /**
     * Every check box change in the list is passed straight to the presenter.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        deleter.onItemCheckChanged(compoundButton, isChecked);
    }

    @Override
    public void onClick(View v) {
        // Routes by view id. The delete icon enters edit mode and the cancel button leaves it,
        // both with notify set to true. Select-all lets the presenter toggle the checks, and a row
        // layout click goes to the presenter's onItemClick. Ids not listed are ignored.
        switch (v.getId()) {
            case R.id.menu_item_select_all:
                deleter.toggleCheckAll();
                break;

            case R.id.local_video_delete:
                deleter.setEditMode(true, true);
                break;

            case R.id.local_video_cancel_delete:
                deleter.setEditMode(false, true);
                break;

            case R.id.menu_item_delete_video:
                // 先获取要删除的视频列表
                List<Video> checkedVideos = adapter.getCheckedVideos();
                // The adapter's checked rows are passed as the list to delete.
                deleter.deleteVideos(checkedVideos);
                break;

            case R.id.local_video_layout:
                deleter.onItemClick(v);
                break;

            default:
                break;
        }
    }

    @Override
    public void setVideos(List<Video> list) {
        adapter.setData(list);
    }

    @Override
    public boolean onItemLongClick(View v) {
        // Toggles the pressed row's check in the adapter and returns whatever toggleCheck reports.
        return adapter.toggleCheck(v);
    }

    @Override
    protected void initView(View view) {
        // Adapter and presenter are created before loadAlbum and the view lookups, so the later
        // lifecycle steps find them set.
        adapter = new EpisodeAdapter(activity, this, this);
        deleter = new VideoDeletePresenter(activity, this);

        loadAlbum();

        listView = view.findViewById(R.id.local_video_listview);

        deleteButton = view.findViewById(R.id.local_video_delete);
        cancelDeleteButton = view.findViewById(R.id.local_video_cancel_delete);
        whiteLine = view.findViewById(R.id.local_video_white_line);
        deleteMenu = view.findViewById(R.id.delete_menu_layout);
        deleteVideoButton = view.findViewById(R.id.menu_item_delete_video);
        selectAllButton = view.findViewById(R.id.menu_item_select_all);
        titleView = view.findViewById(R.id.tv_video_title);

        loadingView = view.findViewById(R.id.loading_view);
        // Stays hidden until the presenter calls showLoading.
        loadingView.setVisibility(View.GONE);
    }
}
