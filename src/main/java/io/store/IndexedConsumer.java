package io.store;

/**
 * Callback that receives each item together with its index.
 */
public interface IndexedConsumer<T> {

    public void onItem(int index, T item);
}
