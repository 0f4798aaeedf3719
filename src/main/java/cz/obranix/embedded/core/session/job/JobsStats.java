/*
 * Holds counts, page totals and resources for a set of ready jobs; addStats folds another set into
 * this one.
 */
package cz.obranix.embedded.core.session.job;

import cz.obranix.embedded.core.net.dto.Resources;

public class JobsStats {

    public int jobsCount;
    public boolean jobsMore;
    public boolean projectSet = true;
    public int totalPages;
    public int colorPages;
    public Resources resources = new Resources();
    
 	public void addStats(JobsStats jobsStats) {
 	    this.jobsCount += jobsStats.jobsCount;
 	    this.jobsMore |= jobsStats.jobsMore;
 	    this.totalPages += jobsStats.totalPages;
 	    this.colorPages += jobsStats.colorPages;
 	    // Starts true, so merging turns it false only when some merged stats have it false.
 	    this.projectSet = this.projectSet && jobsStats.projectSet;
 	    
 	    this.resources.add(jobsStats.resources);
 	}

}
