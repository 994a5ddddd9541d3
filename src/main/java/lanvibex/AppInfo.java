/*
 * Holds the details of one installed app, as filled in by LanviBexFragment, and gives them an
 * order: user apps come before system apps, then ascending package name. It also formats the APK
 * size, reads the version name through PackageManager, and starts the app by finding its launcher
 * activity.
 */
package lanvibex;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import java.text.DecimalFormat;
import java.util.List;

public class AppInfo implements Comparable<AppInfo> {
    public String label;
    public String packageName;
    public String apkPath;
    public Drawable icon;
    public long size;
    public boolean isSystemApp;
    public String versionName;

    public AppInfo() {
    }

    /**
     * Any lookup failure, such as an uninstalled package, is caught and printed, and null is
     * returned so callers can choose a fallback.
     */
    private PackageInfo getPackageInfoOrNull(Context context, String packageName) {
        PackageInfo pkgInfo = null;
        try {
            pkgInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pkgInfo;
    }

    @Override
    public int compareTo(AppInfo other) {
        // Only isSystemApp and packageName decide the order. For example, user app "b" against
        // system app "a" returns -1, so the user app sorts first. Inside one group the package
        // names are compared as strings.
        if (this.isSystemApp && other.isSystemApp) {
            String name1 = this.packageName;
            String name2 = other.packageName;
            return name1.compareTo(name2);
        } else if (this.isSystemApp && !other.isSystemApp) {
            return 1;
        } else if (!this.isSystemApp && other.isSystemApp) {
            return -1;
        } else {
            String name1 = this.packageName;
            String name2 = other.packageName;
            return name1.compareTo(name2);
        }
    }

    public String getSizeText() {
        // Bytes become megabytes by dividing twice by 1024. For example, 1572864 bytes gives 1.5,
        // and the "#0.00" pattern prints it as "1.50M".
        float mb = size * 1.0f / 1024 / 1024;
        DecimalFormat fnum = new DecimalFormat("#0.00");
        return fnum.format(mb) + "M";
    }

    public String getVersionName(Context context, String packageName) {
        PackageInfo pkgInfo = getPackageInfoOrNull(context, packageName);
        // A failed lookup gives the literal text "unknown" rather than null.
        if (pkgInfo == null) {
            return "unknown";
        }
        return pkgInfo.versionName;
    }

    public void launchApp(Context context) {

        PackageInfo pkgInfo = null;
        try {
            // Flags 0 are enough here because only packageName is read back. An unknown package
            // ends the launch quietly.
            pkgInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(pkgInfo.packageName);

        // 通过getPackageManager()的queryIntentActivities方法遍历
        List<ResolveInfo> resolveinfoList = context.getPackageManager().queryIntentActivities(resolveIntent, 0);

        // Only the first matching launcher activity is used. A package with no launcher activity
        // starts nothing.
        ResolveInfo resolveinfo = resolveinfoList.isEmpty() ? null : resolveinfoList.iterator().next();
        if (resolveinfo != null) {
            // packagename = 参数packname
            String packageName = resolveinfo.activityInfo.packageName;
            // 这个就是我们要找的该APP的LAUNCHER的Activity[组织形式：packagename.mainActivityname]
            String className = resolveinfo.activityInfo.name;
            // LAUNCHER Intent
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Starting an activity from a Context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // 设置ComponentName参数1:packagename参数2:MainActivity路径
            ComponentName cn = new ComponentName(packageName, className);

            intent.setComponent(cn);
            context.startActivity(intent);
        }
    }
}
