/*
 * Contract for a keyed, labelled storage location with a path. It decides whether it accepts a
 * tracked item, reports an item's size and can be reset.
 */
package storage;

import tracking.TrackedItem;

public interface StorageBackend {

    void setKey(String key);

    String getKey();

    String getLabel();

    boolean accepts(TrackedItem item);

    long getSizeOf(TrackedItem item);

    void reset();

    String getPath();
}
