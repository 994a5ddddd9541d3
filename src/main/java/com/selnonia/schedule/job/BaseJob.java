/*
 * Runs one job attempt and decides what a failure means. A scheduler calls safeRun with the
 * current run count; it runs onExcute and then onRun, and on a throwable weighs the retry limit
 * and shouldReRunOnThrowable. A failure that is not retried posts a null result through the
 * callback handler, whose onResult leads to onCallback and then onPostExecutor. The cancelled
 * flag, set by cancel, stops later runs and result delivery.
 */
package com.selnonia.schedule.job;

import android.annotation.SuppressLint;

import com.selnonia.schedule.WorkManagerAgent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import handler.CallbackJobHandler;
import handler.JobHandler;
import logging.JobLogger;
import app.schedule.JobTask;

public abstract class BaseJob<RequestParams, Result> {

    public String tag;

    public long jobId;

    /**
     * Checked by safeRun and onCallback; once true, neither runs the job nor delivers a result.
     */
    protected boolean cancelled;

    /**
     * Compared with the run count in safeRun: with the default 3, a failure on run count 2 may be
     * retried but one on run count 3 is not.
     */
    protected int retryLimit = 3;

    /**
     * Read once when the constructor builds the handler, so changing it afterwards, even in a
     * subclass constructor, does not affect that handler.
     */
    protected boolean useMainLooper = false;

    /**
     * When false, a failed run that is not retried finishes without posting the null result.
     */
    private boolean postResult = true;

    private String jobName;

    private transient int threadPriority;

    protected String runGroupId;

    protected Class<Result> resultClass;

    private CallbackJobHandler jobHandler;

    /**
     * Stays null until setParms gets a non-empty array, and onRun receives it as is.
     */
    protected RequestParams[] params;

    public BaseJob() {
    }

    private void readObject(ObjectInputStream stream) throws ClassNotFoundException,
            IOException {
        runGroupId = (String) stream.readObject();
    }

    private void writeObject(ObjectOutputStream stream) throws IOException {
        stream.writeObject(runGroupId);
    }

    public BaseJob(String runGroupId) {
        this(runGroupId, null);
    }

    /**
     * The anonymous handler forwards cancel signals to onCancelled and results to onCallback, so
     * subclasses only override those hooks.
     */
    @SuppressLint("HandlerLeak")
    BaseJob(String runGroupId, Class<Result> resultClass) {
        this.runGroupId = runGroupId;
        this.resultClass = resultClass;

        jobHandler = new CallbackJobHandler(useMainLooper) {

            @Override
            public void onCancel() {
                BaseJob.this.onCancelled();
            }

            @Override
            public void onResult(Object data) {
                BaseJob.this.onCallback(data);
            }
        };
    }

    protected int getRetryLimit() {
        return retryLimit;
    }

    protected void onCancelled() {
    }

    public void cancel() {
        // Set before the agent call so any later safeRun or onCallback returns early.
        cancelled = true;
        WorkManagerAgent.cancelJob(jobId);

        onCancelled();
    }

    public JobHandler getJobHandler() {
        return jobHandler;
    }

    public String getJobName() {
        return jobName;
    }

    /**
     * @return the group id which this job submitted
     */
    public final String getRunGroupId() {
        return runGroupId;
    }

    public int getThreadPriority() {
        return threadPriority;
    }

    public boolean isPostResult() {
        return postResult;
    }

    public void onAdded() {
    }

    /**
     * Drops everything after cancel. Null passes through as a null result; any other value is
     * passed on only when resultClass is set and the value is an instance of it, so with
     * resultClass String an Integer is silently dropped.
     */
    public final void onCallback(Object data) {
        if (cancelled) {
            return;
        }

        if (data == null) {
            onPostExecutor(null);
        } else if (resultClass != null) {
            if (resultClass.isAssignableFrom(data.getClass())) {
                onPostExecutor((Result) data);
            }
        }
    }

    public void onComplete() {
    }

    /**
     * Called with the job result, or with null, when it is delivered through the job handler.
     *
     * @param result the job specific result.
     */
    public void onPostExecutor(Result result) {
        // do nothing
    }

    public void onExcute() {
    }

    public abstract Result onRun(RequestParams... params) throws Throwable;

    /**
     * Throwable happened when running the job. This method will be called when Throwable occurred to
     * inform you that the Throwable happened. By making this method return true, the run is marked as
     * not successful so the job can be rerun while the retry limit is not reached.
     *
     * @param throwable The Throwable thrown by {@link #onRun(java.lang.Object[])}.
     * @return true if the job should be rerun
     */
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }

    /**
     * Returns null for a cancelled job, otherwise an outcome whose success flag is false only when
     * the attempt should be rerun.
     */
    public final JobTask.Outcome safeRun(final int currentRunCount) {
        if (cancelled) {
            return null;
        }
        if (JobLogger.isDebugEnabled()) {
            JobLogger.debug("running job %s", getClass().getSimpleName());
        }

        JobTask.Outcome outcome = new JobTask.Outcome();

        try {
            try {
                onExcute();
                outcome.payload = onRun(params);
                outcome.success = true;
            } catch (Throwable throwable) {
                boolean shouldReRun = false;
                try {
                    shouldReRun = currentRunCount < getRetryLimit();
                    if (shouldReRun) {
                        try {
                            // If the hook throws, this assignment never happens and shouldReRun
                            // keeps its true value, so the job is retried.
                            shouldReRun = shouldReRunOnThrowable(throwable);
                        } catch (Throwable shouldReRunThrowable) {
                            JobLogger.error(shouldReRunThrowable, "shouldReRunOnThrowable did throw an exception");
                        }
                    }
                } finally {
                    // Without a retry the failure counts as finished: a null result is posted when
                    // postResult is true, and success is set so the job is not run again.
                    if (shouldReRun) {
                        outcome.success = false;
                    } else {
                        try {
                            if (isPostResult()) {
                                jobHandler.sendMessage(2, null);
                            }
                            outcome.success = true;
                        } catch (Throwable t) {
                            JobLogger.error(t, "shouldReRunOnThrowable did throw an exception");
                        }
                    }
                }
            }
        } finally {
            // Runs after every attempt that got past the cancelled check, whether it succeeded,
            // failed or will be retried.
            onComplete();
        }
        return outcome;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    /**
     * Null or empty arguments leave the previously stored params unchanged.
     */
    public void setParms(RequestParams... params) {
        if (params == null || params.length == 0) {
            return;
        } else {
            this.params = params;
        }
    }

    public void setPostResult(boolean postResult) {
        this.postResult = postResult;
    }

    public void setThreadPriority(int threadPriority) {
        this.threadPriority = threadPriority;
    }

    public final boolean isPersistent() {
        return false;
    }
}
