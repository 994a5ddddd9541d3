/*
 * Deletes video files and drives a VideoFileScanner. register creates the scanner and attaches a
 * listener built on the given Handler. loadLocalVideos starts a scan over every storage path once
 * the scanner has completed or been cancelled. release detaches the listener and cancels the scan.
 * Scan results reach callers only through that Handler-based listener.
 */
package app.video;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.selnonia.iotoolkit.storage.StorageItem;
import com.selnonia.iotoolkit.storage.StorageManager;
import com.torveren.videoconvert.bean.Video;

import filescan.FileScanner;
import filescan.VideoFileScanner;

import io.store.IndexedConsumer;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import toast.ToastUtils;
import videolistener.HandlerVideoListener;
import logging.Logger;

public class VideoManager {

    private IndexedConsumer<Video> videoListener;

    private VideoFileScanner videoScanner;

    /**
     * Marks each video and returns the same list; a null or empty list is returned untouched.
     * isUnderDelete becomes true when the path is empty, the file is already missing or deletion
     * succeeds. It becomes false only when File.delete fails.
     */
    public List<Video> deleteVideos(List<Video> list) {
        if (null != list && list.size() != 0) {
            for (Video video : list) {
                String absPath = video.getAbsPath();

                if (TextUtils.isEmpty(absPath)) {
                    video.isUnderDelete = true;
                    continue;
                }

                File file = new File(absPath);
                if (!file.exists()) {
                    video.isUnderDelete = true;
                    continue;
                }

                if(file.delete()){
                    //m3u8 必须先删除目录下所有文件 否则目录无法删除
                    if(absPath.toLowerCase().endsWith(".m3u8")){
                        // Derives the segment folder by removing ".m3u8" from the path, so
                        // "/v/a.m3u8" gives "/v/a".
                        String dirPath = absPath.replace(".m3u8","");
                        File dir = new File(dirPath);
                        if(dir.exists()){
                            File[] files = dir.listFiles();
                            for(File f : files){
                                f.delete();
                            }

                            boolean result = dir.delete();
                            // Whether the folder was removed is only logged. It does not affect
                            // isUnderDelete, which depends on the playlist file alone.
                            Logger.log("VideoModel", "delete m3u8 dir>>" + dir.getAbsolutePath() + ">>result:" + result);
                        }
                    }

                    Logger.log("VideoModel", " delete file success>>" + file.getAbsolutePath());
                    video.isUnderDelete = true;
                }else{
                    Logger.log("VideoModel", " delete file failed>>" + file.getAbsolutePath());
                    video.isUnderDelete = false;
                }
            }
        }
        return list;
    }

    /**
     * Does nothing if register never ran.
     */
    public void release(){
        if(this.videoScanner != null){
            this.videoScanner.removeListener(this.videoListener);
            this.videoScanner.cancel();
        }
    }

    /**
     * Must run before loadLocalVideos, which reads videoScanner without a null check.
     */
    public void register(Handler handler){
        // Each call builds a new scanner and listener and replaces both fields. Call release first
        // if a scanner is already registered.
        this.videoScanner = new VideoFileScanner();
        HandlerVideoListener listener = new HandlerVideoListener(handler);
        this.videoListener = listener;
        this.videoScanner.addListener(listener);
    }

    public void loadLocalVideos(Context context) {
        // 扫描器状态为 3 或 4 时按存储路径扫描
        if (videoScanner.getState() == FileScanner.ScanState_Complete
                || videoScanner.getState() == FileScanner.ScanState_Cancel) {
            // Copies the current storage paths into a new list that is handed to startScan.
            CopyOnWriteArrayList<String> list = new CopyOnWriteArrayList<>();
            for (StorageItem item : StorageManager.storageItems) {
                list.add(item.path);
            }
            videoScanner.startScan(list);
        } else {
            // Any other scanner state starts nothing and only shows a toast.
            ToastUtils.show(context,"scan local video");
        }
    }
}
