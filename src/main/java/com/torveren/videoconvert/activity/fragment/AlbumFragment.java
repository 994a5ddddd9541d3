/*
 * Shows a list of scanned media entries with a multi-select mode, as the view half of a presenter
 * pair. Clicks, check changes and scroll-state changes are forwarded to AlbumPresenter, which
 * drives the screen back through the AlbumView setters for buttons, bars, texts, mask and loading
 * state. Loading is gated by PermissionHelper: held permissions load at once, a permanent denial
 * leads to the settings screen, and otherwise an explanatory dialog comes before the runtime
 * request. A scan asked for while the list is being dragged or flung waits until scrolling goes
 * idle, and onResume refills the list from ConvertWorksManager's shared video list.
 */
package com.torveren.videoconvert.activity.fragment;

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

import androidx.annotation.Nullable;

import com.selnonia.loading.LoadingView;
import com.selnonia.rtextview.RTextView;
import com.torveren.videoconvert.R;
import com.torveren.videoconvert.activity.EpisodeActivity;
import com.torveren.videoconvert.activity.adapter.AlbumAdapter;
import com.torveren.videoconvert.activity.base.BaseFragment;
import com.torveren.videoconvert.bean.Album;
import com.torveren.videoconvert.bean.Video;

import works.ConvertWorksManager;

import permission.PermissionRequest;

import listener.DialogListener;

import callback.PermissionCallback;

import toast.ToastUtil;

import dialog.AlertDialogBuilder;

import util.PermissionHelper;

import contract.AlbumView;

import presenter.AlbumPresenter;

import event.ConvertEventHelper;

import java.util.List;

/**
 * Implements AlbumView for its presenter and is itself the click, checked-change and scroll
 * listener for its own views and the adapter.
 */
public class AlbumFragment extends BaseFragment implements AlbumView, View.OnClickListener, CompoundButton.OnCheckedChangeListener, AbsListView.OnScrollListener {

    /**
     * Built in onCreate, not the constructor; hasSelection, getItemCount, getCheckedCount and
     * updateSelection return a default or do nothing while it is still null.
     */
    private AlbumAdapter adapter;
    /**
     * Created in the constructor with this fragment as its view, so it exists for every lifecycle
     * and listener callback and is released in onDestroy.
     */
    private AlbumPresenter presenter;

    private ListView listView;
    private ImageView backButton;
    private ImageView selectAllButton;
    private TextView deselectAllButton;
    private LinearLayout bottomBar;
    private TextView hintText;
    private TextView actionText;
    private View maskView;
    private RelativeLayout emptyView;
    private RTextView retryButton;
    private LoadingView loadingView;

    /**
     * True while the list is touch-scrolled or flung; loadAlbums reads it to decide whether to
     * scan now or defer.
     */
    private boolean isScrolling;
    /**
     * Set when a scan is deferred; the next idle scroll state clears it and starts the scan, so
     * each deferral yields one scan.
     */
    private boolean scanPending;

    public AlbumFragment() {
        presenter = new AlbumPresenter(this);
    }


    /**
     * Dispatches by view id: back and retry both re-run the permission check and reload, the title
     * text toggles select-all, and rows with id item_rl go to onItemClick.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                checkPermissionAndLoad();
                break;
            case R.id.select_all_btn:
                presenter.setSelectMode(true, true);
                break;
            case R.id.deselect_all_btn:
                presenter.setSelectMode(false, true);
                break;
            case R.id.title_tv:
                presenter.toggleSelectAll();
                break;
            case R.id.action_tv:
                handleSelectedAlbums();
                break;
            case R.id.retry_btn:
                checkPermissionAndLoad();
                break;
            case R.id.item_rl:
                onItemClick(v);
                break;
            default:
                break;
        }

    }

    /**
     * The row's tag holds the adapter's ViewHolder and its album. The adapter gets the click
     * first; only when handleItemClick returns false does the album open, either as an episode
     * screen when it has episodes or through the presenter otherwise.
     */
    private void onItemClick(View itemView) {
        AlbumAdapter.ViewHolder viewHolder = (AlbumAdapter.ViewHolder) itemView.getTag();
        final Album album = viewHolder.album;
        if (!toggleItemCheck(itemView)) {
            if (album.hasEpisode()) {
                openEpisode(album);
            } else {
                presenter.onAlbumClick(album);
            }
        }
    }

    /**
     * Reports an "album" event, hides the empty view and shows the spinner before the scan starts
     * or is deferred.
     */
    private void loadAlbums() {
        ConvertEventHelper.onEvent(activity, "album");
        emptyView.setVisibility(View.GONE);
        showLoading("");
        // isScrolling is set by onScrollStateChanged; while it is true, the scan waits until the
        // list goes idle.
        if (!isScrolling) {
            presenter.scanAlbums();
        } else {
            scanPending = true;
        }
    }

    /**
     * Three outcomes: permissions held loads immediately, a permanent denial shows the dialog that
     * leads to settings, and any other case shows the scan dialog whose second button issues the
     * runtime request.
     */
    private void checkPermissionAndLoad() {
        if (PermissionHelper.hasPermissions(activity)) {
            loadAlbums();
            return;
        }
        if (PermissionHelper.isPermanentlyDenied(activity)) {
            showPermissionDialog();
        } else {
            showScanDialog(true);
        }
    }

    private void handleSelectedAlbums() {
        List<Album> selected = adapter.getSelectedAlbums();
        presenter.handleSelectedAlbums(selected);
    }

    /**
     * Asks for every permission PermissionHelper lists; loading starts only when all are granted.
     * Any refusal, even a partial one, shows a toast and the empty view with its retry button,
     * which routes back through checkPermissionAndLoad.
     */
    private void requestPermissions() {
        String[] permissions = PermissionHelper.getPermissions();
        PermissionRequest.with(this).permissions(permissions).callback(new PermissionCallback() {

            @Override
            public void onResult(boolean allGranted, List<String> grantedList, List<String> refusedList) {
                if (allGranted) {
                    loadAlbums();
                    return;
                }
                ToastUtil.show(activity, activity.getResources().getString(R.string.convert_permission_denied_tips));
                emptyView.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.VISIBLE);
            }

        });
    }

    /**
     * The first listener only dismisses and reveals the empty view with its retry button; the
     * second dismisses and starts the runtime permission request.
     */
    private void showScanDialog(boolean grantPermission) {
        String title = this.activity.getResources().getString(R.string.convert_scan_video_title);
        String subTitle = this.activity.getResources().getString(R.string.convert_scan_video_tip);
        AlertDialogBuilder dialog = new AlertDialogBuilder(this.activity);
        dialog.setTitle(title).setMessage(subTitle).setStyle(2)
                .setButtons(this.activity.getResources().getString(R.string.convert_action_cancel), this.activity.getResources().getString(R.string.convert_action_ok))
                .setListeners(new DialogListener() {
                    @Override
                    public void onClick() {
                        // The listeners capture the local builder, so dismissing here closes the
                        // same dialog shown below.
                        dialog.dismiss();
                        emptyView.setVisibility(View.VISIBLE);
                        retryButton.setVisibility(View.VISIBLE);
                    }
                }, new DialogListener() {

                    @Override
                    public void onClick() {
                        dialog.dismiss();
                        requestPermissions();
                    }
                });
        dialog.show();
    }

    /**
     * Both listeners leave the empty view and retry button visible, so after returning from the
     * settings screen opened by the second one the user can tap retry to run the permission check
     * again.
     */
    private void showPermissionDialog() {
        String title = this.activity.getResources().getString(R.string.convert_obtain_permission_title);
        String tip = this.activity.getResources().getString(R.string.convert_obtain_permission_tip);
        AlertDialogBuilder dialog = new AlertDialogBuilder(this.activity);
        dialog.setTitle(title).setMessage(tip).setStyle(2)
                .setButtons(this.activity.getResources().getString(R.string.convert_action_cancel), this.activity.getResources().getString(R.string.convert_action_ok))
                .setListeners(
                        new DialogListener() {
                            @Override
                            public void onClick() {
                                dialog.dismiss();
                                emptyView.setVisibility(View.VISIBLE);
                                retryButton.setVisibility(View.VISIBLE);
                            }
                        },
                        new DialogListener() {
                            @Override
                            public void onClick() {
                                dialog.dismiss();
                                emptyView.setVisibility(View.VISIBLE);
                                retryButton.setVisibility(View.VISIBLE);
                                PermissionHelper.openSettings(activity);
                            }
                        });
        dialog.show();
    }

    /**
     * False until onCreate has built the adapter.
     */
    public boolean hasSelection() {
        return adapter != null && adapter.hasSelection();
    }

    /**
     * The album goes in as a Serializable extra under the key "album", the key a reader of the
     * intent has to use.
     */
    public void openEpisode(Album data) {
        Intent intent = new Intent(activity, EpisodeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("album", data);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * The key code and event are not inspected: any back key handled here leaves select mode
     * through the presenter.
     */
    public void onBackKey(int keyCode, KeyEvent keyEvent) {
        if (presenter != null) {
            presenter.setSelectMode(false, true);
        }
    }

    @Override
    public void setSelectAllVisibility(int visibility) {
        this.selectAllButton.setVisibility(visibility);
    }

    /**
     * Reports 0 before the adapter exists, so the presenter can query it at any point.
     */
    @Override
    public int getItemCount() {
        if (this.adapter == null) {
            return 0;
        }
        return this.adapter.getCount();
    }

    /**
     * The presenter's count visibility is applied to the deselect-all button.
     */
    @Override
    public void setCountVisibility(int visibility) {
        deselectAllButton.setVisibility(visibility);
    }

    /**
     * The count color is applied to the action text, the view that also triggers
     * handleSelectedAlbums.
     */
    @Override
    public void setCountTextColor(int color) {
        this.actionText.setTextColor(color);
    }

    @Override
    public void setItemsChecked(boolean checked) {
        adapter.setItemsChecked(checked);
    }

    @Override
    public void setAllChecked(boolean checked) {
        adapter.setAllChecked(checked);
    }

    /**
     * The tip text is not shown; only the loading animation fades in.
     */
    @Override
    public void showLoading(String tip) {
        loadingView.smoothToShow();
    }

    /**
     * The title lands in title_tv, the same view whose tap toggles select-all.
     */
    @Override
    public void setTitle(String title) {
        hintText.setText(title);
    }

    @Override
    public void setBottomBarVisibility(int visibility) {
        this.bottomBar.setVisibility(visibility);
    }

    @Override
    public void setMaskVisibility(int visibility) {
        this.maskView.setVisibility(visibility);
    }

    @Override
    public void hideLoading() {
        loadingView.smoothToHide();
    }

    @Override
    public void setActionText(String text) {
        actionText.setText(text);
    }

    @Override
    public int getCheckedCount() {
        if (adapter != null) {
            return adapter.getCheckedCount();
        }
        return 0;
    }

    /**
     * A non-empty list replaces the adapter's data and shows the list; an empty one hides the list
     * and shows the empty view, leaving the adapter's earlier data in place.
     */
    @Override
    public void showVideos(List<Video> videos) {
        if (videos.size() > 0) {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter.setVideos(videos);
        } else {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setActionEnabled(boolean enabled) {
        this.actionText.setEnabled(enabled);
    }

    /**
     * Check changes are passed to the presenter unchanged, together with the button that changed.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        presenter.onCheckedChanged(buttonView, isChecked);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One adapter per fragment instance, given this fragment as both its second and third
        // arguments.
        adapter = new AlbumAdapter(activity, this, this);
    }

    /**
     * Only looks up views; listeners and first visibility states are set in setupViews.
     */
    @Override
    protected void bindViews(View view) {
        listView = view.findViewById(R.id.lv_folder);
        backButton = view.findViewById(R.id.back_btn);
        selectAllButton = view.findViewById(R.id.select_all_btn);
        deselectAllButton = view.findViewById(R.id.deselect_all_btn);
        maskView = view.findViewById(R.id.root_mask);
        bottomBar = view.findViewById(R.id.layout_tips_select);
        actionText = view.findViewById(R.id.action_tv);
        hintText = view.findViewById(R.id.title_tv);
        loadingView = view.findViewById(R.id.loading_view);
        emptyView = view.findViewById(R.id.rl_empty);
        retryButton = view.findViewById(R.id.retry_btn);
    }

    /**
     * The first data load is delegated to the presenter's init.
     */
    @Override
    protected void loadData() {
        presenter.init();
    }

    @Override
    protected void setupViews(View view) {
        listView.setOnScrollListener(this);
        listView.setAdapter(this.adapter);
        backButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        deselectAllButton.setOnClickListener(this);
        hintText.setOnClickListener(this);
        actionText.setOnClickListener(this);
        backButton.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the empty view's space in the layout until a load or
        // its result decides what to show.
        emptyView.setVisibility(View.INVISIBLE);
        retryButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter lives exactly as long as this fragment instance, from the constructor to
        // here.
        presenter.destroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Each resume repopulates from the shared ConvertWorksManager list, so changes made while
        // another screen was in front appear on return.
        showVideos(ConvertWorksManager.getInstance().getVideoList());
    }

    /**
     * Only scroll-state changes are used; position updates are ignored.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // In select mode only the idle state is taken, so isScrolling cannot stay true.
        if (presenter.isSelectMode() && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            return;
        }
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                isScrolling = true;
                break;
            // Idle, or any state other than fling and touch scroll, ends scrolling, restores the
            // back button background and runs a deferred scan.
            default:
                isScrolling = false;
                backButton.setBackgroundResource(R.drawable.selector_button_back);
                if (scanPending) {
                    // Cleared before scanning so that a later idle state does not start the same
                    // deferred scan again.
                    scanPending = false;
                    presenter.scanAlbums();
                }
                break;
        }
    }

    @Override
    public void setBackButtonVisibility(int visibility) {
        this.backButton.setVisibility(visibility);
    }

    @Override
    public int getBottomBarVisibility() {
        return this.bottomBar.getVisibility();
    }

    /**
     * Forwards the select mode and invalidate flag to the adapter; does nothing before onCreate.
     */
    @Override
    public void updateSelection(boolean select, boolean invalidate) {
        if (this.adapter != null) {
            this.adapter.setSelectMode(select, invalidate);
        }
    }

    /**
     * Returns whether the adapter consumed the click; onItemClick opens the album only when this
     * is false.
     */
    public boolean toggleItemCheck(View view) {
        return this.adapter.handleItemClick(view);
    }

    @Override
    public void setListVisibility(int visibility) {
        this.listView.setVisibility(visibility);
    }

    @Override
    public void onLoadMoreVisibility(int visibility) {

    }

}
