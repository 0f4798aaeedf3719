/*
 * Holds a batch of jobs with counters and two flags. UserInfo fills it with empty arrays rather
 * than null, so readers of that path can iterate without a null check.
 */
package cz.obranix.embedded.core.net.dto.user;

public class PrintAll {

    private int[] counters;
    private Job[] jobs;
    /**
     * A primitive that defaults to false, so an unset value reads as no further jobs.
     */
    private boolean moreJobs;
    private boolean projectSelected;

    public int[] getCounters() {
        return counters;
    }

    public Job[] getJobs() {
        return jobs;
    }

    public boolean isMoreJobs() {
        return moreJobs;
    }

    public boolean isProjectSelected() {
        return projectSelected;
    }

    public void setCounters(int[] counters) {
        this.counters = counters;
    }

    public void setJobs(Job[] jobs) {
        this.jobs = jobs;
    }

    public void setMoreJobs(boolean moreJobs) {
        this.moreJobs = moreJobs;
    }

    public void setProjectSelected(boolean projectSelected) {
        this.projectSelected = projectSelected;
    }
}
