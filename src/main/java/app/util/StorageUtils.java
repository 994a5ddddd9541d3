/*
 * Maps absolute paths under primary external storage to Storage Access Framework tree URIs, asks
 * the user for tree access and keeps the grant. It then copies documents from a granted tree into
 * the app's external files directory. convertFilePathToUri builds the tree URI that
 * hasPersistedUriPermission compares with the persisted grants. convertFilePathToSafPath adds a
 * document part, giving the picker a starting location. After the picker returns,
 * savePersistableUriPermission keeps the grant so later checks find it, and copyUcFiles and
 * copyKeyFile read from that tree.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import androidx.documentfile.provider.DocumentFile;

import com.selnonia.toolkit.utils.IoUtils;

import logging.Logger;

public class StorageUtils {

    public static String convertFilePathToSafPath(String filePath) {
        String relativePath = StorageUtils.stripExternalStorageRoot(filePath);
        // For example, "/storage/emulated/0/Download/a" becomes "Download/a", then "Download%2Fa",
        // and is used for both the tree part and the document part of the URI.
        relativePath = relativePath.replace("/", "%2F");
        String formatUri = "content://com.android.externalstorage.documents/tree/primary%3A" + relativePath + "/document/primary%3A" + relativePath;
        Logger.d("StorageUtils", "convertFilePathToSafPath#" + filePath + ">>" + formatUri);
        return formatUri;
    }

    public static boolean hasPersistedUriPermission(Context context, String filePath) {
        String formatUri = StorageUtils.convertFilePathToUri(filePath);
        Logger.d("StorageUtils", "formatUri:" + formatUri);
        String localUri = "";
        boolean result = false;
        List<UriPermission> persistedUriPermissions =
                context.getContentResolver().getPersistedUriPermissions();
        Iterator<UriPermission> iterator = persistedUriPermissions.iterator();
        while (iterator.hasNext()) {
            UriPermission permission = iterator.next();
            localUri = permission.getUri().toString();
            // A match needs read permission and exact string equality with the tree URI, so a
            // grant on a parent folder does not count.
            if (permission.isReadPermission() && localUri.equals(formatUri)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static void requestTreeAccess(Activity activity, String filepath, int requestCode) {
        Uri uri = Uri.parse(StorageUtils.convertFilePathToSafPath(filepath));
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);

        // EXTRA_INITIAL_URI exists only from API 26 (O), so older devices open the picker at its
        // default location.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static void savePersistableUriPermission(Activity activity, Uri uri) {
        if (activity == null) return;
        if (uri == null) return;
        Logger.d("StorageUtils", "saveGrantPermission:" + uri.toString());
        // Persisting read and write keeps the grant across restarts, which is what
        // hasPersistedUriPermission later looks for.
        activity.getContentResolver().takePersistableUriPermission(uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        );
    }

    public static void copyKeyFile(Activity activity, Uri uri, String selectDir, String selectName) {
        DocumentFile root = DocumentFile.fromTreeUri(activity, uri);
        if (root == null) {
            return;
        }

        Logger.d("StorageUtils", "parseKeyFile>>selectName:" + selectName);
        Logger.d("StorageUtils", "parseKeyFile>>selectDir:" + selectDir);
        // For example, "a.m3u8" becomes "a", so the copy lands at selectDir/a/key.txt, the same
        // folder shape as FileUtils.getKeyTxtPath.
        selectName = FileUtils.removeExtension(selectName);

        DocumentFile[] files = root.listFiles();
        Logger.d("StorageUtils", "parseKeyFile>>files:" + files.length);

        for (DocumentFile file : files) {
            // Only the first "key.key" found at the top level of the tree is copied, and it is
            // saved as key.txt. The destination folder must already exist, because
            // writeStreamToFile does not create folders.
            if ("key.key".equals(file.getName())) {
                Logger.d("StorageUtils", "parseKeyFile>>find key.key");
                try {
                    String dstKeyFile=selectDir + File.separator + selectName + File.separator +"key.txt";
                    Logger.d("StorageUtils", "parseKeyFile>>copy start:" + dstKeyFile);
                    InputStream inputStream = activity.getContentResolver().openInputStream(file.getUri());
                    if (inputStream != null) {
                        FileUtils.writeStreamToFile(dstKeyFile, inputStream);
                        Logger.d("StorageUtils", "parseKeyFile>>copy success:" + dstKeyFile);
                    }
                } catch (Exception e) {
                    // Failures are only logged, so the caller cannot tell whether the key was
                    // copied.
                    Logger.e("StorageUtils", e.getMessage());
                }
                break;
            }
        }
    }


    public static void copyUcFiles(Activity activity, Uri uri, String selectName, CopyProgressListener listener) {
        Long t = System.currentTimeMillis();
        DocumentFile root = DocumentFile.fromTreeUri(activity, uri);
        if (root == null) {
            Logger.d("StorageUtils", "copyUcFile>>root document is null");
            return;
        }
        Logger.d("StorageUtils", "copyUcFile>>selectName:" + selectName);
        // For example, "a.m3u8" gives the playlist name "a.m3u8" and the segment folders
        // "a.m3u8_contents" and "a.mp4_contents".
        String filename = FileUtils.removeExtension(selectName);
        String tsDirM3u8 = filename + ".m3u8_contents";
        String tsDirMp4 = filename + ".mp4_contents";
        String m3u8FileName = filename + ".m3u8";
        int progress = 0;
        Logger.d("StorageUtils", "copyUcFile>>filename:" + filename);
        Logger.d("StorageUtils", "copyUcFile>>tsDirM3u8:" + tsDirM3u8);
        Logger.d("StorageUtils", "copyUcFile>>tsDirMp4:" + tsDirMp4);
        Logger.d("StorageUtils", "copyUcFile>>m3u8Name:" + m3u8FileName);
        DocumentFile[] files = root.listFiles();
        Uri fileUri;
        for (DocumentFile file : files) {
            fileUri = file.getUri();
            // The playlist is a plain file; the segments sit in the "_contents" folders.
            if (!file.isDirectory()) {
                if ((m3u8FileName.equals(file.getName()))) {
                    copyDocumentFile(activity, fileUri, "", file.getName());
                    // progress is a running count of files handled: the playlist plus each child
                    // of a contents folder. It is not a percentage, and it rises even when a copy
                    // fails inside copyDocumentFile.
                    progress++;
                    if (listener != null) {
                        listener.onProgress(progress);
                    }
                }
            } else {
                if (tsDirM3u8.equals(file.getName()) || tsDirMp4.equals(file.getName())) {
                    for (DocumentFile f : file.listFiles()) {
                        // Children are copied flat into a folder with the same name as the
                        // contents folder, which keeps the relative paths used in the playlist.
                        copyDocumentFile(activity, f.getUri(), file.getName(), f.getName());
                        progress++;
                        if (listener != null) {
                            listener.onProgress(progress);
                        }
                    }
                }
            }
        }

        Logger.d("StorageUtils", "copyUcFile>>parse document cost time:" + (System.currentTimeMillis() - t) + " ms");
    }

    public static void copyDocumentFile(Activity activity, Uri uri, String dirName, String filename) {
        try {
            InputStream is;
            is = activity.getContentResolver().openInputStream(uri);
            // The destination is getExternalFilesDir(null), plus dirName when it is non-empty,
            // plus filename.
            File file = activity.getExternalFilesDir(null);
            if (file == null) {
                Logger.d("StorageUtils", "file is null");
                IoUtils.close(is);
                return;
            }

            String dirpath = file.getAbsolutePath();
            if (!TextUtils.isEmpty(dirName)) {
                dirpath = file.getAbsolutePath() + File.separator + dirName;
            }
            File f = new File(dirpath);
            if (!f.exists()) {
                boolean result = f.mkdirs();
                Logger.d("StorageUtils", dirpath + " mkdir status:" + result);
            }
            String filepath = dirpath + File.separator + filename;
            // This null check comes after the folder is created, so an empty folder may be left
            // behind when the stream cannot be opened.
            if (is == null) {
                Logger.d("StorageUtils", "inputstream is null");
                return;
            }
            if (filepath.endsWith(".key")) {
                // For example, ".../a.m3u8_contents/key.key" is saved as
                // ".../a.m3u8_contents/key.txt", matching the "a.m3u8_contents/key.txt" form that
                // reconstructKeyLine writes into the playlist.
                filepath = filepath.replace(".key", ".txt");
            }
            FileUtils.writeStreamToFile(filepath, is);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }

    public static String stripExternalStorageRoot(String filePath) {
        // This default is kept only if Environment throws. String.replace strips every occurrence,
        // and a path outside the root comes back unchanged.
        String removePath = "/storage/emulated/0/";
        try {
            removePath = Environment.getExternalStorageDirectory().getPath() + File.separator;
        } catch (Exception e) {
        }
        filePath = filePath.replace(removePath, "");
        return filePath;
    }


    public static String convertFilePathToUri(String filepath) {
        String uri = StorageUtils.stripExternalStorageRoot(filepath);
        uri = uri.replace("/", "%2F");
        // This builds only the tree part, with the same encoding as convertFilePathToSafPath; it
        // is the form compared against persisted grants.
        String formatUri = "content://com.android.externalstorage.documents/tree/primary%3A" + uri;
        Logger.d("StorageUtils", "convertFilePathToUri#" + filepath + ">>" + formatUri);
        return formatUri;
    }


}
