/*
 * Groups a flat list of videos into folder albums and shows each album as a list row with a cover
 * thumbnail, size, video count and an optional checkbox. setData clears the albums, buckets every
 * video by its folder, sorts the result and redraws; getView then binds one album per row and
 * sizes the cover from the screen size read in the constructor. Selection is kept in each Album's
 * selected flag. checkedCount is a separate counter that callers keep in step through
 * changeCheckedCount, setCheckMode and checkAll. When file operations are enabled, a long press
 * opens a dialog that moves or copies the album's files into the public DCIM folder, or shows the
 * album's details.
 */
package app.adapter;

import android.app.Activity;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnonia.schedule.WorkManagerAgent;
import com.selnonia.toolkit.utils.StringFormatUtils;
import com.torveren.videoconvert.R;
import com.torveren.videoconvert.bean.Album;
import com.torveren.videoconvert.bean.Video;

import app.util.AppUtils;
import app.util.VideoThumbLoader;
import listener.DialogClickListener;
import listener.OnDialogItemClickListener;
import dialog.AlertDialogBuilder;
import dialog.ListDialog;
import config.AppConfig;
import app.io.TextFileWriter;
import toast.ToastUtils;
import logging.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlbumAdapter extends BaseAdapter {

	private Activity activity;
	private CompoundButton.OnCheckedChangeListener checkListener;
	private View.OnClickListener clickListener;
	private int itemWidth = 0;
	// 布局高度
	private int itemHeight = 0;
	// 布局预留的空间
	private int padding = 0;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private boolean checkMode;
	// 选中的个数
	private int checkedCount;
	/**
	 * Rebuilt in place by setData; the reference itself is never reassigned.
	 */
	private List<Album> albums = new ArrayList<Album>();

	public AlbumAdapter(Activity activity, CompoundButton.OnCheckedChangeListener checkListener,
			View.OnClickListener clickListener) {
		this.activity = activity;
		this.checkListener = checkListener;
		this.clickListener = clickListener;
		screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
		screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * A video joins the first album whose name and dirPath both equal its dirName and dirPath;
	 * otherwise it starts a new album. A video with a null dirName or dirPath never matches, so
	 * each such video gets an album of its own. Example: videos in /a/x, /a/x and /b/x give two
	 * albums, of two videos and one video, because the same folder name under different paths
	 * stays separate.
	 */
	private void addVideoToAlbum(Video video) {
		boolean isNewAlbum = true;
		for (Album album : albums) {
			if (video.dirName != null && video.dirPath != null && video.dirName.equals(album.name)
					&& video.dirPath.equals(album.dirPath)) {
				isNewAlbum = false;
				album.videos.add(video);
				break;
			}
		}

		if (isNewAlbum) {
			Album newAlbum = new Album();
			newAlbum.name = video.dirName;
			newAlbum.dirPath = video.dirPath;
			newAlbum.videos.add(video);
			albums.add(newAlbum);
		}
	}

	/**
	 * Copies into the root of the public DCIM folder under the source's own name, and does nothing
	 * when that folder is absent.
	 */
	private void copyFileToCamera(File srcFile) {
		File destDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		if (destDir == null || !destDir.exists()) {
			return;
		}
		File destFile = new File(destDir, srcFile.getName());
		TextFileWriter.copyFile(srcFile, destFile);
	}

	private void copyFilesToCamera(File[] srcFiles) {
		for (File srcFile : srcFiles) {
			copyFileToCamera(srcFile);
		}
	}

	/**
	 * The "copying" toast is shown before any check, so an empty dirPath or a folder that cannot
	 * be listed leaves only that toast and skips the "complete" one. A dirPath that names a file
	 * is copied alone. Otherwise every entry directly under the directory is copied, whatever its
	 * type. The copy runs in the background and the "complete" toast comes back on the UI thread.
	 */
	private void copyAlbumToCamera(Album album) {
		ToastUtils.show(activity, activity.getResources().getString(R.string.copy_to_camera_ing));
		String dirPath = album.dirPath;
		if (TextUtils.isEmpty(dirPath)) {
			return;
		}
		final File dir = new File(dirPath);
		WorkManagerAgent.execute(new Runnable() {

			@Override
			public void run () {
				if (dir.isFile()) {
					copyFileToCamera(dir);
				} else {
					File[] files = dir.listFiles();
					if (files == null) {
						return;
					}
					copyFilesToCamera(files);
				}
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run () {
						ToastUtils.show(activity, activity.getResources().getString(R.string.copy_to_camera_complete));
					}
				});
			}
		}, "copy_to_camera");
	}

	/**
	 * Same checks as copyAlbumToCamera, but the files are moved by rename on the calling thread.
	 */
	private void moveAlbumToCamera(Album album) {
		ToastUtils.show(activity, activity.getResources().getString(R.string.move_to_camera_ing));
		String dirPath = album.dirPath;
		if (TextUtils.isEmpty(dirPath)) {
			return;
		}
		File dir = new File(dirPath);
		if (dir.isFile()) {
			moveFileToCamera(dir);
		} else {
			File[] files = dir.listFiles();
			if (files == null) {
				return;
			}
			moveFilesToCamera(files);
		}
		ToastUtils.show(activity, activity.getResources().getString(R.string.move_to_camera_complete));
	}

	/**
	 * For a single-video album, the path and size shown are the video file's own; otherwise they
	 * are the folder path and the sum of all video sizes. The date always comes from the folder,
	 * and File.lastModified gives 0 for a folder that does not exist, which formats as the start
	 * of the epoch.
	 */
	private void showAlbumDetail(Album album) {
		String path = album.dirPath;
		File dir = new File(path);
		int videoNum = album.videos.size();
		long size = 0;
		if (album.videos.size() == 1) {
			size = album.videos.get(0).size;
			path = album.videos.get(0).absPath;
		} else {
			for (Video video : album.videos) {
				size += video.size;
			}
		}
		long modifyDate = dir.lastModified();
		// SimpleDateFormat here uses the device's default time zone and locale.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String dateText = dateFormat.format(modifyDate);

		String str_path = activity.getResources().getString(R.string.file_path);
		String str_size = activity.getResources().getString(R.string.file_size);
		String sizeText = StringFormatUtils.formatSize(size);
		String str_num = activity.getResources().getString(R.string.file_num);
		String str_modify = activity.getResources().getString(R.string.file_modify_date);
		final AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
		String title = activity.getResources().getString(R.string.video_detail);
		dialog.setTitleText(title).setMessageText(str_path + path + "\n" + str_size + sizeText + "\n" + str_num + videoNum + "\n" + str_modify
				+ dateText + "\n").setButtonCount(1)
				.setButtonText(activity.getResources().getString(R.string.dialog_known))
				.show();
		dialog.setOnButtonClickListener(new DialogClickListener() {

			@Override
			public void onClick () {
				dialog.dismiss();
			}

		});
	}

	/**
	 * Moves by File.renameTo into the DCIM root. The result is only logged, so a rename that fails
	 * leaves the file where it was, and moveAlbumToCamera still shows its complete toast.
	 */
	private void moveFileToCamera(File srcFile) {
		File destDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		if (destDir == null || !destDir.exists()) {
			return;
		}
		File destFile = new File(destDir, srcFile.getName());
		boolean moveResult = srcFile.renameTo(destFile);
		Logger.log("AlbumAdapter",
				"rename file result:" + moveResult + ",move " + srcFile.getAbsolutePath() + " to " + destFile.getAbsolutePath());
	}

	private void moveFilesToCamera(File[] srcFiles) {
		for (File srcFile : srcFiles) {
			moveFileToCamera(srcFile);
		}
	}

	/**
	 * The base size is computed once and cached: padding is 25dp in pixels, and the item width is
	 * half of the screen width minus that padding, at a 220:124 ratio. The cover then takes 70% of
	 * it in portrait and 40% in landscape. Example at 1080x1920 with 3 px per dp: padding 75,
	 * itemWidth (1080-75)/2 = 502, itemHeight 502*124/220 = 282, so the portrait cover is 351x197.
	 * Integer division truncates at each step.
	 */
	private void resizeCover(ImageView imgView) {

		if (padding == 0) {
			padding = AppUtils.dipToPx(imgView.getContext(), 25);
		}

		if (itemWidth == 0) {
			itemWidth = (screenWidth - padding) / 2;
			itemHeight = itemWidth * 124 / 220;
		}

		ViewGroup.LayoutParams lp = imgView.getLayoutParams();

		// Orientation is judged from the screen size captured in the constructor, not from the
		// current configuration.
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
	 * The click positions below must follow the order of items: move, copy, detail.
	 */
	private void showOperationDialog(final Album album) {
		String str_move_to_camera = activity.getResources().getString(R.string.move_to_camera);
		String str_copy_to_camera = activity.getResources().getString(R.string.copy_to_camera);
		String str_detail = activity.getResources().getString(R.string.video_detail);
		final String[] items = new String[] { str_move_to_camera, str_copy_to_camera, str_detail };
		final ListDialog dialog = new ListDialog(activity, items);
		dialog.setTitleText(activity.getResources().getString(R.string.dialog_select))
				.setCancelText(null)
				.setAnimStyle(R.style.myDialogAnim);

		dialog.setOnItemClickListener(new OnDialogItemClickListener() {

			@Override
			public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
				// The list closes before the action runs, so the detail dialog from position 2
				// does not open on top of it.
				dialog.dismiss();
				if (position == 0) {
					moveAlbumToCamera(album);
				} else if (position == 1) {
					copyAlbumToCamera(album);
				} else if (position == 2) {
					showAlbumDetail(album);
				}
			}
		});
	}

	/**
	 * The album tag lets the shared checkListener tell which album a box belongs to. Outside check
	 * mode the box is hidden, but its checked state is left as it was.
	 */
	private void bindCheckBox(AlbumViewHolder viewHolder, Album album) {
		viewHolder.checkBox.setTag(album);
		if (checkMode) {
			viewHolder.checkBox.setChecked(album.selected);
			viewHolder.checkBox.setVisibility(View.VISIBLE);
		} else {
			viewHolder.checkBox.setVisibility(View.GONE);
		}
		viewHolder.checkBox.setOnCheckedChangeListener(checkListener);
	}

	@Override
	public int getCount() {
		if (albums != null) {
			return albums.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (albums != null) {
			return albums.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		if (albums != null) {
			return position;
		}
		return 0;
	}

	/**
	 * Rows are recycled through a holder kept in the view tag, so every bind must set each text
	 * and visibility again, or a previous album's state would still show.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AlbumViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.listview_album, null);
			holder = new AlbumViewHolder();
			holder.layout = convertView.findViewById(R.id.video_layout);
			holder.checkBox = convertView.findViewById(R.id.checkbox);
			holder.coverImage = convertView.findViewById(R.id.iv_cover);
			holder.videoNumText = convertView.findViewById(R.id.tv_video_num);
			holder.topDirLayout = convertView.findViewById(R.id.top_dir_layout);
			holder.titleText = convertView.findViewById(R.id.tv_video_title);
			holder.sizeText = convertView.findViewById(R.id.tv_video_size);
			holder.newImage = convertView.findViewById(R.id.iv_new);
			convertView.setTag(holder);
		} else {
			holder = (AlbumViewHolder) convertView.getTag();
		}

		final Album album = albums.get(position);
		holder.album = album;
		holder.titleText.setText(album.name);
		holder.sizeText.setText(AppUtils.formatFileSize(album.getVideoSize()));
		// With more than one video, the row shows the count beside the folder name. With one
		// video, it hides the count and replaces the title with that video's name.
		if (album.getVideoNum() > 1) {
			holder.videoNumText.setVisibility(View.VISIBLE);
			holder.videoNumText.setText(
					String.format(activity.getResources().getString(R.string.video_num), album.getVideoNum()));
		} else {
			holder.videoNumText.setVisibility(View.GONE);
			holder.titleText.setText(album.getVideo().name);
		}

		if (album.hasNewVideo()) {
			holder.newImage.setVisibility(View.VISIBLE);
		} else {
			holder.newImage.setVisibility(View.GONE);
		}

		if (album.hasEpisode()) {
			holder.topDirLayout.setVisibility(View.VISIBLE);
		} else {
			holder.topDirLayout.setVisibility(View.GONE);
		}

		holder.layout.setOnClickListener(clickListener);
		// Tagging the layout with the holder lets the shared clickListener read holder.album for
		// the tapped row.
		holder.layout.setTag(holder);

		if (AppConfig.isFileOperationEnabled()) {
			holder.layout.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick (View v) {
					showOperationDialog(album);
					// The long press is consumed, so its release is no click.
					return true;
				}
			});
		}
		bindCheckBox(holder, album);
		loadCover(holder.coverImage, album);
		return convertView;
	}

	/**
	 * Entering check mode clears every album's selected flag; leaving it keeps the flags but hides
	 * the boxes. The counter is reset in both cases. Passing isNotify false lets a caller redraw
	 * later, together with other changes.
	 */
	public void setCheckMode(boolean mode, boolean isNotify) {
		if (mode && albums != null) {
			for (int i = 0; i < albums.size(); ++i) {
				albums.get(i).selected = false;
			}
		}
		this.checkMode = mode;
		checkedCount = 0;
		if (isNotify) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Built from the selected flags, in album order; its size can differ from checkedCount, which
	 * is kept separately.
	 */
	public List<Album> getCheckedAlbums() {
		List<Album> checkedAlbums = new ArrayList<Album>();
		for (Album album : albums) {
			if (album.selected) {
				checkedAlbums.add(album);
			}
		}
		return checkedAlbums;
	}

	public int getCheckedCount() {
		return checkedCount;
	}

	public boolean isCheckMode() {
		return checkMode;
	}

	/**
	 * An .m3u8 playlist takes its thumbnail from its first segment when firstTsPath is set, and
	 * from the playlist path otherwise.
	 */
	protected void loadCover(ImageView imageView, Album album) {
		resizeCover(imageView);
		if (album.getVideo().getAbsPath().endsWith(".m3u8")) {
			if (TextUtils.isEmpty(album.getVideo().firstTsPath)) {
				VideoThumbLoader.loadVideoThumbnail(activity, imageView, album.getVideo().getAbsPath());
			} else {
				VideoThumbLoader.loadVideoThumbnail(activity, imageView, album.getVideo().getFirstTsPath());
			}
		} else {
			VideoThumbLoader.loadVideoThumbnail(activity, imageView, album.getVideo().getAbsPath());
		}
	}

	/**
	 * A null list leaves the adapter empty. Sorting uses Album's natural order, so Album has to be
	 * Comparable.
	 */
	public void setData(List<Video> datas) {
		albums.clear();
		if (datas != null) {
			for (Video video : datas) {
				addVideoToAlbum(video);
			}
			Collections.sort(albums);
		}
		notifyDataSetChanged();
	}

	/**
	 * Steps the counter by one per call; nothing here bounds it, so it matches the flags only
	 * while calls match real checkbox changes.
	 */
	public void changeCheckedCount(boolean isAdd) {
		if (isAdd) {
			checkedCount++;
		} else {
			checkedCount--;
		}
	}

	/**
	 * Flipping the box fires the checkbox's OnCheckedChangeListener, so selection handling stays
	 * in checkListener. The return value tells the caller whether check mode is on, so a false
	 * result lets the tap be handled as a normal open.
	 */
	public boolean toggleCheck(View view) {
		if (checkMode) {
			CheckBox cb = view.findViewById(R.id.checkbox);
			cb.setChecked(!cb.isChecked());
		}
		return checkMode;
	}

	/**
	 * Sets every flag and the counter together, then redraws so the boxes show the change; for
	 * example, checking all of 5 albums gives checkedCount 5.
	 */
	public void checkAll(boolean checkAll) {
		if (albums == null)
			return;

		for (Album album : albums) {
			if (checkAll) {
				album.selected = true;
			} else {
				album.selected = false;
			}
		}

		if (checkAll) {
			checkedCount = albums.size();
		} else {
			checkedCount = 0;
		}

		notifyDataSetChanged();
	}

	/**
	 * Cached child views of one row. album is the album last bound to the row; it is public so
	 * click handlers outside the adapter can read it.
	 */
	public class AlbumViewHolder {
		RelativeLayout layout;
		CheckBox checkBox;
		ImageView coverImage;
		TextView videoNumText;
		RelativeLayout topDirLayout;
		TextView titleText;
		TextView sizeText;
		ImageView newImage;
		public Album album;
	}
}
