package com.evernote.android.job;

/**
 * Stands in for com.evernote.android.job.Job (android-job): the work a JobCreator hands out. The
 * app defines no job yet, so it has no members.
 */
public abstract class Job {
}
