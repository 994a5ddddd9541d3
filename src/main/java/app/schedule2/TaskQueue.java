/*
 * Declares the job queue that DefaultTaskQueue implements and CachedTaskQueue wraps: adding,
 * removing, finding, counting and polling JobTask entries, optionally filtered by group.
 */
package app.schedule2;

import app.schedule.JobTask;

import java.util.Collection;

public interface TaskQueue {

    long enqueue(JobTask job);

    void remove(JobTask task);

    int countPending(boolean timeAware, Collection<String> acceptsGroups);

    Long peekTime(boolean timeAware);

    JobTask findById(long jobId);

    JobTask poll(boolean lockAndDequeue, Collection<String> acceptsGroups);

    int size();

    long submit(JobTask job);
}
