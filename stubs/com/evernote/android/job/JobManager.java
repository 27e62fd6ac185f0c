package com.evernote.android.job;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for com.evernote.android.job.JobManager (android-job, not served by any registry):
 * one instance per process that keeps the job creators it is given.
 */
public final class JobManager {

    private static JobManager instance;

    private final List<JobCreator> creators = new CopyOnWriteArrayList<>();

    private JobManager() {
    }

    public static synchronized JobManager create(Context context) {
        if (instance == null) {
            instance = new JobManager();
        }
        return instance;
    }

    public void addJobCreator(JobCreator creator) {
        creators.add(creator);
    }
}
