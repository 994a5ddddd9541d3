package com.selnonia.iotoolkit.storage;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the maker's storage toolkit: holds the volume roots StorageUtils found last. The
 * list is replaced as a whole, so a reader iterating it never sees a half-filled list.
 */
public class StorageManager {
    public static volatile List<StorageItem> storageItems = Collections.emptyList();
}
