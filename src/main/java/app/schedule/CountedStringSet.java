/*
 * Pairs a set of names with a count that merge keeps as the number of distinct names. The count is
 * stored separately and never recomputed from the set.
 */
package app.schedule;

import java.util.Set;

public class CountedStringSet {
    private int count;
    private Set<String> names;

    public CountedStringSet(int count, Set<String> names) {
        this.count = count;
        this.names = names;
    }

    public int getCount() {
        return count;
    }

    /**
     * Changes this object and returns it. Example: this holds {a,b} with count 2 and the other
     * holds {b,c} with count 2. b is a duplicate, so the count becomes 2+2-1=3. If either set is
     * null the counts are simply added, and a null own set adopts the other's set object itself,
     * not a copy.
     */
    public CountedStringSet merge(CountedStringSet otherSet) {
        if (this.names != null && otherSet.names != null) {
            int duplicated = 0;
            for (String name : otherSet.names) {
                boolean isNewAdd = this.names.add(name);
                if (!isNewAdd) {
                    duplicated++;
                }
            }
            this.count = this.count + otherSet.count - duplicated;
        } else {
            this.count += otherSet.count;
            if (this.names == null) {
                this.names = otherSet.names;
            }
        }
        return this;
    }
}
