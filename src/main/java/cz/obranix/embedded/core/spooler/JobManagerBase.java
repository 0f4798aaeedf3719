/*
 * Defines the JobFilter predicate on SiteJob and several implementations: match by id, color and
 * big-format permission, pass all, pass none, and tagged only. It also defines a Comparator for
 * Long values. The filters are non-static inner classes, so each needs an enclosing JobManagerBase
 * instance.
 */
package cz.obranix.embedded.core.spooler;

import java.util.Comparator;

public class JobManagerBase {
	
	public interface JobFilter {
		public boolean check(SiteJob job);
	}
	
	public static class LongsComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			// Both arguments must be Long, or the casts throw ClassCastException.
			return ((Long)o1).compareTo((Long)o2);
		}
	}
	
	public class EqJobFilter implements JobFilter {
		public Object id;
		
		public EqJobFilter(Object id) {
			this.id = id;
		}
		
		public boolean check(SiteJob job) {
			// Compares with the stored id's equals, so the id given to the constructor must not be
			// null.
			return id.equals(job.getId());
		}
	}
	
	public class Filter implements JobFilter {
		private boolean bigFormat;
		private boolean color;
		
		public Filter(boolean color, boolean bigFormat) {
			this.color = color;
			this.bigFormat = bigFormat;
		}
		
		public boolean check(SiteJob job) {
			// Example: Filter(false, true) passes black-and-white jobs of any size and rejects
			// every color job.
			return (color || !job.isColor()) && (bigFormat || !job.isBigFormat());
		}
	}
	
	public class PassAllJobFilter implements JobFilter {
		public boolean check(SiteJob job) {
			return true;
		}
	}
	
	public class PassNoneJobFilter implements JobFilter {
		public boolean check(SiteJob job) {			
			return false;
		}
	}
	
	public class TaggedJobFilter implements JobFilter {
		public boolean check(SiteJob job) {	
			return job.isTagged();
		}
	}

}
