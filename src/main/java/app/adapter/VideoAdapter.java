/*
 * Lists videos for conversion; each row shows the video's order number, cover, size, conversion
 * status and, in m3u8 mode, a segment download count. setData numbers the videos from 1 in list
 * order and redraws, and getView binds each row through a holder cached in the view tag. Selection
 * is kept in each Video's isUnderDelete flag, with checkedCount as a separate counter. checkMode
 * starts true and nothing in this class changes it, so the checkboxes always show.
 */
package app.adapter;

import android.app.Activity;
import android.text.TextUtils;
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

public class VideoAdapter extends BaseAdapter {
	private Activity activity;
	private CompoundButton.OnCheckedChangeListener checkListener;
	private View.OnClickListener clickListener;
	/**
	 * Holds the 25dp padding in pixels, cached on the first resize; coverWidth and coverHeight
	 * hold the cached base size.
	 */
	private int itemWidth = 0;
	private int screenWidth = 0;
	private int screenHeight = 0;
	// 视频截图的宽高
	private int coverWidth = 0;
	private int coverHeight = 0;
	private boolean checkMode = true;
	// 选中的个数
	private int checkedCount;
	private List<Video> videos = new ArrayList<Video>();
	/**
	 * Set once in the constructor; only this decides whether unfinished videos can show download
	 * progress.
	 */
	private boolean isM3u8Model;

	public VideoAdapter(Activity activity, CompoundButton.OnCheckedChangeListener checkListener,
			View.OnClickListener clickListener, boolean isM3u8Model) {
		this.activity = activity;
		this.checkListener = checkListener;
		this.clickListener = clickListener;
		screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
		screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
		this.isM3u8Model = isM3u8Model;
	}

	private void loadCover(ImageView imageView, Video video) {
		resizeCover(imageView);
		if (video.absPath.endsWith(".m3u8")) {
			if (TextUtils.isEmpty(video.firstTsPath)) {
				VideoThumbLoader.loadVideoThumbnail(activity, imageView, video.absPath);
			} else {
				VideoThumbLoader.loadVideoThumbnail(activity, imageView, video.firstTsPath);
			}
		} else {
			VideoThumbLoader.loadVideoThumbnail(activity, imageView, video.absPath);
		}
	}

	/**
	 * Base size is half the screen width minus the padding, at a 220:124 ratio, scaled to 70% in
	 * portrait or 40% in landscape. Example at 1080x1920 with 3 px per dp: (1080-75)/2 = 502,
	 * 502*124/220 = 282, so the portrait cover is 351x197. Orientation comes from the screen size
	 * read in the constructor.
	 */
	private void resizeCover(ImageView imageView) {
		if (itemWidth == 0) {
			itemWidth = AppUtils.dipToPx(imageView.getContext(), 25);
		}

		if (coverWidth == 0) {
			coverWidth = (screenWidth - itemWidth) / 2;
			coverHeight = coverWidth * 124 / 220;
		}

		ViewGroup.LayoutParams lp = imageView.getLayoutParams();

		if (screenWidth < screenHeight) {
			lp.width = coverWidth * 7 / 10;
			lp.height = coverHeight * 7 / 10;
		} else {
			lp.width = coverWidth * 4 / 10;
			lp.height = coverHeight * 4 / 10;
		}

		imageView.setLayoutParams(lp);
	}

	/**
	 * The Video tag lets the shared checkListener identify the row's item.
	 */
	private void bindCheckBox(VideoViewHolder viewHolder, Video video) {
		viewHolder.checkBox.setTag(video);
		if (checkMode) {
			viewHolder.checkBox.setChecked(video.isUnderDelete);
			viewHolder.checkBox.setVisibility(View.VISIBLE);
		} else {
			viewHolder.checkBox.setVisibility(View.GONE);
		}
		viewHolder.checkBox.setOnCheckedChangeListener(checkListener);
	}

	/**
	 * A converted video shows the success text; any other video shows the waiting text.
	 */
	private void bindStatus(VideoViewHolder viewHolder, Video video) {
		if (video.isConverted) {
			viewHolder.statusText.setText(activity.getResources().getString(R.string.status_success));
		} else {
			viewHolder.statusText.setText(activity.getResources().getString(R.string.status_waiting));
		}
	}

	public ArrayList<Video> getCheckedVideos() {
		ArrayList<Video> checkedVideos = new ArrayList<Video>();
		for (Video video : videos) {
			if (video.isUnderDelete) {
				checkedVideos.add(video);
			}
		}
		return checkedVideos;
	}

	public int getCheckedCount() {
		return checkedCount;
	}

	/**
	 * Writes priority 1, 2, 3 and so on onto the Video objects themselves in list order,
	 * overwriting any earlier value; the row number shown comes from it. The list must not be
	 * null.
	 */
	public void setData(List<Video> datas) {
		videos.clear();
		int index = 0;
		for (Video video : datas) {
			video.priority = ++index;
			videos.add(video);
		}
		notifyDataSetChanged();
	}

	/**
	 * The counter moves by one per call, with no bound, so it tracks the flags only while calls
	 * match real checkbox changes.
	 */
	public void changeCheckedCount(boolean isAdd) {
		if (isAdd) {
			checkedCount++;
		} else {
			checkedCount--;
		}
	}

	public boolean toggleCheck(View view) {
		if (checkMode) {
			CheckBox cb = view.findViewById(R.id.checkbox);
			cb.setChecked(!cb.isChecked());
		}
		return checkMode;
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		VideoViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.listview_convert, null);
			holder = new VideoViewHolder();
			holder.layout = convertView.findViewById(R.id.video_layout);
			holder.checkBox = convertView.findViewById(R.id.checkbox);
			holder.coverImage = convertView.findViewById(R.id.iv_cover);
			holder.titleText = convertView.findViewById(R.id.tv_video_title);
			holder.sizeText = convertView.findViewById(R.id.tv_video_size);
			holder.statusText = convertView.findViewById(R.id.tv_status);
			holder.downloadText = convertView.findViewById(R.id.tv_download_stutas);
			holder.encryptedText = convertView.findViewById(R.id.tv_encrypted);
			holder.seqText = convertView.findViewById(R.id.tv_video_seq);
			convertView.setTag(holder);
		} else {
			holder = (VideoViewHolder) convertView.getTag();
		}
		final Video video = videos.get(position);
		holder.video = video;
		holder.titleText.setText(video.name);
		holder.sizeText.setText(AppUtils.formatFileSize(video.size));
		if (video.isEncrypted()) {
			holder.encryptedText.setVisibility(View.VISIBLE);
			holder.encryptedText.setText(activity.getResources().getString(R.string.encrypt_video));
		} else {
			holder.encryptedText.setVisibility(View.GONE);
		}

		// Progress shows only for an unfinished video in m3u8 mode for which isUcVideo is false,
		// as real over declared segment counts, e.g. 12/40.
		if (video.isDownloadFinish()) {
			holder.downloadText.setVisibility(View.GONE);
		} else {
			if (!isM3u8Model) {
				holder.downloadText.setVisibility(View.GONE);
			} else {
				// UC视频不显示下载进度
				if (video.isUcVideo()) {
					holder.downloadText.setVisibility(View.GONE);
					holder.downloadText.setText("");
				} else {
					holder.downloadText.setVisibility(View.VISIBLE);
					holder.downloadText.setText(video.getRealTsNum() + "/" + video.getDeclaredTsNum());
				}
			}
		}

		holder.seqText.setText(String.valueOf(video.priority));
		holder.layout.setOnClickListener(clickListener);
		// Tagging the layout with the holder lets clickListener read holder.video for the tapped
		// row.
		holder.layout.setTag(holder);

		bindCheckBox(holder, video);
		bindStatus(holder, video);
		loadCover(holder.coverImage, video);
		return convertView;
	}

	/**
	 * Sets every flag and makes checkedCount equal to the list size, or clears both, then redraws
	 * so the boxes match.
	 */
	public void checkAll(boolean checkAll) {
		if (videos == null)
			return;

		for (Video video : videos) {
			if (checkAll) {
				video.isUnderDelete = true;
			} else {
				video.isUnderDelete = false;
			}
		}

		if (checkAll) {
			checkedCount = videos.size();
		} else {
			checkedCount = 0;
		}

		notifyDataSetChanged();
	}

	public class VideoViewHolder {
		Video video;
		RelativeLayout layout;
		CheckBox checkBox;
		ImageView coverImage;
		TextView titleText;
		TextView sizeText;
		TextView statusText;
		TextView downloadText;
		TextView encryptedText;
		TextView seqText;
	}
}
