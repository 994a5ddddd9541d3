/*
 * Shows the videos of one album as a selectable episode list and acts as the view for
 * EpisodePresenter. The presenter handles selection, button text and conversion and writes them
 * back through the EpisodeView setters. The album arrives as a serializable intent extra, and its
 * videos are copied into the shared AlbumVideoCache.videos list, which loadData hands to the
 * adapter. bindViews builds the adapter and presenter, and loadData initialises the presenter
 * before attaching the adapter and its videos.
 */
package com.torveren.videoconvert.activity.fragment;

import store.AlbumVideoCache;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selnonia.loading.LoadingView;
import com.torveren.videoconvert.R;
import com.torveren.videoconvert.activity.adapter.EpisodeAdapter;
import com.torveren.videoconvert.activity.base.BaseFragment;
import com.torveren.videoconvert.bean.Album;
import com.torveren.videoconvert.bean.Video;

import java.util.List;

import contract.EpisodeView;
import presenter.EpisodePresenter;

/**
 * 剧集列表页面
 */
public class EpisodeFragment extends BaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, EpisodeView {
    private ListView listView;
    private EpisodeAdapter episodeAdapter;
    private EpisodePresenter episodePresenter;
    private ImageView selectAllButton;
    private TextView deselectAllButton;
    private View contentLayout;
    private LinearLayout bottomLayout;
    private TextView convertButton;
    private TextView toggleAllButton;
    private TextView titleText;
    private LoadingView loadingView;
    private Album album;

    /**
     * The shared cache is cleared only when extras exist; with no extras it keeps whatever it
     * already held, and an album without videos leaves it empty.
     */
    private void loadAlbumFromIntent() {
        Bundle bundle = activity.getIntent().getExtras();
        if (bundle != null) {
            AlbumVideoCache.videos.clear();
            album = (Album) bundle.getSerializable("album");
            if (album != null && album.videos != null) {
                AlbumVideoCache.videos.addAll(album.videos);
            }
        }
    }

    @Override
    public void setSelectAllVisible(int visibility) {
        selectAllButton.setVisibility(visibility);
    }

    @Override
    public int getTotalCount() {
        // Returns 0 until bindViews has created the adapter, as getCheckedCount also does.
        if (episodeAdapter == null) {
            return 0;
        }
        return episodeAdapter.getCount();
    }

    @Override
    public void setDeselectAllVisible(int visible) {
        deselectAllButton.setVisibility(visible);
    }

    @Override
    public void setConvertTextColor(int color) {
        convertButton.setTextColor(color);
    }

    @Override
    public void setItemsChecked(boolean checked) {
        episodeAdapter.setChecked(checked);
    }

    @Override
    public void setCheckAll(boolean checkAll) {
        episodeAdapter.setCheckAll(checkAll);
    }

    /**
     * The tip text is ignored; only the loading view is shown.
     */
    @Override
    public void showLoading(String tip) {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.smoothToShow();
    }

    @Override
    public void setToggleText(String text) {
        toggleAllButton.setText(text);
    }

    @Override
    public void setBottomVisible(int visible) {
        bottomLayout.setVisibility(visible);
    }

    @Override
    public void setContentVisible(int visible) {
        contentLayout.setVisibility(visible);
    }

    @Override
    public void hideLoading() {
        loadingView.smoothToHide();
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void setConvertText(String text) {
        convertButton.setText(text);
    }

    @Override
    public int getCheckedCount() {
        if (episodeAdapter != null) {
            return episodeAdapter.getCheckedCount();
        }
        return 0;
    }

    @Override
    public void setVideos(List<Video> videos) {
        episodeAdapter.setVideos(videos);
    }

    @Override
    public void setConvertEnabled(boolean enabled) {
        convertButton.setEnabled(enabled);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        episodePresenter.onItemChecked(buttonView, isChecked);
    }

    /**
     * The icon selects all and the deselect button clears all, both through setAllSelected; the
     * select_all_button id, bound to toggleAllButton, switches between the two through toggleAll.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.select_all_icon:
                // 全选按钮
                episodePresenter.setAllSelected(true, true);
                break;

            case R.id.deselect_all_button:
                // 取消选择全部按钮
                episodePresenter.setAllSelected(false, true);
                break;

            case R.id.convert_text:
                // The adapter's current selection is passed to the presenter's convert.
                List<Video> videoList = episodeAdapter.getSelectedVideos();
                episodePresenter.convert(videoList);
                break;

            case R.id.select_all_button:
                episodePresenter.toggleAll();
                break;

            case R.id.episode_more_button:
                // 更多按钮
                episodePresenter.onMoreClick(view);
                break;

            default:
                break;
        }
    }

    @Override
    public void setSelectMode(boolean selectMode, boolean refresh) {
        if (episodeAdapter != null) {
            episodeAdapter.setSelectMode(selectMode, refresh);
        }
    }

    @Override
    public boolean isViewChecked(View view) {
        return episodeAdapter.isChecked(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_episode;
    }

    @Override
    protected void bindViews(View view) {
        // setupViews relies on the album and views set here, and the adapter and presenter exist
        // before any listener is attached.
        loadAlbumFromIntent();
        episodeAdapter = new EpisodeAdapter(activity, this, this);
        episodePresenter = new EpisodePresenter(activity, this);

        listView = view.findViewById(R.id.episode_list_view);
        selectAllButton = view.findViewById(R.id.select_all_icon);
        deselectAllButton = view.findViewById(R.id.deselect_all_button);
        contentLayout = view.findViewById(R.id.content_layout);
        bottomLayout = view.findViewById(R.id.episode_bottom_layout);
        convertButton = view.findViewById(R.id.convert_text);
        toggleAllButton = view.findViewById(R.id.select_all_button);
        titleText = view.findViewById(R.id.title_text);
        loadingView = view.findViewById(R.id.pb);
        // The loading view starts hidden; showLoading and hideLoading switch both its visibility
        // and its animation.
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void loadData() {
        // The presenter is initialised before the adapter is attached and given the cached videos.
        episodePresenter.init();
        listView.setAdapter(episodeAdapter);
        setVideos(AlbumVideoCache.videos);
    }

    @Override
    protected void setupViews(View view) {
        selectAllButton.setOnClickListener(this);
        deselectAllButton.setOnClickListener(this);
        toggleAllButton.setOnClickListener(this);
        convertButton.setOnClickListener(this);

        // Without an album the title is left unchanged.
        if (album != null) {
            titleText.setText(album.title);
        }
    }
}
