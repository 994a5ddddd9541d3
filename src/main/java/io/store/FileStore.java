package io.store;

import java.io.File;
import java.util.List;

/**
 * Operations on a store whose entries are files loaded as T.
 */
public interface FileStore<T> {

    boolean isCached(File file);

    public void delete(File file);

    public T load(File file);

    public boolean isStale(File file);

    public List<File> toFileList(File[] files);
}
