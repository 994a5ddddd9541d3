package com.selnonia.iotoolkit.storage;

/**
 * Stand-in for the maker's storage toolkit: one external storage volume, by its root path.
 */
public class StorageItem {
    public String path;

    public StorageItem(String path) {
        this.path = path;
    }
}
