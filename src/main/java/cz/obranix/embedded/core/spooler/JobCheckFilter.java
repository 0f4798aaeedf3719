/*
 * Decides whether a stored job should be discarded: check returns true to drop the job and false
 * to keep it. The constructor fixes the age thresholds from the current time and the local delete
 * timeout. It also fixes the user and device permissions, from the stored user info when a
 * username is given and from the device and property settings. check then tests a job in a fixed
 * order: validity, expiry, the user's print policy, then color and big format. Each filter is a
 * snapshot, so a new one is needed to pick up a later time or changed settings.
 */
package cz.obranix.embedded.core.spooler;

import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.PropManager;
import cz.obranix.embedded.core.device.Device;
import cz.obranix.embedded.core.net.dto.user.UserInfo;
import cz.obranix.embedded.core.session.LoginManager;

public class JobCheckFilter implements JobManagerBase.JobFilter {	
	
	private final boolean userPrintAllowed;
	
	private final boolean userForceBw;
	
	private final boolean localColorAllowed;
	
	private final boolean localBigFormatAllowed;
	
	private final long receivedTimeTreshold;
	
	private final long printedTimeTreshold;
	
	public JobCheckFilter() {
		this(null);
	}
	
	public JobCheckFilter(String username) {		
		long currentTime = System.currentTimeMillis();
		
		// Both thresholds read the same timeout, in seconds, and convert it to milliseconds. The
		// cast to long comes before the multiplication so large values cannot overflow. Example:
		// 3600 s gives 3,600,000 ms, so at time T any job older than T − 3,600,000 counts as
		// expired.
		long receivedTimeout = ((long)PropManager.getInstance().getLocalDeleteTimeout()) * 1000;
		long printedTimeout = ((long)PropManager.getInstance().getLocalDeleteTimeout()) * 1000;
		
		this.receivedTimeTreshold = currentTime - receivedTimeout;
		this.printedTimeTreshold = currentTime - printedTimeout;
		
		UserInfo userInfo = (username != null) ? LoginManager.getInstance().getStoredUserInfo(username) : null;				
		
		// With no username, or no stored info for it, printing is allowed and black-and-white is
		// not forced.
		this.userPrintAllowed = (userInfo == null) || userInfo.getPrinterData().getPolicies().isPrint();
		this.userForceBw = (userInfo != null) && userInfo.getPrinterData().getPolicies().isForceBW();
		
		Device device = Device.getInstance();
		PropManager propManager = PropManager.getInstance();
		
		// Color is allowed on a color device unless the user is forced to black-and-white. On a
		// non-color device it is allowed only when the color filter is disabled.
		this.localColorAllowed = (!userForceBw && (device.isColor() != 0)) || 
				(device.isColor() == 0 && !propManager.isColorFilterEnabled());					
		// The color filter setting also governs big format: big jobs pass if the device supports
		// them or the filter is off.
		this.localBigFormatAllowed = (device.isBigFormat() != 0) || 
				!propManager.isColorFilterEnabled();
	}	
	
	/**
	 * A printed job ages from its print time and an unprinted one from its receipt time.
	 */
	private boolean isExpired(SiteJob job) {
		return job.isPrinted() ? (job.getPrintedTime() < printedTimeTreshold) :
				(job.getReceivedTime() < receivedTimeTreshold);
	}
	
	public boolean check(SiteJob job) {
		if (!job.isValid()) {
			if (Logger.isDebug())
				Logger.debug(job.toString() + " invalid, discarding.");			
			
			return true;
		}
		
		if (isExpired(job)) {
			if (Logger.isDebug())
				Logger.debug(job.toString() + " expired, discarding.");			
			
			return true;			
		}		
	
		if (!userPrintAllowed) {
			if (Logger.isDebug())
				Logger.debug(job.toString() + " prohibited by user policy 'print disabled', discarding.");
			
			return true;
		}
		
		boolean isPrefix = job.isOnFollowQueue() && !job.isRemote();						
		
		// Traced both ways: a job on the follow queue that is not remote is discarded only if the
		// user is forced to black-and-white. Any other color job is discarded only if color is not
		// allowed locally.
		if (job.isColor() && (userForceBw || !isPrefix) && (!localColorAllowed || isPrefix)) {
			Logger.error(job.toString() + " prohibited by user policy 'color print disabled' " +
					"or by a job filter 'color job on BW device disabled', discarding.");
			
			return true;
		}
		
		// Big-format jobs that are on the follow queue and not remote are never rejected here.
		if (job.isBigFormat() && !isPrefix && !localBigFormatAllowed) {
			Logger.error(job.toString() + " prohibited by a job filter 'big format job on small device disabled', discarding.");
			
			return true;			
		}
		
		return false;
	}
	
}
