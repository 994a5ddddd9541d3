package io.store;

/**
 * Callback that receives each item together with a state code (FileScanner passes its scan state).
 */
public interface IndexedConsumer<T> {

    public void onItem(int state, T item);
}
