/*
 * Keeps job tasks in memory in three structures kept in step: a TreeSet ordered by the given
 * comparator, an index by id and a count per group. Insert and remove update all three. The count
 * methods count grouped jobs once per distinct group and each ungrouped job once.
 */
package app.jobs;

import android.text.TextUtils;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import app.log.Logger;
import app.schedule.CountedStringSet;
import app.schedule.JobTask;

public class NonPersistentJobSet implements JobSet {

    /**
     * The comparator also decides equality here: two tasks it ranks as 0 occupy one slot.
     */
    private final TreeSet<JobTask> sortedJobs;
    /**
     * Holds only groups with a positive count, because decrementGroup deletes a key at zero, so
     * size() is the number of groups present.
     */
    private final Map<String, Integer> groupCounts;
    private final Map<Long, JobTask> jobsById;

    public NonPersistentJobSet(Comparator<JobTask> comparator) {
        this.sortedJobs = new TreeSet(comparator);
        this.groupCounts = new HashMap();
        this.jobsById = new HashMap();
    }

    private void decrementGroup(String groupId) {
        Integer current = this.groupCounts.get(groupId);
        if (current != null && current != 0) {
            Integer i = current - 1;
            if (i == 0) {
                this.groupCounts.remove(groupId);
            } else {
                this.groupCounts.put(groupId, i);
            }

        } else {
            Logger.error("detected inconsistency in NonPersistentJobSet's group id hash");
        }
    }

    private void incrementGroup(String groupId) {
        if (!this.groupCounts.containsKey(groupId)) {
            this.groupCounts.put(groupId, 1);
        } else {
            int count = this.groupCounts.get(groupId) + 1;
            this.groupCounts.put(groupId, count);
        }
    }

    private JobTask peekFirst() {
        return this.sortedJobs.size() < 1 ? null : this.sortedJobs.first();
    }

    @Override
    public JobTask findNextJob(Collection<String> excludedGroups) {
        JobTask result = null;
        // With no exclusions the first task in comparator order wins; otherwise the scan returns
        // the first task that has no group or whose group is not excluded, or null if every task
        // is excluded.
        if (excludedGroups != null && excludedGroups.size() != 0) {
            Iterator iterator = this.sortedJobs.iterator();

            while(iterator.hasNext()) {
                JobTask next = (JobTask)iterator.next();
                if (TextUtils.isEmpty(next.getGroupId())) {
                    result = next;
                    break;
                }

                if (!excludedGroups.contains(next.getGroupId())) {
                    result = next;
                    break;
                }
            }
        } else {
            result = this.peekFirst();
        }

        return result;
    }

    @Override
    public boolean remove(JobTask jobTask) {
        boolean result = this.sortedJobs.remove(jobTask);
        // The id index and group count change only when the TreeSet really held the task, so a
        // repeated remove leaves them untouched.
        if (result) {
            this.jobsById.remove(jobTask.getJobId());
            if (!TextUtils.isEmpty(jobTask.getGroupId())) {
                this.decrementGroup(jobTask.getGroupId());
            }
        }

        return result;
    }

    @Override
    public CountedStringSet countReady(long now, Collection<String> excludedGroups) {
        // Counts tasks whose timeout is strictly before now: each ungrouped task adds 1, and each
        // non-excluded group adds 1 the first time it is seen. With now = 100 and tasks at 50 (no
        // group), 60 (A), 70 (A) and 150 (B), the result is 2 with set {A}.
        int countNotRunning = 0;
        Set<String> set = null;
        // The set is created only when some group is recorded, so the returned set is null when no
        // group exists.
        if (this.groupCounts.keySet().size() > 0) {
            set = new HashSet();
        }

        Iterator iterator = this.sortedJobs.iterator();

        while(true) {
            while(true) {
                JobTask job;
                do {
                    if (!iterator.hasNext()) {
                        return new CountedStringSet(countNotRunning, set);
                    }

                    job = (JobTask)iterator.next();
                } while(job.getTimeout() >= now);

                if (TextUtils.isEmpty(job.getGroupId())) {
                    ++countNotRunning;
                } else if (excludedGroups == null || !excludedGroups.contains(job.getGroupId())) {
                    if (this.groupCounts.keySet().size() > 0 && set != null && set.add(job.getGroupId())) {
                        ++countNotRunning;
                    }
                }
            }
        }
    }

    @Override
    public boolean insert(JobTask jobTask) {
        if (jobTask.getJobId() == null) {
            throw new RuntimeException("cannot add job holder w/o an ID");
        } else {
            // A false add means the comparator already holds an equal task; remove() takes it out
            // and decrements the group, so the re-add and the increment below leave the count
            // unchanged for a replacement.
            boolean result = this.sortedJobs.add(jobTask);
            if (!result) {
                this.remove(jobTask);
                result = this.sortedJobs.add(jobTask);
            }

            if (result) {
                this.jobsById.put(jobTask.getJobId(), jobTask);
                if (!TextUtils.isEmpty(jobTask.getGroupId())) {
                    this.incrementGroup(jobTask.getGroupId());
                }
            }

            return result;
        }
    }

    @Override
    public JobTask findById(long id) {
        return this.jobsById.get(id);
    }

    @Override
    public CountedStringSet countExcluding(Collection<String> excludedGroups) {
        // With no groups recorded every task counts once and no set is built.
        if (this.groupCounts.size() == 0) {
            return new CountedStringSet(this.sortedJobs.size(), null);
        } else {
            Set<String> set = null;
            int counter = 0;
            Iterator iterator = this.sortedJobs.iterator();

            boolean isFirst;
            while(iterator.hasNext()) {
                JobTask next = (JobTask)iterator.next();
                if (TextUtils.isEmpty(next.getGroupId())) {
                    ++counter;
                } else {
                    if (excludedGroups != null && excludedGroups.contains(next.getGroupId())) {
                        continue;
                    }

                    // The set is made lazily, so it stays null when every grouped task is
                    // excluded; with tasks (no group), A, A and an excluded B the result is 2 with
                    // set {A}.
                    if (set == null) {
                        isFirst = true;
                        set = new HashSet();
                        set.add(next.getGroupId());
                    } else {
                        isFirst = set.add(next.getGroupId());
                    }

                    if (isFirst) {
                        ++counter;
                    }
                }
            }

            return new CountedStringSet(counter, set);
        }
    }

    @Override
    public int size() {
        return this.sortedJobs.size();
    }
}
