/*
 * Walks directory trees on a background job and reports each accepted file, and every state
 * change, to registered listeners. startScan builds one ScanTask and hands it to WorkManagerAgent.
 * The task moves state from Start through Scanning to Complete or Cancel, sending a null item at
 * each change. scanPath recurses through directories, using subclass hooks to decide which
 * directories to enter, which files to load and in what order. The volatile state and cancelled
 * fields are shared between callers and the worker thread.
 */
package filescan;

import android.text.TextUtils;

import com.selnonia.schedule.WorkManagerAgent;

import io.store.FileStore;
import io.store.IndexedConsumer;
import io.store.ItemStore;

import app.util.AppUtils;

import listeners.ListenerList;

import logging.Logger;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 文件扫描基类，在后台线程中递归扫描目录并通知监听
 */
public abstract class FileScanner<T> implements FileStore<T> {

    // 扫描状态
    public static final int ScanState_Start = 1;
    public static final int ScanState_Scanning = 2;
    public static final int ScanState_Complete = 3;
    public static final int ScanState_Cancel = 4;

    //扫描监听
    private ItemStore<IndexedConsumer<T>> listeners = new ListenerList<>();
    /**
     * Starts at Complete so a new scanner reads as idle; only the worker writes it, and volatile
     * makes those writes visible to other threads.
     */
    private volatile int state = ScanState_Complete;
    /**
     * Raised by cancel and polled by the worker before each root path and directory entry; run
     * resets it on entry, so only a cancel after that reset counts.
     */
    private volatile boolean cancelled = false;
    /**
     * Set by startScan and cleared when a run ends in Cancel or Complete; while set, startScan
     * refuses to start.
     */
    private ScanTask scanTask;

    public FileScanner() {
    }

    private int getMaxDepth() {
        return AppUtils.isAndroid11OrAbove() ? 10 : 12;
    }

    /**
     * Each listener gets the current state with the item: the item is null during Start, Cancel
     * and Complete, and during Scanning it is whatever load returned, which may also be null.
     */
    private void notifyListeners(T t) {
        List<IndexedConsumer<T>> iConsumers = listeners.getAll();
        for (IndexedConsumer<T> listener : iConsumers) {
            listener.onItem(state, t);
        }
    }

    /**
     * 添加扫描监听
     *
     * @param listener
     */
    public void addListener(IndexedConsumer<T> listener) {
        listeners.add(listener);
    }

    /**
     * 移除扫描监听
     *
     * @param listener
     */
    public void removeListener(IndexedConsumer<T> listener) {
        listeners.remove(listener);
    }

    /**
     * 执行扫描
     *
     * @param dirs 需要扫描的目录集合，为null或空时不扫描
     */
    public void startScan(CopyOnWriteArrayList<String> dirs) {
        if (dirs == null || dirs.size() == 0) return;
        if (state == ScanState_Start) return;
        if (state == ScanState_Scanning) return;
        if (scanTask != null) return;
        scanTask = new ScanTask(dirs);
        WorkManagerAgent.execute(scanTask, "scan");
    }

    /**
     * 取消扫描
     */
    public void cancel() {
        cancelled = true;
    }


    /**
     * 获取扫描状态
     *
     * @return
     */
    public int getState() {
        return state;
    }

    private class ScanTask implements Runnable {

        private CopyOnWriteArrayList<String> pathList;

        private ScanTask(CopyOnWriteArrayList<String> pathList) {
            this.pathList = pathList;
        }

        @Override
        public void run() {
            if (pathList == null || pathList.size() == 0) return;
            long t = System.currentTimeMillis();
            Logger.debug("BaseFileScan", "scan start...");
            // 状态回归
            cancelled = false;
            state = ScanState_Start;
            notifyListeners(null);
            try {
                // A cancel that arrives during this 100 ms pause stops the scan before any
                // directory is read; an interrupt is only printed and the scan carries on.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (cancelled) {
                state = ScanState_Cancel;
                // scanTask is cleared before listeners hear Cancel, so a listener can call
                // startScan from inside that callback and have it accepted.
                scanTask = null;
                notifyListeners(null);
                return;
            }
            // 正式状态;
            state = ScanState_Scanning;
            for (String path : pathList) {
                if (cancelled) break;
                scanPath(path);
            }
            if (cancelled) {
                state = ScanState_Cancel;
                scanTask = null;
                notifyListeners(null);
                return;
            }
            //正常完成状态
            state = ScanState_Complete;
            scanTask = null;
            notifyListeners(null);
            Logger.debug("BaseFileScan", "scan finished,cost time:" + (System.currentTimeMillis() - t) + " ms");
        }
    }

    /**
     * 扫描的核心逻辑，是一个递归方法
     *
     * @param path
     */
    private void scanPath(String path) {
        if (cancelled) return;
        if (TextUtils.isEmpty(path)) return;
        Logger.debug("BaseFileScan", "path:" + path);
        // Depth counts '/'-separated pieces, including the empty piece before a leading slash:
        // '/storage/emulated/0/Movies' gives 5, within the limit of 10 or 12. Nothing beneath a
        // path that is too deep is visited.
        int depth = path.split("/").length;
        if (depth > getMaxDepth()) {
            Logger.debug("BaseFileScan", "the lenght is too length，so return!");
            return;
        }
        File dirFile = new File(path);

        //只扫描存在的文件夹
        boolean shouldRead = dirFile.exists() && dirFile.isDirectory();
        if (!shouldRead) return;
        File[] files = dirFile.listFiles();
        if (files == null) return;
        List<File> fileList = toFileList(files);
        for (File file : fileList) {
            if (cancelled) return;

            // A directory that shouldSkipDir skips is not entered. It falls to the branch below and
            // is loaded only if shouldSkipFile keeps its name.
            if (file.isDirectory() && file.canRead() && !shouldSkipDir(file)) {
                scanPath(file.getAbsolutePath());
            } else if (file.canRead() && !shouldSkipFile(file)) { // 可读且符合扫描规则的文件
                // Listeners are notified before onFileLoaded runs, and both happen even when load
                // returns null.
                T t = load(file);
                // 通知扫描结果
                notifyListeners(t);
                onFileLoaded(file);
            }
        }
    }
}
