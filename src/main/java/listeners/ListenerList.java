/*
 * Implements ItemStore over a CopyOnWriteArrayList. Every add or remove copies the backing array,
 * which suits a list that is read far more often than it is changed.
 */
package listeners;

import io.store.ItemStore;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A thread-safe listener list: the scanner's worker iterates it while the UI thread adds and
 * removes.
 */
public class ListenerList<E> implements ItemStore<E> {

    private final CopyOnWriteArrayList<E> items = new CopyOnWriteArrayList<>();

    /**
     * The live list; iterating it sees a snapshot.
     */
    @Override
    public List<E> getAll() {
        return items;
    }

    @Override
    public boolean add(E item) {
        // addIfAbsent keeps each listener at most once, so registering the same one twice returns
        // false and it appears only once when iterated.
        return items.addIfAbsent(item);
    }

    @Override
    public boolean remove(E item) {
        return items.remove(item);
    }
}
