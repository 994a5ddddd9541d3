/*
 * Shows locally found videos grouped into albums and serves as the AlbumView that AlbumPresenter
 * was built with. The presenter runs scanning, playback, deletion and edit mode and calls back
 * through the setters here, while this fragment owns the widgets and the AlbumAdapter. A scan
 * starts from the scan or deep-scan button and passes a storage permission check first. While the
 * list is scrolling, the scan is held back until the scroll state turns idle. Each resume refills
 * the list from the VideoCache singleton.
 */
package album;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnonia.loading.LoadingView;
import com.selnonia.rtextview.RTextView;
import com.torveren.videoconvert.R;
import com.torveren.videoconvert.activity.EpisodeActivity;
import com.torveren.videoconvert.activity.base.BaseFragment;
import com.torveren.videoconvert.bean.Album;
import com.torveren.videoconvert.bean.Video;

import java.util.List;

import listener.DialogClickListener;
import app.adapter.AlbumAdapter;
import app.stat.StatClient;
import app.util.PermissionUtils;
import app.video2.VideoCache;
import dialog.AlertDialogBuilder;
import contract.AlbumView;
import permission.callback.PermissionResultListener;
import presenter.AlbumPresenter;
import permission.PermissionRequest;
import logging.Logger;

public class AlbumFragment extends BaseFragment
        implements AlbumView, View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, AbsListView.OnScrollListener {

    private ListView albumList;
    private ImageView scanButton;
    private ImageView deleteButton;
    private TextView cancelDeleteButton;
    private TextView selectAllView;
    private TextView deleteVideoView;
    private LinearLayout deleteMenuLayout;
    private View whiteLine;
    private RelativeLayout emptyLayout;
    private RTextView deepScanButton;

    /**
     * True while the list flings or is dragged; only onScrollStateChanged sets it.
     */
    private boolean scrolling;
    /**
     * Set when loadAlbums is called while scrolling; the next idle scroll state clears it and
     * starts the deferred scan.
     */
    private boolean scanPending;
    private AlbumAdapter adapter;
    private LoadingView loadingView;
    /**
     * Built at field init with this view; attach in initData and release in onDestroy bound its
     * use.
     */
    private AlbumPresenter presenter = new AlbumPresenter(this);

    private void onVideoClicked(View v) {
        // Reached from onClick for video_layout ids; the view's tag must be an AlbumViewHolder, or
        // the cast throws.
        AlbumAdapter.AlbumViewHolder holder = (AlbumAdapter.AlbumViewHolder) v.getTag();
        final Album album = holder.album;
        // toggleItemCheck toggles the item's check state through the adapter. Opening or playing
        // happens only when it returns false.
        if (!toggleItemCheck(v)) {
            if (album.hasEpisode()) {
                openEpisodes(album);
            } else {
                presenter.playAlbumVideo(album);
            }
        }
    }

    /**
     * Records a deep-scan stat, hides the empty view and shows loading. While the list is
     * scrolling, the scan waits until the list goes idle.
     */
    private void loadAlbums() {
        // The stat is sent on every call, including when the scan ends up deferred.
        StatClient.sendScanDeep(activity, "album");
        emptyLayout.setVisibility(LinearLayout.GONE);
        showLoading("");
        if (!scrolling)
            presenter.startScan();
        else
            scanPending = true;
    }

    /**
     * All permissions granted starts loading. A permission denied before (a rationale is due) sends
     * the user to settings. Otherwise the request dialog shows.
     */
    private void checkPermissionAndScan() {
        if (PermissionUtils.hasAllPermissions(activity)) {
            loadAlbums();
        } else if (PermissionUtils.shouldShowAnyPermissionRationale(activity)) {
            // 显示引导跳转设置
            showPermissionGuideDialog();
        } else {
            // 显示权限申请
            showPermissionDialog(true);
        }
    }

    private void deleteSelectedVideos() {
        // Whatever the adapter reports as checked goes to the presenter, even an empty list.
        List<Album> albums = adapter.getCheckedAlbums();
        presenter.deleteAlbums(albums);
    }

    public static AlbumFragment newInstance(Bundle bundle) {
        AlbumFragment fragment = new AlbumFragment();
        // The bundle becomes the fragment's arguments, so it is restored along with the fragment.
        fragment.setArguments(bundle);
        return fragment;
    }

    private void requestStoragePermission() {
        // Asks for the permissions PermissionUtils lists; only a full grant starts loading, and a
        // partial or full denial leaves the screen as it is.
        PermissionRequest.with(this)
                .permissions(PermissionUtils.getRequiredPermissions())
                .request(new PermissionResultListener() {
                    @Override
                    public void onResult(boolean allGranted, List<String> grantedPermissions, List<String> deniedPermissions) {
                        if (allGranted) {
                            loadAlbums();
                        }
                    }
                });
    }

    /**
     * 显示权限申请弹窗
     */
    private void showPermissionDialog(boolean deepScan) {
        String title = activity.getResources().getString(R.string.permission_title);
        String content = activity.getResources().getString(R.string.permission_content);

        // builder is read inside the listeners, so it has to stay effectively final.
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setTitle(title).setMessage(content)
                .setStyle(2)
                .setButtons(activity.getResources().getString(R.string.permission_denied),
                        activity.getResources().getString(R.string.permission_confirm))
                .setListeners(new DialogClickListener() {
                    @Override
                    public void onClick() {
                        builder.dismiss();
                        emptyLayout.setVisibility(View.VISIBLE);
                        deepScanButton.setVisibility(View.VISIBLE);
                    }
                }, new DialogClickListener() {
                    @Override
                    public void onClick() {
                        builder.dismiss();
                        requestStoragePermission();
                    }
                });
        builder.show();
    }

    /**
     * 显示权限引导弹窗 - 跳转设置页面
     */
    private void showPermissionGuideDialog() {
        String title = activity.getResources().getString(R.string.permission_guide_title);
        String content = activity.getResources().getString(R.string.permission_guide_content);

        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setTitle(title).setMessage(content)
                .setStyle(2)
                .setButtons(activity.getResources().getString(R.string.permission_denied),
                        activity.getResources().getString(R.string.permission_confirm))
                .setListeners(new DialogClickListener() {
                    @Override
                    public void onClick() {
                        builder.dismiss();
                        emptyLayout.setVisibility(View.VISIBLE);
                        deepScanButton.setVisibility(View.VISIBLE);
                    }
                }, new DialogClickListener() {
                    @Override
                    public void onClick() {
                        builder.dismiss();
                        emptyLayout.setVisibility(View.VISIBLE);
                        deepScanButton.setVisibility(View.VISIBLE);
                        PermissionUtils.openAppSettings(activity);
                    }
                });
        builder.show();
    }

    @Override
    protected void initData() {
        // Pairs with presenter.release in onDestroy.
        presenter.attach();
    }

    @Override
    protected void initView(View view) {
        // Only looks up views; listeners and the adapter are wired in setListeners.
        albumList = view.findViewById(R.id.local_video_listview);
        scanButton = view.findViewById(R.id.local_video_scan);
        deleteButton = view.findViewById(R.id.local_video_delete);
        cancelDeleteButton = view.findViewById(R.id.local_video_cancel_delete);
        whiteLine = view.findViewById(R.id.local_video_white_line);
        deleteMenuLayout = view.findViewById(R.id.delete_menu_layout);
        deleteVideoView = view.findViewById(R.id.menu_item_delete_video);
        selectAllView = view.findViewById(R.id.menu_item_select_all);
        loadingView = view.findViewById(R.id.loading_view);
        emptyLayout = view.findViewById(R.id.ll_empty);
        deepScanButton = view.findViewById(R.id.btn_deep_scan);
    }

    @Override
    protected void setListeners(View view) {
        albumList.setOnScrollListener(this);
        // The adapter is built in onCreate, so this call depends on onCreate having already run.
        albumList.setAdapter(adapter);
        scanButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        cancelDeleteButton.setOnClickListener(this);
        selectAllView.setOnClickListener(this);
        deleteVideoView.setOnClickListener(this);
        scanButton.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the empty view's layout space, unlike GONE; showVideos or a dialog
        // decides its final state.
        emptyLayout.setVisibility(View.INVISIBLE);
        deepScanButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album;
    }

    public boolean isInEditMode() {
        // False until onCreate has built the adapter.
        return adapter != null && adapter.isCheckMode();
    }

    public void openEpisodes(Album album) {
        Intent episodeIntent = new Intent(activity, EpisodeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("album", album);
        episodeIntent.putExtras(bundle);
        activity.startActivity(episodeIntent);
    }

    public void handleKeyEvent(int keyCode, KeyEvent event) {
        // Every key leaves edit mode with a list update, whatever the key code or event.
        if (presenter != null)
            presenter.setEditMode(false, true);
    }


    @Override
    public int getItemCount() {
        // Zero when there is no adapter, otherwise the adapter's count.
        return (adapter == null || adapter.getCount() == 0) ? 0 : adapter.getCount();
    }

    @Override
    public void clearSelection() {

    }

    @Override
    public void setCancelButtonVisibility(int visibility) {
        cancelDeleteButton.setVisibility(visibility);
    }

    @Override
    public void setAllChecked(boolean isChecked) {
        adapter.checkAll(isChecked);
    }

    @Override
    public int getDeleteMenuVisibility() {
        return deleteMenuLayout.getVisibility();
    }

    @Override
    public void showLoading(String msg) {
        // The message is not displayed; only the loading animation is started.
        loadingView.smoothToShow();
    }

    @Override
    public void setSelectAllText(String text) {
        selectAllView.setText(text);
    }

    @Override
    public int getCheckedCount() {
        // Zero before the adapter exists.
        return adapter != null ? adapter.getCheckedCount() : 0;
    }

    @Override
    public void setEditMode(boolean show, boolean listUpdate) {
        // No effect before the adapter exists.
        if (adapter != null)
            adapter.setCheckMode(show, listUpdate);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        presenter.onItemCheckChanged(buttonView, isChecked);
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        switch (id) {
            case R.id.video_layout:
                onVideoClicked(v);
                break;
            case R.id.local_video_scan:
                checkPermissionAndScan();
                break;
            case R.id.local_video_cancel_delete:
                presenter.setEditMode(false, true);
                break;
            case R.id.local_video_delete:
                presenter.setEditMode(true, true);
                break;
            case R.id.menu_item_select_all:
                presenter.toggleCheckAll();
                break;
            case R.id.menu_item_delete_video:
                deleteSelectedVideos();
                break;
            case R.id.btn_deep_scan: // 深扫按钮直接检查权限并扫描
                checkPermissionAndScan();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the fragment's view exists, which setListeners relies on.
        adapter = new AlbumAdapter(this.activity, this, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the presenter attached in initData.
        presenter.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list from the cached videos rather than starting a scan.
        showVideos(VideoCache.getInstance().getAllVideos());
    }

    public boolean toggleItemCheck(View itemView) {
        return adapter.toggleCheck(itemView);
    }

    @Override
    public void setDeleteButtonVisibility(int visibility) {
        deleteButton.setVisibility(visibility);
    }

    @Override
    public void setDeleteMenuVisibility(int visibility) {
        deleteMenuLayout.setVisibility(visibility);
    }

    @Override
    public void setDeleteVideoTextColor(int color) {
        deleteVideoView.setTextColor(color);
    }

    @Override
    public void setItemsChecked(boolean isChecked) {
        adapter.changeCheckedCount(isChecked);
    }

    @Override
    public void setDeleteVideoEnabled(boolean enabled) {
        deleteVideoView.setEnabled(enabled);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // In delete mode only the idle state is taken, so scrolling cannot stay true.
        if (presenter.isInDeleteMode() && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) return;

        // Fling and drag mark the list busy, while idle or any other state clears the flag, resets
        // the scan button background and runs a deferred scan. For example, tapping scan mid-fling
        // sets scanPending and shows loading, and the scan starts once the fling stops.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                scrolling = true;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            default:
                scrolling = false;
                scanButton.setBackgroundResource(R.drawable.scan_selector);
                if (scanPending) {
                    scanPending = false;
                    presenter.startScan();
                }
                break;
        }
    }

    @Override
    public void showVideos(List<Video> videos) {
        // videos must not be null. Only a non-empty list reaches the adapter; an empty one just
        // swaps the list view for the empty layout.
        if (videos.size() > 0) {
            Logger.log("AlbumFragment", "video num:" + videos.size());
            albumList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            adapter.setData(videos);
        } else {
            Logger.log("AlbumFragment", "video num:" + 0);
            albumList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setHeaderVisibility(int visibility) {

    }

    @Override
    public void setScanVisibility(int visibility) {
        scanButton.setVisibility(visibility);
    }

    @Override
    public void setListVisibility(int visibility) {
        albumList.setVisibility(visibility);
    }

    @Override
    public void setWhiteLineVisibility(int visibility) {
        whiteLine.setVisibility(visibility);
    }

    @Override
    public void setDeleteVideoText(String text) {
        deleteVideoView.setText(text);
    }

    @Override
    public void hideLoading() {
        // Pairs with showLoading.
        loadingView.smoothToHide();
    }

    @Override
    public void setEmptyViewVisibility(int visibility) {
        emptyLayout.setVisibility(visibility);
    }
}
