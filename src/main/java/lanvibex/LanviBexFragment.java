/*
 * Shows the installed apps and lets the user copy out their APKs. The app list is built on a
 * WorkManagerAgent worker and sent to the UI thread through MessageHandler. Message 1 carries the
 * sorted list, which is then shown. Message 2 carries a text, which is shown in a one-button
 * dialog that also hides the spinner. A tap copies the APK into the app's external files directory
 * and into public Downloads. A long press launches the app, and the clear button deletes every
 * file in the external files directory, but only after the list has loaded.
 */
package lanvibex;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnonia.loading.LoadingView;
import com.selnonia.schedule.WorkManagerAgent;
import com.selnonia.toolkit.utils.FileUtils;
import com.torveren.videoconvert.R;

import listener.DialogClickListener;
import dialog.AlertDialogBuilder;
import logging.Logger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class LanviBexFragment extends BaseFragment {

    private EditText searchInput;
    private RecyclerView appList;
    private TextView clearButton;
    private LoadingView loadingView;
    private AppListAdapter adapter;
    private MessageHandler handler;
    /**
     * Set true only when message 1 has shown the list. deleteAllApks checks it.
     */
    private boolean loaded;

    private void deleteAllApks() {
        if (loaded) {
            loadingView.smoothToShow();
            WorkManagerAgent.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String outdir = activity.getExternalFilesDir(null).getAbsolutePath();
                        File[] files = new File(outdir).listFiles();
                        // listFiles returns null when the path cannot be listed. Both null and an
                        // empty array produce the "nothing to delete" message.
                        if (files == null || files.length <= 0) {
                            postMessage(2, outdir + "目录，没有可删除的APK");
                        } else {
                            for (File f : files) {
                                // Every file in the directory is deleted, not only .apk files. The
                                // delete result is not checked, and the reported count is
                                // files.length.
                                f.delete();
                                Logger.log(tag, "delete apk:" + f.getAbsolutePath());
                            }
                            postMessage(2, "删除APK成功，总计删除APK" + files.length + "个");
                        }
                    } catch (Exception e) {
                        postMessage(2, "删除APK失败:" + e.getMessage());
                    }
                }
            });
        } else {
            Toast.makeText(activity, "正在加载数据中，请稍后再试", Toast.LENGTH_LONG).show();
        }

    }

    private void extractApk(final AppInfo app) {
        // The first copy block posts a message whether it succeeds or fails, so the spinner is
        // hidden by that dialog.
        loadingView.smoothToShow();
        WorkManagerAgent.execute(new Runnable() {
            @Override
            public void run() {
                // APK在应用沙盒根目录
                try {
                    String outdir = activity.getExternalFilesDir(null).getAbsolutePath();
                    // The file is named after the package. For example, "com.example.app" is saved
                    // as "com.example.app.apk".
                    String fullname = outdir + File.separator + app.packageName + ".apk";
                    FileUtils.copyFile(app.apkPath, fullname);
                    String tip = app.label + "成功提取到" + fullname;
                    // A failure of this sandbox copy is reported too, and the Downloads copy
                    // still runs.
                    postMessage(2, tip);
                } catch (Exception e) {
                    postMessage(2, "提取APK失败：" + e.getMessage());
                }
                // APK放置在公共Download目录
                try {
                    String outdir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                    String fullname = outdir + File.separator + app.packageName + ".apk";
                    FileUtils.copyFile(app.apkPath, fullname);
                } catch (Exception e) {
                    // A failure of the Downloads copy is reported. Its success posts no message.
                    postMessage(2, "提取APK失败：" + e.getMessage());
                }
            }
        });

    }

    /**
     * Builds one AppInfo for each installed package, then sorts them with AppInfo.compareTo so
     * user apps come first. This makes several PackageManager and file calls per package, which is
     * why it runs only on a worker thread.
     */
    private ArrayList<AppInfo> loadInstalledApps() {
        PackageManager pm = activity.getPackageManager();
        ArrayList<AppInfo> apps = new ArrayList<>();
        List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);
        Iterator<PackageInfo> iterator = packageInfoList.iterator();
        if (packageInfoList.size() > 0) {
            while (iterator.hasNext()) {
                PackageInfo packageInfo = iterator.next();
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                AppInfo appInfo = new AppInfo();
                appInfo.packageName = packageInfo.packageName;
                // 返回用户可读应用信息
                appInfo.label = applicationInfo.loadLabel(pm).toString();
                appInfo.icon = applicationInfo.loadIcon(pm);

                // A second PackageManager lookup per package. A failed lookup stores "unknown".
                appInfo.versionName = appInfo.getVersionName(activity, packageInfo.packageName);
                appInfo.apkPath = applicationInfo.publicSourceDir;
                // Marked as a system app whenever FileUtils.isUserApp returns false.
                appInfo.isSystemApp = !FileUtils.isUserApp(packageInfo);
                // The size is the byte length of the public APK file. File.length returns 0 when
                // that file cannot be read.
                appInfo.size = new File(applicationInfo.publicSourceDir).length();
                apps.add(appInfo);
            }
        }
        Collections.sort(apps);
        return apps;
    }

    private void loadAppsAsync() {
        WorkManagerAgent.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<AppInfo> apps = loadInstalledApps();
                // Message 1 hands the list to the UI thread, where showApps builds the adapter.
                postMessage(1, apps);
            }
        });
    }

    public static LanviBexFragment newInstance(Bundle args) {
        LanviBexFragment fragment = new LanviBexFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each call creates a new adapter, which replaces any earlier one and drops its current
     * filter.
     */
    private void showApps(List<AppInfo> applist) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        appList.setLayoutManager(layoutManager);
        adapter = new AppListAdapter(this, activity, applist);
        appList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Called from worker threads. The handler was created on the UI thread in initData, so
     * handleMessage runs there.
     */
    private void postMessage(int what, Object obj) {
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        handler.sendMessage(message);
    }


    @Override
    protected View createView() {
        // A null parent means the root's layout_ attributes are ignored.
        return inflater.inflate(R.layout.fragment_extract_app, null);
    }

    @Override
    protected void initViews(View v) {
        appList = (RecyclerView) v.findViewById(R.id.lv_app_list);
        loadingView = (LoadingView) v.findViewById(R.id.loading);
        searchInput = (EditText) v.findViewById(R.id.et_input);
        clearButton = (TextView) v.findViewById(R.id.tv_clear_apk);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAllApks();
            }
        });
        v.findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

    }

    @Override
    protected void initData() {
        // The handler must exist before loadAppsAsync starts, because the worker posts its result
        // through it.
        handler = new MessageHandler(this);
        loadAppsAsync();
    }

    @Override
    protected void setListeners(View v) {
        // BaseFragment calls this before initData, so the spinner is visible from the moment
        // loading starts until message 1 hides it.
        loadingView.smoothToShow();
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter stays null until the list arrives, so text typed before then does
                // not filter anything.
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void handleClick(View v) {

    }


    /**
     * Static and holding the fragment through a WeakReference, so a queued message does not keep
     * the fragment reachable. Each case does nothing once the fragment has been collected.
     */
    private static class MessageHandler extends Handler {

        private WeakReference<LanviBexFragment> fragmentRef;

        public MessageHandler(LanviBexFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (fragmentRef.get() != null && (msg.obj instanceof List<?>)) {
                        fragmentRef.get().loadingView.smoothToHide();
                        fragmentRef.get().showApps((List<AppInfo>) msg.obj);
                        // Set only after the list is shown, which opens deleteAllApks.
                        fragmentRef.get().loaded = true;
                    }
                    break;
                case 2:
                    if (fragmentRef.get() != null && (msg.obj instanceof String)) {
                        AlertDialogBuilder dialog = new AlertDialogBuilder(fragmentRef.get().getContext());
                        // Style 1 with a single button, titled with the prompt and showing the
                        // posted text.
                        dialog.setStyle(1).setTitle("提示").setMessage((String) msg.obj).setButtonText("知道了").setButtonCount(1).show();
                        fragmentRef.get().loadingView.smoothToHide();
                        dialog.setOnButtonClickListener(new DialogClickListener() {
                            @Override
                            public void onClick() {
                                dialog.dismiss();
                            }
                        });
                    }
                    break;
            }

        }
    }

    public void onAppClick(AppInfo info) {
        extractApk(info);
    }

    public void onAppLongClick(AppInfo info) {
        info.launchApp(activity);
    }


}
