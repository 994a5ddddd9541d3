/*
 * Lists installed packages, searches them, copies an app's APK out on tap, starts an uninstall on
 * long press, and deletes copied files. initData creates the MessageHandler before starting the
 * load, because worker threads post through it. Loading, extraction and deletion each run on
 * WorkManagerAgent workers. Each reports back with a message: what 1 carries the app list, which
 * builds the adapter and sets dataLoaded, and what 2 carries text shown in a dialog. The loading
 * view is shown when work starts and hidden by the handler.
 */
package com.torveren.videoconvert.applist;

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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnonia.loading.LoadingView;
import com.selnonia.schedule.WorkManagerAgent;
import com.selnonia.toolkit.utils.PackageUtils;
import com.torveren.videoconvert.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import dialog.CommonDialog;
import listener.DialogListener;
import logging.Logger;

public class InstalledAppFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private LoadingView loadingView;
    private InstalledAppAdapter adapter;
    private MessageHandler handler;
    private EditText searchBox;
    private TextView deleteButton;
    /**
     * Set only when message 1 is handled. It gates deleteApks.
     */
    private boolean dataLoaded = false;

    public static InstalledAppFragment newInstance(Bundle bundle) {
        InstalledAppFragment fragment = new InstalledAppFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds a new layout manager and adapter on each call. Until this first runs, adapter is null
     * and the search watcher does nothing.
     */
    private void showApps(List<InstalledApp> data) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new InstalledAppAdapter(this, activity, data);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs on worker threads. The handler delivers the message on the thread where it was created,
     * which is the UI thread in initData.
     */
    private void postMessage(int what, Object obj) {
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        handler.sendMessage(message);
    }

    private void loadAppsAsync() {
        WorkManagerAgent.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<InstalledApp> data = loadInstalledApps();
                postMessage(1, data);
            }
        });
    }

    private ArrayList<InstalledApp> loadInstalledApps() {
        PackageManager packageManager = activity.getPackageManager();
        ArrayList<InstalledApp> list = new ArrayList<>();
        // Flags 0 means no extra package details are requested, but applicationInfo is still
        // filled in.
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
        if (packageInfoList.size() > 0) {
            for (PackageInfo packageInfo : packageInfoList) {
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                InstalledApp app = new InstalledApp();
                app.packageName = packageInfo.packageName;
                app.appName = applicationInfo.name;
                // This label replaces the name set just above, and it is what rows show and search
                // matches.
                app.appName = applicationInfo.loadLabel(packageManager).toString();
                app.icon = applicationInfo.loadIcon(packageManager);
                app.versionName = app.resolveVersion(activity, packageInfo.packageName);
                app.sourceDir = applicationInfo.publicSourceDir;
                app.isSystemApp = !PackageUtils.isUserApp(packageInfo);
                // Size in bytes of the public APK file. File.length gives 0 if the file cannot be
                // read.
                app.apkSize = new File(applicationInfo.publicSourceDir).length();
                list.add(app);
            }
        }
        // Ordering comes from InstalledApp's own compareTo.
        Collections.sort(list);
        return list;
    }

    /**
     * Copies the APK twice. The first copy goes to the app's external files directory and reports
     * success or failure. The second goes to public Downloads and reports only failure. The loading
     * view is hidden only when a message is posted.
     */
    private void extractApk(final InstalledApp app) {
        loadingView.smoothToShow();
        WorkManagerAgent.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception here, including one from the directory lookup, becomes message
                    // 2 text instead of ending the worker.
                    String saveDir = activity.getExternalFilesDir(null).getAbsolutePath();
                    // The file name depends only on the package, so extracting the same app again
                    // targets the same path.
                    String dest = saveDir + File.separator + app.packageName + ".apk";
                    PackageUtils.copyFile(app.sourceDir, dest);
                    String msg = app.appName + "成功提取到" + dest;
                    postMessage(2, msg);
                } catch (Exception e) {
                    String msg = "提取APK失败：" + e.getMessage();
                    postMessage(2, msg);
                }

                try {
                    // Same package-named file, written to the public Downloads directory.
                    String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                    String dest = dir + File.separator + app.packageName + ".apk";
                    PackageUtils.copyFile(app.sourceDir, dest);
                } catch (Exception e) {
                    String msg = "提取APK失败：" + e.getMessage();
                    postMessage(2, msg);
                }
            }
        });
    }

    /**
     * Called from the adapter's row click listener.
     */
    public void onAppClick(InstalledApp app) {
        extractApk(app);
    }

    /**
     * Called from the adapter's long-press listener.
     */
    public void onAppLongClick(InstalledApp app) {
        app.uninstall(activity);
    }

    private void deleteApks() {
        // Before message 1 arrives, only a toast is shown and no worker starts.
        if (dataLoaded) {
            loadingView.smoothToShow();
            WorkManagerAgent.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String dir = activity.getExternalFilesDir(null).getAbsolutePath();
                        File dirFile = new File(dir);
                        // listFiles returns null when the path is not a readable directory. That
                        // case and an empty directory both take the no-files branch.
                        File[] apks = dirFile.listFiles();
                        if (apks != null && apks.length > 0) {
                            // Each listed entry is deleted, whatever its name.
                            for (File apk : apks) {
                                apk.delete();
                                Logger.d(tag, "delete apk:" + apk.getAbsolutePath());
                            }
                            // The total is the number of entries listed, for example 3 for three
                            // files.
                            String msg = "删除APK成功，总计删除APK" + apks.length + "个";
                            postMessage(2, msg);
                        } else {
                            postMessage(2, dir + "目录，没有可删除的APK");
                        }
                    } catch (Exception e) {
                        String msg = "删除APK失败:" + e.getMessage();
                        postMessage(2, msg);
                    }
                }
            });
        } else {
            Toast.makeText(activity, "正在加载数据中，请稍后再试", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected View createView() {
        // Uses the activity-based inflater that BaseFragment builds in onCreate.
        return inflater.inflate(R.layout.app_list_activity, null);
    }

    @Override
    protected void findViews(View view) {
        recyclerView = view.findViewById(R.id.app_listview);
        loadingView = view.findViewById(R.id.loadView);
        searchBox = view.findViewById(R.id.search_box);
        deleteButton = view.findViewById(R.id.delete);
        // The delete and back buttons are wired here, so setupListeners handles only the search
        // box.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteApks();
            }
        });
        view.findViewById(R.id.activity_goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InstalledAppFragment.this.activity.onBackPressed();
            }
        });
    }

    @Override
    protected void setupListeners(View view) {
        // Shown as soon as views exist. Message 1 hides it once the list is ready.
        loadingView.smoothToShow();
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Each keystroke refilters from the adapter's full list. Before the first load
                // there is no adapter to filter.
                if (adapter != null) {
                    adapter.getFilter().filter(charSequence);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    protected void initData() {
        // Created before loadAppsAsync, because the worker's postMessage needs it.
        handler = new MessageHandler(this);
        loadAppsAsync();
    }

    @Override
    protected void onViewClick(View v) {

    }

    private static class MessageHandler extends Handler {
        /**
         * A weak reference keeps pending messages from holding the fragment, so each branch checks
         * get() before use.
         */
        private WeakReference<InstalledAppFragment> fragmentRef;

        public MessageHandler(InstalledAppFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1:
                    // Also checks the payload type, so a mismatched object is ignored.
                    if (fragmentRef.get() != null && msg.obj instanceof List) {
                        //show apps
                        fragmentRef.get().loadingView.smoothToHide();
                        // dataLoaded is set only after the adapter exists, so deletion is allowed
                        // only once the list is shown.
                        fragmentRef.get().showApps((List<InstalledApp>) msg.obj);
                        fragmentRef.get().dataLoaded = true;
                    }
                    break;
                case 2:
                    // Each text message opens a new dialog and hides the loading view, so one
                    // extraction can open two dialogs.
                    if (fragmentRef.get() != null && msg.obj instanceof String) {
                        //show message
                        CommonDialog dialog = new CommonDialog(fragmentRef.get().getContext());
                        dialog.setDialogType(1).setTitle("提示").setMessage((String) msg.obj).setConfirmText("知道了").setViewType(1);
                        dialog.show();
                        fragmentRef.get().loadingView.smoothToHide();
                        // The listener is attached after show. Confirming only dismisses the
                        // dialog.
                        dialog.setDialogListener(new DialogListener() {
                            @Override
                            public void onConfirm() {
                                dialog.dismiss();
                            }
                        });
                    }
                    break;
                // Codes other than 1 and 2 are ignored.
                default:
                    break;
            }
        }
    }
}
