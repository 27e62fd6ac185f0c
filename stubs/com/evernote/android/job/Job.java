package com.evernote.android.job;

/**
 * Stands in for com.evernote.android.job.Job (android-job): the work a JobCreator hands out.
 */
public abstract class Job {

    protected abstract void onRunJob();
}
