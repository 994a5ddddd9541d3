/*
 * Tells user apps from system apps by a package flag, and copies a file byte by byte, creating the
 * target and its parent directories first.
 */
package com.selnonia.toolkit.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    public static boolean isUserApp(PackageInfo pInfo) {
        if (pInfo == null) {
            return false;
        }
        // A user app is one whose FLAG_SYSTEM bit is clear; a null PackageInfo counts as not a
        // user app.
        return ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0);
    }

    /**
     * Creates missing parent directories and overwrites an existing target. A failed copy throws
     * its IOException to the caller.
     */
    public static void copyFile(String oldPath, String newPath) throws IOException {
        File oldFile = new File(oldPath);
        File newFile = new File(newPath);
        if (!newFile.exists()) {
            File parent = newFile.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // A failure to create the target is only printed; the FileOutputStream below still
            // tries to open it and throws if it cannot.
            try {
                newFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        byte[] buffer;
        int byteRead;
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(oldFile);
            out = new FileOutputStream(newFile);
            buffer = new byte[1024];
            // Copies in 1024-byte chunks until read returns -1 at end of file.
            while ((byteRead = in.read(buffer, 0, 1024)) > 0) {
                out.write(buffer, 0, byteRead);
            }
            out.flush();
            out.close();
        } catch (IOException e) {
            throw e;
        } finally {
            IoUtils.close(out);
            // Errors closing the input are printed rather than thrown, so they never replace an
            // exception from the copy.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
