/*
 * Splits jobs between a ready and a delayed sub-queue, letting the subclass's getSetId decide
 * where a job belongs and its createSubQueue build both. Inserts route by that decision, while
 * lookups and removals check both sub-queues. findNextJob first moves jobs whose state changed
 * since insertion into the other sub-queue, then picks between the two heads with the merged
 * comparator. Both sub-queues are built inside this constructor, before a subclass constructor
 * body runs.
 */
package com.selnonia.schedule.set;

import java.util.Collection;
import java.util.Comparator;

import app.jobs.JobSet;
import app.schedule.CountedStringSet;
import app.schedule.JobTask;

public abstract class AbstractMergedQueue implements JobSet {

    JobSet delayedQueue;

    JobSet readyQueue;

    protected abstract JobSet createSubQueue(SetId setId, int productivity,
            Comparator<JobTask> comparator);

    /**
     * Orders the ready and delayed heads against each other; each sub-queue keeps its own
     * comparator.
     */
    final Comparator<JobTask> comparator;

    public AbstractMergedQueue(int productivity, Comparator<JobTask> subQueuecomparator,
            Comparator<JobTask> comparator) {
        this.comparator = comparator;

        readyQueue = createSubQueue(SetId.READY, productivity, subQueuecomparator);
        delayedQueue = createSubQueue(SetId.DELAYED, productivity, subQueuecomparator);
    }

    protected abstract SetId getSetId(JobTask task);

    @Override
    public JobTask findNextJob(Collection<String> blackJobSet) {
        JobTask candidateFromReady;
        JobTask candidateFromDelayed;

        while (true) {
            candidateFromReady = readyQueue.findNextJob(blackJobSet);
            if (candidateFromReady != null) {
                SetId setId = getSetId(candidateFromReady);
                if (setId != SetId.READY) {
                    // it is no more in ready set, move it to delayed set
                    delayedQueue.insert(candidateFromReady);
                    readyQueue.remove(candidateFromReady);
                    continue;
                }
            }
            candidateFromDelayed = delayedQueue.findNextJob(blackJobSet);
            if (candidateFromDelayed == null) {
                break;
            }
            SetId setId = getSetId(candidateFromDelayed);
            if (setId == SetId.DELAYED) {
                // still delayed, leave it in the delayed queue
                break;
            }

            // its set id is READY, move it to ready queue and look again
            readyQueue.insert(candidateFromDelayed);
            delayedQueue.remove(candidateFromDelayed);
        }
        // A delayed head that is not yet ready is still returned when the ready queue yields
        // nothing.
        if (candidateFromReady == null) {
            return candidateFromDelayed;
        }
        // When both heads exist, the ready one wins only if the comparator returns exactly -1; a
        // tie or any other value returns the delayed head.
        if (candidateFromDelayed == null) {
            return candidateFromReady;
        }
        // at this point, we know both of them are valid. we should return the higher priority one
        return comparator.compare(candidateFromReady, candidateFromDelayed) == -1 ? candidateFromReady
                : candidateFromDelayed;
    }

    /**
     * Tries the delayed sub-queue first and stops at the first hit, since a job lives in only one.
     */
    @Override
    public boolean remove(JobTask job) {
        // since job is only in one of the queues, we can check both of them
        return delayedQueue.remove(job) || readyQueue.remove(job);
    }

    @Override
    public boolean insert(JobTask job) {
        // Anything not READY, including a null set id, goes to the delayed sub-queue.
        SetId setId = getSetId(job);
        if (setId == SetId.READY) {
            return readyQueue.insert(job);
        } else {
            return delayedQueue.insert(job);
        }
    }

    @Override
    public JobTask findById(long id) {
        JobTask fromReady = readyQueue.findById(id);
        if (fromReady == null) {
            return delayedQueue.findById(id);
        }
        return fromReady;
    }

    /**
     * Counts the chosen sub-queue with the time-aware countReady at nsNow, unlike countJobsInSet,
     * which uses countExcluding with no time.
     */
    public CountedStringSet fetchJobsInSet(SetId setId, long nsNow, Collection<String> excludeSet) {// 无阻塞job会到readyset，被阻塞的会到delayedset
        if (setId == SetId.READY) {
            return readyQueue.countReady(nsNow, excludeSet);
        } else {
            return delayedQueue.countReady(nsNow, excludeSet);
        }
    }

    public CountedStringSet countJobsInSet(SetId setId, Collection<String> excludeSet) {// 无阻塞job会到readyset，被阻塞的会到delayedset
        if (setId == SetId.READY) {
            return readyQueue.countExcluding(excludeSet);
        } else {
            return delayedQueue.countExcluding(excludeSet);
        }
    }

    @Override
    public int size() {
        return readyQueue.size() + delayedQueue.size();
    }

    public static enum SetId {
        READY, DELAYED,
    }
}
