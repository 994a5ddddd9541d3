package com.selnonia.iotoolkit.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the maker's storage toolkit: lists the device's external storage volume roots
 * (the primary one and each mounted volume that has an app folder) into
 * StorageManager.storageItems.
 */
public class StorageUtils {

    public static void init(Context context) {
        Set<String> roots = new LinkedHashSet<>();
        File primary = Environment.getExternalStorageDirectory();
        if (primary != null && primary.isDirectory()) {
            roots.add(primary.getAbsolutePath());
        }
        // Each volume's app folder is <root>/Android/data/<package>/files; the part before
        // "/Android/" is that volume's root. Unmounted volumes come back as null.
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir == null) {
                    continue;
                }
                String path = dir.getAbsolutePath();
                int index = path.indexOf("/Android/");
                if (index > 0) {
                    roots.add(path.substring(0, index));
                }
            }
        }
        List<StorageItem> items = new ArrayList<>();
        for (String root : roots) {
            items.add(new StorageItem(root));
        }
        StorageManager.storageItems = Collections.unmodifiableList(items);
    }

    public static void initialize(Context context) {
        init(context);
    }
}
