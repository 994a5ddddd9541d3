/*
 * Thread-safe sorted set of names that hands out a cached list snapshot. The list is rebuilt only
 * after an add or remove actually changes the set.
 */
package app.schedule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeSet;

public class StringSet {
    private final TreeSet<String> names;
    private ArrayList<String> cachedList;

    public StringSet() {
        this.names = new TreeSet<String>();
    }

    /**
     * The cache is cleared only when the set changed, so adding a duplicate keeps the existing
     * list. Adding null throws, as TreeSet does under natural ordering.
     */
    public synchronized void add(String name) {
        boolean r = names.add(name);
        if (r) {
            this.cachedList = null;
        }
    }

    public synchronized void remove(String name)
    {
        boolean r = names.remove(name);
        if (r)
        {
            this.cachedList = null;
        }
    }

    /**
     * Returns the same list object on every call until the next change, in the set's sorted order.
     */
    public synchronized Collection<String> getNames() {
        if (this.cachedList == null) {
            this.cachedList = new ArrayList<String>(names);
        }
        return this.cachedList;
    }
}
