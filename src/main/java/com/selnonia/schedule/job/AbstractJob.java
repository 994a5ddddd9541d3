/*
 * Extends the base job with a priority and a start delay, both transient so default serialization
 * skips them and they come back as zero after deserialization; the lifecycle overrides only
 * forward to the base hooks.
 */
package com.selnonia.schedule.job;

import java.io.Serializable;

public abstract class AbstractJob<RequestParams, Result> extends BaseJob<RequestParams, Result> implements Serializable {

    private static final long serialVersionUID = 1L;

    protected transient int priority;

    protected transient long delayInMs = 0;

    protected AbstractJob(String runGroupId, Class<Result> resultClass) {
        super(runGroupId, resultClass);
    }

    public final long getDelayInMs() {
        return delayInMs;
    }

    public final int getPriority() {
        return priority;
    }

    @Override
    public void onAdded() {
        super.onAdded();
    }

    @Override
    public void onComplete() {
        super.onComplete();
    }

    @Override
    public void onExcute() {
        super.onExcute();
    }

}
