/*
 * Represents a print job held on the server, built from a JobDTO and turned back into one by
 * toJobDto. fromJobDto copies the DTO fields, splits the page counts and parses the ISO 8601 time,
 * then calls normalize to clamp size, cost and progress. updateFrom merges a newer copy and
 * reports whether its status changed. The state queries test bits of srvState together with
 * downloadProgress.
 */
package cz.obranix.embedded.core.net.serverlink;

import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.net.dto.printjobs.JobDTO;
import cz.obranix.embedded.core.session.LoginSession;
import cz.obranix.embedded.core.session.job.JobManager;
import cz.obranix.embedded.core.session.job.PageFormat;
import cz.obranix.embedded.core.session.job.PrintJobBase;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;

public class ServerJob extends PrintJobBase {
    
    public ServerJob(JobDTO job) throws JSONException { 
    	super(new Integer(job.getId()));
		fromJobDto(job);
    }       
    
    @Override public boolean isOwnedBy(String un) { return Utils.isNullOrEmpty(ownerName); }
    @Override public double getCost(LoginSession session, boolean termListView) { return cost; }
    
    @Override public JobManager getManager() { return ServerJobManager.getInstance(); }
    @Override public int getType() { return 10; }
    @Override public boolean isRemote() { return true; }
    @Override public int getState() { return 0; }
    
    public int getSrvState() { return srvState; }
    @Override public long getDataSize() { return dataSize; }
    @Override public Date getDateTime() { return dateTime; }
    public String getSite() { return site; }
    public String getRoamingState() { return state; }
    public boolean isBusy() { return isDownloading() || isProcessing(); }
    /**
     * With srvState 2, as fromJobDto sets it, the job is deletable and printable, because 2 hits
     * both 0x1e and 0x16. It is not processing, downloading or roaming.
     */
    @Override public boolean isDeletable() { return 0 != (srvState & 0x1e); }
    /**
     * Downloading needs a bit in 0x300 and a progress other than -1, because -1 marks a failed
     * download.
     */
    public boolean isDownloading() { return -1 != downloadProgress && 0 != (srvState & 0x300); }
    public boolean isProcessing() { return 0 != (srvState & 1); }
    @Override public boolean isPrintable() { return 0 != (srvState & 0x16); }
    public boolean isRoaming() { return 0 != (srvState & 0x381); }
    public boolean downloadFailed() { return -1 == downloadProgress; }
    public int getDownloadProgress() { return downloadProgress; }
    @Override public long getTimestamp() { return dateTime.getTime(); }
    public void setCost(double c) { this.cost = c; }
    
    public void setSrvState(int srvState) { this.srvState = srvState; }

    @Override public void fromJobDto(JobDTO job) throws JSONException {
        super.fromJobDto(job);
        
        final int pages = job.getPageCount();
        final int color = job.getColorCount();
        // Splits the totals only when they are consistent. For example, 10 pages with 3 color
        // gives colorPages 3 and monoPages 7; otherwise both counts keep their earlier values.
        if(0 < pages && 0 <= color && color <= pages) {
        	colorPages = color;
        	monoPages = pages - color;
        }
        
        format = PageFormat.fromServerIndex(job.getPaper());
        // An unparsable timestamp is logged and replaced by the current time, so a parse failure
        // still leaves a usable date.
        try {
			dateTime = Utils.parseIso8601DateTime(job.getDateTime());
		} catch (ParseException e) {
			Logger.error("Date ISO 8601 could not be parsed.");
			dateTime = new Date();
		}
        dataSize = job.getDataSize();
        cost = job.getCost();
        site = job.getSite();
        downloadProgress = job.getRcvStatus();
        // srvState always starts as 2 here, whatever the DTO reports; the DTO's own state string
        // is kept separately in state.
        srvState = 2;
        state = job.getState();
        
        normalize();
    }

	@Override public JobDTO toJobDto() {
		JobDTO job = super.toJobDto();
		job.setDateTime(Utils.formatIso8601MsZDateTime(dateTime));
		job.setDataSize(dataSize);
		job.setCost(cost);
		job.setSite(site);
		job.setRcvStatus(downloadProgress);
		job.setState(state);

		return job;
	}
	
	/**
	 * Clamps after the base normalize: a negative size and a negative or NaN cost become 0.
	 * downloadProgress is forced to -1 or into 0..100, so -5 becomes -1 and 150 becomes 100.
	 */
	@Override public void normalize() {
		super.normalize();
		if(dataSize < 0) dataSize = 0;
		if(Double.isNaN(cost) || cost < 0) cost = 0;
		if(downloadProgress < 0) downloadProgress = -1;
		else if(100 < downloadProgress) downloadProgress = 100;
	}
	
	/**
	 * Copies the newer job's values into this one but returns true only when favorite, srvState or
	 * downloadProgress differed. A change to cost, pages or finishing options alone returns false.
	 */
	public boolean updateFrom(ServerJob o) {
		final boolean statusChanged = (favorite != o.favorite || srvState != o.srvState || downloadProgress != o.downloadProgress);
		
		this.favorite = o.favorite;
		this.srvState = o.srvState;
		this.downloadProgress = o.downloadProgress;
		
		this.project = o.project;
		this.format = o.format;
		this.color = o.color;
		this.duplex = o.duplex;
		this.cost = o.cost;
		this.copies = o.copies;
		this.monoPages = o.monoPages;
		this.colorPages = o.colorPages;
		this.stapling = o.stapling;
		this.punching = o.punching;
		setProhibited(o.isProhibited());
		setProhibitedMessage(o.getProhibitedMessage());
		
		return statusChanged;
	}
    
    private int srvState;
    private long dataSize;
    private String date;
    private Date dateTime;
    private int downloadProgress;
    public double cost;
    private String site;
    private String state; // roaming state
    
}
