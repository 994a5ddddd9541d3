/*
 * Stateless helpers for readable byte sizes, density scaling, a stored channel name, an API-level
 * check, and intents. The intents open a web page, an in-app web view for the legal texts, or a
 * store listing. formatFileSize relies on truncateDecimal to cut each quotient to one decimal
 * place.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.torveren.videoconvert.R;
import com.torveren.videoconvert.ui.activity.WebviewActivity;

import prefs.PrefHelper;

public class AppUtils {

    /**
     * Each unit is a power of 1024, and the quotient is truncated rather than rounded. For
     * example, 1536 gives 1.5f and "1.5K", while 1048575 gives about 1023.999 and "1023.9K".
     * Values below 1024, negatives included, stay in bytes.
     */
    public static String formatFileSize(long fileSize) {
        if (fileSize < 1024) {
            return fileSize + "B";
        }
        if (fileSize < (1024L * 1024L)) {
            float fResult = fileSize * 1f / 1024f;
            return truncateDecimal(fResult) + "K";
        }
        if (fileSize < (1024L * 1024L * 1024L)) {
            float fResult = fileSize * 1f / (1024f * 1024f);
            return truncateDecimal(fResult) + "M";
        }
        if (fileSize < (1024L * 1024L * 1024L * 1024L)) {
            float fResult = fileSize * 1f / (1024f * 1024f * 1024f);
            return truncateDecimal(fResult) + "G";
        }
        if (fileSize < (1024L * 1024L * 1024L * 1024L * 1024L)) {
            float fResult = fileSize * 1f / (1024f * 1024f * 1024f * 1024f);
            return truncateDecimal(fResult) + "T";
        }
        // Sizes of 1024^5 bytes or more fall back to a plain byte count.
        return fileSize + "B";
    }

    // Keeps only the first digit after the decimal point
    public static String truncateDecimal(float f) {
        // The cut is done on the text from Float.toString: 2.96f becomes "2.96" and then "2.9".
        String sFloat = "" + f;
        int decimalStart = sFloat.indexOf(".") + 1;
        String sInt = sFloat.substring(0, decimalStart);
        String sDecimal = sFloat.substring(decimalStart);
        if (sDecimal.length() >= 1) {
            return sInt + sDecimal.substring(0, 1);
        } else {
            return sInt + sDecimal;
        }
    }

    public static void openBeianWebsite(Activity act) {
        String url="https://beian.miit.gov.cn/#/Integrated/index";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        act.startActivity(intent);
    }

    public static void openPrivacyPolicy(Activity act) {
        Intent intent = new Intent();
        // WebviewActivity gets its heading and page address through the "title" and "loadUrl"
        // extras.
        intent.putExtra("title", act.getResources().getString(R.string.title_privacy));
        intent.putExtra("loadUrl", "https://docs.example/appstore/privacy_zh_m3u8.txt");
        intent.setClass(act, WebviewActivity.class);
        act.startActivity(intent);
    }

    public static void openUserAgreement(Activity act) {
        Intent intent = new Intent();
        intent.putExtra("title", act.getResources().getString(R.string.title_user_agreement));
        intent.putExtra("loadUrl", "https://docs.example/official/agreement.txt");
        intent.setClass(act, WebviewActivity.class);
        act.startActivity(intent);
    }

    public static int dipToPx(Context ctx, float dipValue) {
        float scale = ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results: 10dp at density 2.75 is 27.5,
        // which gives 28.
        return (int) (dipValue * scale + 0.5f);
    }

    public static void openMarketDetails(Context context, String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage("com.android.vending");
        // If no installed app matches the package set on the intent, startActivity throws, and the
        // exception is only printed.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getChannel(Context context) {
        // Falls back to "appstore" when no channel has been stored.
        return PrefHelper.getString(context, "KEY_CHANNEL", "appstore");
    }

    public static boolean isAndroid11OrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }
}
