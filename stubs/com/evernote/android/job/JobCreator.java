package com.evernote.android.job;

/**
 * Stands in for com.evernote.android.job.JobCreator (android-job): makes the job for a tag, or
 * returns null for a tag it does not know.
 */
public interface JobCreator {

    Job create(String tag);
}
