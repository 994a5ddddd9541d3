/*
 * Merged queue driven by time: a job is ready once its timeout, in System.nanoTime units, has been
 * reached, and waits in the delayed sub-queue before that.
 */
package com.selnonia.schedule.set;

import java.util.Collection;
import java.util.Comparator;

import app.jobs.JobSet;
import app.jobs.NonPersistentJobSet;
import sorting.DelayedJobComparator;
import sorting.MergedJobComparator;
import app.schedule.CountedStringSet;
import app.schedule.JobTask;

public class TimeAwarePriorityQueue extends AbstractMergedQueue {

    public TimeAwarePriorityQueue(int productivity, Comparator<JobTask> comparator) {
        super(
                productivity,
                comparator,
                new MergedJobComparator(comparator)
        );
    }

    @Override
    public CountedStringSet countReady(long nsNow, Collection<String> excludeGroups) {// 时间相关的这个未达到阻塞条件的就会到delayed里
        // Counts every job in the ready sub-queue without a time check and merges in the delayed
        // jobs that countReady finds ready at nsNow.
        final CountedStringSet groupsWithReadyJobs = super.countJobsInSet(
                SetId.READY, excludeGroups);
        return groupsWithReadyJobs.merge(super.fetchJobsInSet(
                SetId.DELAYED, nsNow, excludeGroups));
    }

    @Override
    protected JobSet createSubQueue(SetId setId, int productivity,
            Comparator<JobTask> comparator) {
        if (setId == SetId.READY) {
            return new NonPersistentJobSet(comparator);
        } else { // delayed queue
            // The delayed sub-queue wraps the comparator in DelayedJobComparator, while the ready
            // one uses it as given.
            return new NonPersistentJobSet(new DelayedJobComparator(comparator));
        }
    }

    @Override
    protected SetId getSetId(JobTask task) {// tasks whose timeout has passed go to the ready set
        // Timeout 100 at nanoTime 150 gives READY; equal values also count as ready.
        return task.getTimeout() <= System.nanoTime() ? SetId.READY : SetId.DELAYED;
    }

    @Override
    public CountedStringSet countExcluding(Collection<String> exclude) {
        // Callers must use countReady with a time instead.
        throw new UnsupportedOperationException(
                "cannot call time aware priority queue's count ready jobs w/o providing a time");
    }
}
