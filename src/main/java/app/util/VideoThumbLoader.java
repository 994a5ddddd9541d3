/*
 * Loads a video file's thumbnail into an ImageView with Glide, but only when LicenseChecker
 * reports the app licensed; otherwise the view is left untouched.
 */
package app.util;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

import license.LicenseChecker;

public class VideoThumbLoader {


    public static void loadVideoThumbnail(Context context, ImageView imageView, String filePath) {
        if (LicenseChecker.isLicensed(context)) {
            //load()参数类型为URI，那么mp4、webm这类本地视频文件通过以下代码获取URI
            Glide.with(context).load(Uri.fromFile(new File(filePath)))
                    .into(imageView);  //target目标为imageView对象

        }
    }
}
