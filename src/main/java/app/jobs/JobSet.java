/*
 * Contract for a collection of job tasks that can be searched by order, id or group, with counts
 * that skip excluded groups.
 */
package app.jobs;

import java.util.Collection;

import app.schedule.CountedStringSet;
import app.schedule.JobTask;

public interface JobSet {

    JobTask findNextJob(Collection<String> excludedGroups);

    boolean remove(JobTask job);

    CountedStringSet countReady(long now, Collection<String> excludedGroups);

    boolean insert(JobTask job);

    JobTask findById(long id);

    CountedStringSet countExcluding(Collection<String> excludedGroups);

    int size();
}
