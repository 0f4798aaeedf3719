/*
 * Records one job awaiting completion: its id, an optional external id, sent and confirmed flags,
 * and a creation time after which it expires in one hour.
 */
package cz.obranix.embedded.core.session;

import java.util.Date;

public class PendingJob {

    // One hour in milliseconds. 
    private static final long EXPIRATION_TIME = 1000 * 60 * 60;

    private String id;
    private String externalId;
    private boolean sent;
    private boolean confirmed;
    private Date startDate;

    /**
     * startDate is fixed at construction; only the flags and the external id change afterwards.
     */
    public PendingJob(String id) {
        this.id = id;
        this.startDate = new Date();
    }

    public String getExternalId() {
        return externalId;
    }

    public String getId() {
        return id;
    }

    public Date getStartDate() {
        return startDate;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * Example: created at time t, the job is not expired at exactly t + 3600000 ms and is expired
     * one millisecond later.
     */
    public boolean isExpired() {
        long now = System.currentTimeMillis();
        long start = startDate.getTime();

        return now > start + EXPIRATION_TIME;
    }

    public boolean isSent() {
        return sent;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }
}
