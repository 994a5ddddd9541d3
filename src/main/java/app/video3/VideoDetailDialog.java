/*
 * Builds and shows an information dialog for a video, listing path, formatted size, a file count
 * and a modified time, each after a label from string resources.
 */
package app.video3;

import android.app.Activity;

import com.selnonia.toolkit.utils.StringFormatUtils;
import com.torveren.videoconvert.R;
import com.torveren.videoconvert.bean.Video;

import app.ui.AlertDialogBuilder;
import app.ui.DialogClickListener;

import java.io.File;
import java.text.SimpleDateFormat;

public class VideoDetailDialog {

  private Activity activity;

  public VideoDetailDialog(Activity activity) {
    this.activity = activity;
  }

  public void showDetails(Video video) {
    String path = video.dirPath;
    File file = new File(path);
    long size = video.size;
    // The path line shows absPath, while the modified time comes from the File made from dirPath;
    // File.lastModified returns 0 when that path does not exist, which formats as the epoch.
    String name = video.absPath;
    long modifiedTime = file.lastModified();
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    String date = formatter.format(modifiedTime);
    String dir = activity.getResources().getString(R.string.file_path);
    String sizeDesc = activity.getResources().getString(R.string.file_size);
    String sizeFormat = StringFormatUtils.formatSize(size);
    String numDesc = activity.getResources().getString(R.string.file_num);
    String dateDesc = activity.getResources().getString(R.string.file_modify_date);
    // The file count is written as the literal 1, and each label is followed directly by its
    // value, one line per field.
    String message =
        dir + name + "\n" + sizeDesc + sizeFormat + "\n" + numDesc + "1" + "\n" + dateDesc +
            date + "\n";
    AlertDialogBuilder builder = new AlertDialogBuilder(activity);
    builder.setTitle(activity.getResources().getString(R.string.video_detail))
        .setMessage(message)
        .setMode(1)
        .setPositiveButton(activity.getResources().getString(R.string.dialog_known))
        .show();
    // The positive button's listener dismisses the same builder that showed the dialog.
    builder.setPositiveClickListener(new DialogClickListener() {
      @Override
      public void onClick() {
        builder.dismiss();
      }
    });
  }
}
