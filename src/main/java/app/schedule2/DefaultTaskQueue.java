/*
 * Holds jobs in a TimeAwarePriorityQueue ordered by the comparator below. A job is handed out only
 * after its timeout has passed. submit gives each new job an id from a counter and adds it.
 * enqueue removes any queued copy of a job before adding it again, and poll takes the head only
 * when it is due. countPending merges the S0 and S1 job sets as of the current nanoTime and counts
 * the result.
 */
package app.schedule2;

import app.schedule.JobTask;

import com.selnonia.schedule.set.AbstractMergedQueue;
import com.selnonia.schedule.set.TimeAwarePriorityQueue;

import java.util.Collection;
import java.util.Comparator;

public class DefaultTaskQueue implements TaskQueue {
    private final long timeoutNanos;
    private TimeAwarePriorityQueue queue;
    /**
     * Starts at Integer.MIN_VALUE, so the first id submitted is Integer.MIN_VALUE + 1. Because it
     * is a long, it goes on rising past the int range.
     */
    private long sequence = Integer.MIN_VALUE;

    public DefaultTaskQueue(long timeoutNanos, String queueName) {
        this.timeoutNanos = timeoutNanos;
        // The comparator field is ready here: instance field initializers run before the
        // constructor body, even when declared below it.
        queue = new TimeAwarePriorityQueue(5, comparator);
    }

    @Override
    public long enqueue(JobTask job) {
        // Removing first keeps a job from being queued twice when it is enqueued again.
        remove(job);
        job.onProgress(Long.MIN_VALUE);
        queue.add(job);
        return job.getJobId();
    }

    @Override
    public void remove(JobTask task) {
        queue.remove(task);
    }

    @Override
    public int countPending(boolean timeAware, Collection<String> acceptsGroups) {
        long now = System.nanoTime();

        // timeAware does not change the count; both sets are read with the same now and group
        // filter.
        return queue.fetchJobsInSet(AbstractMergedQueue.SetId.S0, now, acceptsGroups)
                .mergeWith(queue.fetchJobsInSet(AbstractMergedQueue.SetId.S1, now, acceptsGroups))
                .getCount();
    }

    @Override
    public Long peekTime(boolean timeAware) {
        // A null group filter asks for the overall head whatever its group; timeAware is not
        // consulted.
        JobTask job = queue.peek(null);
        return job != null ? job.getTimeout() : null;
    }

    @Override
    public JobTask findById(long jobId) {
        return queue.findById(jobId);
    }

    @Override
    public JobTask poll(boolean withTimeout, Collection<String> acceptsGroups) {
        JobTask job = queue.peek(acceptsGroups);
        if (job != null) {
            // Only the head for the accepted groups is tested. If it is not due yet, null is
            // returned and the job stays queued.
            if (job.getTimeout() <= System.nanoTime()) {
                job.onProgress(timeoutNanos);
                job.setRunCount(job.getRunCount() + 1);
                queue.remove(job);
            } else {
                job = null;
            }
        }
        return job;
    }


    @Override
    public int size() {
        return queue.size();
    }

    @Override
    public synchronized long submit(JobTask job) {
        job.setJobId(++sequence);
        queue.add(job);
        return job.getJobId();
    }

    /**
     * A higher index comes first. Within an equal index the earlier start time comes first, then
     * the smaller job id. For example, with indexes 2 and 1, index 2 wins; with equal indexes and
     * start times 10 and 20, the job starting at 10 wins.
     */
    public final Comparator<JobTask> comparator = new Comparator<JobTask>() {
        @Override
        public int compare(JobTask o1, JobTask o2) {
            int n = compareInts(o1.getIndex(), o2.getIndex());
            if (0 != n) {
                return n;
            }
            n = -compareLongs(o1.getStartTime(), o2.getStartTime());
            if (0 != n) {
                return n;
            }
            return -compareLongs(o1.getJobId(), o2.getJobId());
        }
    };

    /**
     * Reversed order: returns -1 when the first value is larger.
     */
    private static int compareInts(int n1, int n2) {
        if (n1 > n2) return -1;
        if (n2 > n1) return 1;
        return 0;
    }

    private static int compareLongs(long l1, long l2) {
        if (l1 > l2) return -1;
        if (l2 > l1) return 1;
        return 0;
    }
}
