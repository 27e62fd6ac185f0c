/*
 * Plugs into the Evernote job library as its JobCreator, the factory that library asks for a job
 * whenever it runs a tagged job.
 */
package com.norribex.parentalcontrol.secureteen.jobs;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

/**
 * Makes the background jobs by tag. The app schedules no tagged job yet, so every tag is unknown
 * and gets no job.
 */
public class AppJobCreator implements JobCreator {

    @Override
    public Job create(String tag) {
        return null;
    }
}
