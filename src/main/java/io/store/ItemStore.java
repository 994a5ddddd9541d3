/*
 * Collection contract for T: get all items, plus add and remove that report success as booleans.
 */
package io.store;

import java.util.List;

public interface ItemStore<T> {

    public List<T> getAll();

    public boolean add(T item);

    public boolean remove(T item);

}
