/*
 * Wraps a TaskQueue and remembers its size and earliest timeout, so repeated checks on an empty
 * queue skip the wrapped one. enqueue, remove and submit drop both remembered values and then
 * delegate. poll counts the remembered size down on success and loads it when it finds nothing.
 * Once the remembered size reaches zero, countPending and poll answer 0 or null without asking the
 * delegate until one of those three calls resets the cache.
 */
package app.schedule2;

import app.schedule.JobTask;

import java.util.Collection;

/**
 * Wraps another queue and caches its size and next timeout until the queue is modified.
 */
public class CachedTaskQueue implements TaskQueue {
    TaskQueue delegate;
    /**
     * Holds the cached size and peek time. enqueue, remove and submit reset it; poll clears the
     * peek time when it takes a job.
     */
    private CacheState state;

    public CachedTaskQueue(TaskQueue delegate) {
        this.delegate = delegate;
        this.state = new CacheState();
    }


    @Override
    public long enqueue(JobTask job) {
        state.reset();
        return delegate.enqueue(job);
    }

    @Override
    public void remove(JobTask job) {
        state.reset();
        delegate.remove(job);
    }

    @Override
    public int countPending(boolean timeAware, Collection<String> acceptsGroups) {
        // A size of zero already read short-circuits; while the size is unknown (null) the
        // delegate is always asked.
        if (null != state.remaining && state.remaining < 1) return 0;
        int n = delegate.countPending(timeAware, acceptsGroups);
        // An empty count loads the size only if it is not yet known. For example, with 3 jobs all
        // not yet due it stores 3, so later calls still reach the delegate.
        if (0 == n) size();
        return n;
    }

    @Override
    public Long peekTime(boolean timeAware) {
        // The entry holds one peek time for one timeAware flag. A null result from an empty queue
        // is kept too, so it is not fetched again, but alternating flags refetch on every call.
        if (null == state.cached) {
            state.cached = new CacheState.CacheEntry(timeAware, delegate.peekTime(timeAware));
        } else if (!state.cached.matches(timeAware)) {
            state.cached.update(timeAware, delegate.peekTime(timeAware));

        }
        return state.cached.value;
    }

    @Override
    public JobTask findById(long jobId) {
        return delegate.findById(jobId);
    }

    @Override
    public JobTask poll(boolean withTimeout, Collection<String> acceptsGroups) {
        if (null != state.remaining && state.remaining < 1) return null;
        JobTask job = delegate.poll(withTimeout, acceptsGroups);

        if (null == job) {
            size();
        } else {
            // The taken job may be the one the cached peek time came from.
            state.cached = null;
            // An unknown size stays null; a known one of 1 becomes 0 here, so the next poll
            // returns null without calling the delegate.
            if (null != state.remaining) {
                state.remaining--;
            }
        }
        return job;
    }

    @Override
    public int size() {
        // Loaded lazily and kept until a reset; after that only poll's decrement changes it.
        if (null == state.remaining) {
            state.remaining = delegate.size();
        }
        return state.remaining;
    }

    @Override
    public long submit(JobTask job) {
        state.reset();
        return delegate.submit(job);
    }

    /**
     * remaining is null while the size is unknown; cached is null until a peek time is fetched
     * after a reset or a successful poll.
     */
    private static class CacheState {
        Integer remaining;
        CacheEntry cached;

        public void reset() {
            remaining = null;
            cached = null;
        }

        /**
         * Pairs a peek time, which may be null, with the timeAware flag it was fetched for.
         */
        private static class CacheEntry {
            Long value;
            boolean timeAware;

            private boolean matches(boolean timeAware) {
                return this.timeAware == timeAware;
            }

            public void update(boolean timeAware, Long value) {
                this.value = value;
                this.timeAware = timeAware;
            }

            private CacheEntry(boolean timeAware, Long value) {
                this.value = value;
                this.timeAware = timeAware;
            }
        }
    }
}
