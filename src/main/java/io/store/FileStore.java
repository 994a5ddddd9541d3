/*
 * Hooks for file scanning: skip tests for directories and files, list conversion, loading each
 * file as T, and notice once a file is loaded.
 */
package io.store;

import java.io.File;
import java.util.List;

public interface FileStore<T> {

    boolean shouldSkipDir(File file);

    public void onFileLoaded(File file);

    public T load(File file);

    public boolean shouldSkipFile(File file);

    public List<File> toFileList(File[] files);
}
