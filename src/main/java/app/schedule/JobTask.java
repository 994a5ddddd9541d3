/*
 * Couples a BaseJob with its scheduling data: id, group, start time, timeout, run count and index.
 * runSafely delegates execution to the job. Equality and hashing depend only on jobId, which stays
 * null until setJobId is called.
 */
package app.schedule;

import com.selnonia.schedule.job.BaseJob;

public class JobTask {
    /**
     * Null for tasks built with the short constructor.
     */
    protected Long jobId;

    /**
     * group id
     */
    protected String groupId;

    /**
     * 开始时间
     */
    protected long startTime;

    /**
     * 超时时间
     */
    protected long timeout;

    /**
     * 具体执行job
     */
    public transient BaseJob job;

    /**
     * 执行次数
     */
    protected int runCount;

    /**
     * Position given at construction.
     */
    protected int index;

    public BaseJob getJob(){
        return job;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getTimeout() {
        return timeout;
    }

    public String getGroupId(){
        return groupId;
    }

    public Long getJobId(){
        return jobId;
    }

    public int getIndex() {
        return index;
    }

    public int getRunCount() {
        return runCount;
    }

    /**
     * Takes the group from the job, starts the run count at 0 and records System.nanoTime(). That
     * value is monotonic, not wall-clock time, so compare it only with other nanoTime readings.
     */
    public JobTask(int index, BaseJob baseJob, long timeout, long delay) {
        this(null, index, baseJob.getRunGroupId(), 0, baseJob, System.nanoTime(), timeout, delay);
    }

    /**
     * Passes the caller's index to safeRun, not the stored index field.
     */
    public final Outcome runSafely(int index) {
        return job.safeRun(index);
    }

    public void setJobId(Long id) {
        this.jobId = id;
    }

    public void setRunCount(int runCount) {
        this.runCount = runCount;
    }

    public void onProgress(long l) {

    }

    public JobTask(Long jobId, int index, String groupId, int runCount, BaseJob job, long startTime, long timeout, long delay) {
        this.jobId = jobId;
        this.index = index;
        this.groupId = groupId;
        this.runCount = runCount;
        this.startTime = startTime;
        this.timeout = timeout;
        this.job = job;
    }


    public static class Outcome {
        public boolean success;
        public Object payload;
    }

    /**
     * Equal only when both ids are non-null and equal. If either id is null the result is false.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof JobTask))
        {
            return false;
        }
        JobTask other = (JobTask) obj;
        if (this.jobId != null && other.jobId != null)
        {
            return this.jobId.equals(other.jobId);
        }
        return false;
    }

    /**
     * Without an id this falls back to the identity hash. With one it uses the low 32 bits, e.g.
     * 5000000000L gives 705032704. Setting jobId after the task is in a hash-based collection
     * changes its hash, so set the id before inserting it.
     */
    @Override
    public int hashCode() {
        if (this.jobId == null)
        {
            return super.hashCode();
        }
        return this.jobId.intValue();
    }
}
