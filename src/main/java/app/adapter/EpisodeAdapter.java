/*
 * Shows a flat list of videos as rows with a cover, name and size, plus labels for encrypted,
 * missing and new files, and a checkbox in check mode. setData copies a supplied list into the
 * adapter, and getView binds each row through a holder kept in the view tag. Selection is kept in
 * each Video's isUnderDelete flag, while checkedCount is a counter that callers step through
 * changeCheckedCount, setCheckMode and checkAll. Cover size uses the screen size read once in the
 * constructor.
 */
package app.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.TypedValue;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EpisodeAdapter extends BaseAdapter {

	private Activity activity;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private int itemWidth = 0;
	// 布局高度
	private int itemHeight = 0;
	// 布局预留的空间
	private int padding = 0;
	// 展示时时关闭的
	private boolean checkMode;
	// 选中的视频个数
	private int checkedCount = 0;
	private List<Video> videos = new ArrayList<Video>();
	private CompoundButton.OnCheckedChangeListener checkListener;
	private View.OnClickListener clickListener;

	class EpisodeViewHolder {
		public RelativeLayout layout;
		public TextView titleText;
		public TextView sizeText;
		public View dividerLine;
		public CheckBox checkBox;
		public TextView speedText;
		public ImageView newImage;
		public ImageView coverImage;
		public TextView encryptedText;
	}

	public EpisodeAdapter(Activity activity, CompoundButton.OnCheckedChangeListener checkListener,
			View.OnClickListener onClickListener) {
		this.activity = activity;
		this.checkListener = checkListener;
		this.clickListener = onClickListener;
		screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
		screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Entering check mode clears every isUnderDelete flag; leaving it keeps them. The counter
	 * resets in both cases.
	 */
	public void setCheckMode(boolean mode, boolean isNotify) {
		if (mode && videos != null) {
			for (int i = 0; i < videos.size(); ++i) {
				videos.get(i).isUnderDelete = false;
			}
		}
		this.checkMode = mode;
		checkedCount = 0;
		if (isNotify) {
			notifyDataSetChanged();
		}
	}

	public List<Video> getCheckedVideos() {
		List<Video> checkedVideos = new ArrayList<Video>();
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

	protected void loadCover(ImageView imageView, int defaultImage, String filepath) {
		resizeCover(imageView);
		VideoThumbLoader.loadVideoThumbnail(activity, imageView, filepath);
	}

	/**
	 * Caches a base size of half the screen width minus 25dp, at a 220:124 ratio, then scales the
	 * cover to 70% in portrait or 40% in landscape. At 1080 px wide with 3 px per dp, this gives
	 * (1080-75)/2 = 502 by 282, so the portrait cover is 351x197.
	 */
	protected void resizeCover(ImageView imgView) {

		if (padding == 0) {
			padding = AppUtils.dipToPx(imgView.getContext(), 25);
		}

		if (itemWidth == 0) {
			itemWidth = (screenWidth - padding) / 2;
			itemHeight = itemWidth * 124 / 220;
		}

		ViewGroup.LayoutParams lp = imgView.getLayoutParams();

		if (screenWidth < screenHeight) {
			lp.width = itemWidth * 7 / 10;
			lp.height = itemHeight * 7 / 10;
		} else {
			lp.width = itemWidth * 4 / 10;
			lp.height = itemHeight * 4 / 10;
		}

		imgView.setLayoutParams(lp);
	}

	/**
	 * Only a List in the first argument replaces the contents; any other first argument leaves
	 * them unchanged. The elements are copied into the adapter's own list, so later additions to
	 * the caller's list do not show until setData runs again. Returns false in every case.
	 */
	public boolean setData(Object... params) {
		if (params != null && params[0] instanceof List) {
			@SuppressWarnings("unchecked")
			List<Video> tempList = (List<Video>) params[0];
			videos.clear();
			videos.addAll(tempList);
			notifyDataSetChanged();
		}
		return false;
	}

	public void changeCheckedCount(boolean isAdd) {
		if (isAdd) {
			checkedCount++;
		} else {
			checkedCount--;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		EpisodeViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.listview_episode, null);
			holder = new EpisodeViewHolder();
			holder.layout = convertView.findViewById(R.id.local_video_layout);
			holder.sizeText = convertView.findViewById(R.id.tv_size);
			holder.checkBox = convertView.findViewById(R.id.delete_checkbox);
			holder.titleText = convertView.findViewById(R.id.item_title);
			holder.coverImage = convertView.findViewById(R.id.avator);
			holder.dividerLine = convertView.findViewById(R.id.divider_line);
			// Listeners are attached once, when the row is inflated; on rebind only the tags
			// change. The tags hold the row's Video so the shared listeners can find it.
			holder.checkBox.setOnCheckedChangeListener(checkListener);
			holder.speedText = convertView.findViewById(R.id.tv_speed);
			holder.newImage = convertView.findViewById(R.id.isNewLocalVideo);
			holder.encryptedText = convertView.findViewById(R.id.tv_encrypted);
			holder.layout.setOnClickListener(clickListener);
			convertView.setTag(holder);
		} else {
			holder = (EpisodeViewHolder) convertView.getTag();
		}

		holder.checkBox.setTag(videos.get(position));
		holder.layout.setTag(videos.get(position));
		holder.titleText.setText(videos.get(position).getName());
		holder.sizeText.setText(AppUtils.formatFileSize(videos.get(position).getSize()));

		if (videos.get(position).isEncrypted()) {
			holder.encryptedText.setVisibility(View.VISIBLE);
			holder.encryptedText.setText(activity.getResources().getString(R.string.encrypt_video));
		} else {
			holder.encryptedText.setVisibility(View.GONE);
		}

		// Checks the disk on each bind, and a missing file shows the lost label. For an existing
		// file the text is cleared, but the view's visibility is left as it was.
		File f = new File(videos.get(position).absPath);
		if (!f.exists()) {
			holder.speedText.setVisibility(View.VISIBLE);
			holder.speedText.setText(activity.getResources().getString(R.string.convert_detail_file_lost));
		} else {
			holder.speedText.setText("");
		}

		if (videos.get(position).isNew) {
			holder.newImage.setVisibility(View.VISIBLE);
		} else {
			holder.newImage.setVisibility(View.GONE);
		}

		// An .m3u8 playlist takes its cover from its first segment when firstTsPath is set, and
		// from the playlist path otherwise.
		if (videos.get(position).getAbsPath().endsWith(".m3u8")) {
			if (TextUtils.isEmpty(videos.get(position).firstTsPath)) {
				loadCover(holder.coverImage, R.mipmap.default_img, videos.get(position).getAbsPath());
			} else {
				loadCover(holder.coverImage, R.mipmap.default_img, videos.get(position).firstTsPath);
			}
		} else {
			loadCover(holder.coverImage, R.mipmap.default_img, videos.get(position).getAbsPath());
		}

		if (checkMode) {
			holder.checkBox.setChecked(videos.get(position).isUnderDelete);
			holder.checkBox.setVisibility(View.VISIBLE);
			// The divider is indented by 45dp in check mode, for example 135 px at 3 px per dp,
			// and reset to 0 otherwise.
			float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45,
					activity.getResources().getDisplayMetrics());
			holder.dividerLine.setPadding((int) px, 0, 0, 0);
		} else {
			holder.checkBox.setVisibility(View.GONE);
			holder.dividerLine.setPadding(0, 0, 0, 0);
		}
		return convertView;
	}

	/**
	 * Flipping the box fires checkListener. The result tells the caller whether check mode is on.
	 */
	public boolean toggleCheck(View view) {
		if (checkMode) {
			CheckBox cb = view.findViewById(R.id.delete_checkbox);
			cb.setChecked(!cb.isChecked());
		}
		return checkMode;
	}

	/**
	 * Sets every flag and makes checkedCount equal to the list size, or clears both, then redraws.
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

	@Override
	public int getCount() {
		return videos == null ? 0 : videos.size();
	}

	/**
	 * Returns null for every position; rows carry their Video in the view tags instead.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
}
