package app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torveren.videoconvert.R;
import com.torveren.videoconvert.bean.Video;

import app.util.AppUtils;
import app.util.VideoThumbLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The created videos ("works"). Selection is stored in Video.isUnderDelete, and checkboxes show
 * only in delete mode. The row (layout_work) carries its VideoViewHolder as tag, each checkbox its
 * Video.
 */
public class VideoListAdapter extends BaseAdapter {
    private Activity activity;
    private View.OnClickListener clickListener;
    private CompoundButton.OnCheckedChangeListener checkListener;
    private boolean deleteMode = false;
    private int checkedCount;
    private List<Video> videos = new ArrayList<Video>();

    public VideoListAdapter(Activity activity, View.OnClickListener clickListener,
            CompoundButton.OnCheckedChangeListener checkListener) {
        this.activity = activity;
        this.clickListener = clickListener;
        this.checkListener = checkListener;
    }

    /**
     * Returns a new list in adapter order.
     */
    public List<Video> getSelectedVideos() {
        List<Video> selectedVideos = new ArrayList<Video>();
        for (Video video : videos) {
            if (video.isUnderDelete) {
                selectedVideos.add(video);
            }
        }
        return selectedVideos;
    }

    /**
     * A null list empties the adapter. The checked count is taken from the new list.
     */
    public void setVideos(List<Video> datas) {
        videos.clear();
        checkedCount = 0;
        if (datas == null) {
            return;
        }
        for (Video video : datas) {
            videos.add(video);
            if (video.isUnderDelete) {
                checkedCount++;
            }
        }
    }

    public int getCheckedCount() {
        return checkedCount;
    }

    /**
     * Not clamped; the caller pairs calls with actual checkbox changes.
     */
    public void notifyItemChecked(boolean isChecked) {
        if (isChecked) {
            checkedCount++;
        } else {
            checkedCount--;
        }
    }

    public void selectAll(boolean checkAll) {
        for (Video video : videos) {
            video.isUnderDelete = checkAll;
        }
        checkedCount = checkAll ? videos.size() : 0;
        notifyDataSetChanged();
    }

    /**
     * Entering or leaving delete mode starts with nothing checked.
     */
    public void setDeleteMode(boolean isDelete, boolean notify) {
        deleteMode = isDelete;
        for (Video video : videos) {
            video.isUnderDelete = false;
        }
        checkedCount = 0;
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /**
     * In delete mode a row tap toggles the row's checkbox and returns true, so the row is not
     * played. Otherwise it returns false.
     */
    public boolean toggleCheck(View view) {
        if (deleteMode) {
            CheckBox cb = view.findViewById(R.id.checkbox);
            cb.setChecked(!cb.isChecked());
        }
        return deleteMode;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The tag is set before setChecked, so the listener fired by it sees this video.
     */
    private void bindCheckBox(VideoViewHolder holder, Video video) {
        holder.checkBox.setTag(video);
        if (deleteMode) {
            holder.checkBox.setChecked(video.isUnderDelete);
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        holder.checkBox.setOnCheckedChangeListener(checkListener);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_work, null);
            holder = new VideoViewHolder();
            holder.layout = convertView.findViewById(R.id.layout_work);
            holder.checkBox = convertView.findViewById(R.id.checkbox);
            holder.coverImage = convertView.findViewById(R.id.iv_cover);
            holder.titleText = convertView.findViewById(R.id.tv_video_title);
            holder.sizeText = convertView.findViewById(R.id.tv_video_size);
            convertView.setTag(holder);
        } else {
            holder = (VideoViewHolder) convertView.getTag();
        }
        Video video = videos.get(position);
        holder.video = video;
        holder.titleText.setText(video.name);
        holder.sizeText.setText(AppUtils.formatFileSize(video.size));
        holder.layout.setOnClickListener(clickListener);
        holder.layout.setTag(holder);

        bindCheckBox(holder, video);
        VideoThumbLoader.loadVideoThumbnail(activity, holder.coverImage, video.absPath);
        return convertView;
    }

    public static class VideoViewHolder {
        public Video video;
        RelativeLayout layout;
        CheckBox checkBox;
        ImageView coverImage;
        TextView titleText;
        TextView sizeText;
    }
}
