/*
 * Base for print jobs stored on a site's devices: it holds owner, queue, timestamps, stored size
 * and a lock count, converts them to and from JobDTO, and validates them. Ids are longs shown as
 * 16-digit hex and must be positive to be valid. fromJobDto checks the major version and then
 * calls normalize, which clamps out-of-range values. Most accessors synchronize on the job, and
 * subclasses supply getManager and isRemote.
 */
package cz.obranix.embedded.core.spooler;

import org.json.JSONException;
import cz.obranix.embedded.core.LogWriter;
import cz.obranix.embedded.core.MyqException;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.net.dto.printjobs.JobDTO;
import cz.obranix.embedded.core.session.LoginSession;
import cz.obranix.embedded.core.session.job.JobManager;
import cz.obranix.embedded.core.session.job.PrintJobBase;

import java.util.Date;

/**
 * Base class for print jobs stored on a device of a site.
 */
public abstract class SiteJob extends PrintJobBase {
	public static String INFO_PATH = "/spooler/info";
	/**
	 * The major version sits in bit 24 and above, the minor in the bits below; normalize resets
	 * the whole value to VER_MAYOR.
	 */
	public int version = VER_MAYOR; // note: the version is handled by the getter and setters
	public static final int VER_MINOR = 0x0;
	/**
	 * 0x10 << 20 equals 0x01000000, a single 1 in bit 24, the lowest bit that the version check in
	 * fromJobDto compares.
	 */
	public static final int VER_MAYOR = 0x10 << 20;
	/**
	 * Queue codes; the valid ones lie strictly between QUEUE_UNKNOWN and QUEUE_END, that is 1 to
	 * 4.
	 */
	public static final int QUEUE_UNKNOWN = 0;
	public static final int QUEUE_DIRECT = 1;
	public static final int QUEUE_FOLLOW = 2;
	public static final int QUEUE_HOLD = 3;
	public static final int QUEUE_DELEGATE = 4;
	public static final int QUEUE_END = 5;
	public String ownerHost = "";
	public String ownerLogin = "";
	public long receivedTime = System.currentTimeMillis();
	public int queue = QUEUE_UNKNOWN;
	/**
	 * Reference count changed by lock and unlock; any value above zero means locked.
	 */
	public int lockCount = 0;
	public boolean encrypted = false;
	public long storedSize = 0;
	/**
	 * Zero means not printed; isPrinted and getTimestamp both depend on this.
	 */
	public long printedTime = 0;
	public boolean tagged;
	/**
	 * Each message is prefixed with this job's toString and ends with a period.
	 */
	public LogWriter log = new LogWriter() {
		public String formatMsg(String msg) {
			return SiteJob.this.toString() + " " + msg + ".";
		}
	};

	/**
	 * The key is parsed as hexadecimal, so "ff" gives id 255; a non-hex key throws
	 * NumberFormatException.
	 */
	public SiteJob(String key) {
		this(Long.parseLong(key, 16));
	}

	public SiteJob(long id) {
		super(new Long(id));
	}

	public static Long fnToId(String name) {
		return new Long(Long.parseLong(name, 16));
	}

	/**
	 * Takes a fresh id from Utils.getUid.
	 */
	public SiteJob() {
		this(Utils.getUid());
	}

	/**
	 * Left-pads the hex id with zeros to 16 digits, so id 255 appends "00000000000000ff"; an id
	 * that already has 16 hex digits gets no padding.
	 */
	public StringBuffer appendJobId(StringBuffer sb) {
		String idStr = Long.toHexString(getIdAsLong());
		for (int i = 16 - idStr.length(); i > 0; i--) sb.append('0');
		sb.append(idStr);
		return sb;
	}

	/**
	 * The mask keeps bit 24 and above, so 0x01000003 passes while 0x02000000 throws MyqException.
	 * normalize then rewrites version to VER_MAYOR, which drops the lower bits read here.
	 */
	public void fromJobDto(JobDTO jobDto) throws JSONException {
		super.fromJobDto(jobDto);
		version = jobDto.getVersion();
		if (VER_MAYOR != (version & ~((1 << 24) - 1))) throw new MyqException("Bad stored data version.");
		ownerHost = jobDto.getOwnerHost();
		ownerLogin = jobDto.getOwnerLogin();
		printedTime = jobDto.getPrintedTime();
		receivedTime = jobDto.getReceivedTime();
		queue = jobDto.getQueue();
		encrypted = jobDto.isEncrypted();
		storedSize = jobDto.getStoredSize();
		normalize();
	}

	public boolean isDeletable() {
		return true;
	}

	/**
	 * With no session the cost is 0; otherwise the session's price object computes it.
	 */
	public double getCost(LoginSession session, boolean chargeNegative) {
		if (session == null) return 0;
		return session.getPrice().get(this, chargeNegative);
	}

	public synchronized long getDataSize() {
		return storedSize;
	}

	public Date getDateTime() {
		return new Date(getTimestamp());
	}

	public abstract JobManager getManager();

	public long getIdAsLong() {
		return ((Long) id).longValue();
	}

	public synchronized String getOwnerHost() {
		return ownerHost;
	}

	public synchronized String getOwnerLogin() {
		return ownerLogin;
	}

	public synchronized long getPrintedTime() {
		return printedTime;
	}

	public synchronized int getQueue() {
		return queue;
	}

	public abstract boolean isRemote();

	public synchronized String getQueueName() {
		return queueName(this.queue);
	}

	public synchronized long getReceivedTime() {
		return receivedTime;
	}

	public int getState() {
		return 0;
	}

	public synchronized long getStoredSize() {
		return storedSize;
	}

	/**
	 * A printed job is dated by its print time and any other job by its receipt time; getDateTime
	 * wraps this value.
	 */
	public long getTimestamp() {
		return isPrinted() ? printedTime : receivedTime;
	}

	public synchronized int getVersion() {
		return version;
	}

	public int getType() {
		return 10;
	}

	public synchronized void invalidate() {
		queue = QUEUE_UNKNOWN;
	}

	public synchronized boolean isEncrypted() {
		return encrypted;
	}

	public synchronized boolean isLocked() {
		return lockCount > 0;
	}

	public synchronized boolean isOnDelegateQueue() {
		return QUEUE_DELEGATE == queue;
	}

	public synchronized boolean isOnDirectQueue() {
		return QUEUE_DIRECT == queue;
	}

	/**
	 * Delegate counts as both follow and hold, so a delegate job passes all three of these checks.
	 */
	public synchronized boolean isOnFollowOrHoldQueue() {
		return QUEUE_FOLLOW == queue || QUEUE_HOLD == queue || QUEUE_DELEGATE == queue;
	}

	public synchronized boolean isOnFollowQueue() {
		return QUEUE_FOLLOW == queue ||QUEUE_DELEGATE == queue ;
	}

	public synchronized boolean isOnHoldQueue() {
		return QUEUE_HOLD == queue || QUEUE_DELEGATE == queue;
	}

	/**
	 * An exact comparison with the stored login; a null argument gives false.
	 */
	public boolean isOwnedBy(String user) {
		return ownerLogin.equals(user);
	}

	public boolean isPrintable() {
		return isValid();
	}

	public synchronized boolean isPrinted() {
		return 0 != printedTime;
	}

	public synchronized boolean isQueueValid() {
		return isQueueValid(queue);
	}

	public synchronized boolean isStored() {
		return 0 < storedSize;
	}

	public boolean isTagged() {
		return tagged;
	}

	public boolean isValid() {
		return isValid(false);
	}

	public synchronized int lock() {
		return ++lockCount;
	}

	public synchronized void markPrinted() {
		setPrintedTime(System.currentTimeMillis());
	}

	/**
	 * receivedTime is clamped first, so a print time earlier than receipt is cleared: received
	 * 1000 and printed 500 becomes printed 0, and the job counts as unprinted. A queue outside 1
	 * to 4 becomes QUEUE_UNKNOWN, and a negative stored size becomes 0.
	 */
	public synchronized void normalize() {
		super.normalize();
		version = VER_MAYOR;
		ownerHost = Utils.trim(ownerHost);
		ownerLogin = Utils.trim(ownerLogin);
		if (receivedTime < 0) receivedTime = 0;
		if (printedTime < receivedTime) printedTime = 0;
		if (!isQueueValid()) queue = QUEUE_UNKNOWN;
		if (storedSize < 0) storedSize = 0;
	}

	public synchronized void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	public synchronized void setOwnerHost(String ownerHost) {
		this.ownerHost = Utils.trim(ownerHost);
	}

	public synchronized void setOwnerLogin(String ownerLogin) {
		this.ownerLogin = Utils.trim(ownerLogin);
	}

	public synchronized void setPrintedTime(long printed) {
		this.printedTime = printed;
	}

	public synchronized void setQueue(int queue) {
		this.queue = queue;
	}

	public synchronized void setReceivedTime(long received) {
		this.receivedTime = received;
	}

	public synchronized void setStoredSize(long storedSize) {
		this.storedSize = storedSize;
	}

	public void setTagged(boolean tagged) {
		this.tagged = tagged;
	}

	public synchronized void setVersion(int version) {
		this.version = version;
	}

	/**
	 * Writes the same fields that fromJobDto reads, with the version as currently held.
	 */
	public JobDTO toJobDto() {
		JobDTO jobDto = super.toJobDto();
		jobDto.setVersion(version);
		jobDto.setOwnerHost(ownerHost);
		jobDto.setOwnerLogin(ownerLogin);
		jobDto.setPrintedTime(printedTime);
		jobDto.setReceivedTime(receivedTime);
		jobDto.setQueue(queue);
		jobDto.setEncrypted(encrypted);
		jobDto.setStoredSize(storedSize);
		return jobDto;
	}

	/**
	 * getQueueName never returns an empty string, so the queue part is always appended, reading
	 * "Unknown" for any code outside 1 to 4. Login and owner name appear only when non-empty.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(32);
		sb.append("Site job ");
		appendJobId(sb);
		if (!Utils.isNullOrEmpty(ownerLogin)) {
			sb.append(" owner login '");
			sb.append(ownerLogin);
			sb.append("'");
		}
		if (!Utils.isNullOrEmpty(ownerName)) {
			sb.append(" owner name '");
			sb.append(ownerName);
			sb.append("'");
		}
		String qn = getQueueName();
		if (!Utils.isNullOrEmpty(qn)) {
			sb.append(" queue ");
			sb.append(qn);
		}
		return sb.toString();
	}

	/**
	 * At zero the count stays at zero, an error is logged and 0 is returned, so extra unlocks
	 * cannot drive it negative.
	 */
	public synchronized int unlock() {
		if (0 == lockCount) {
			log.error("request to unlock when the lock ref count is zero");
			return 0;
		}
		return --lockCount;
	}

	/**
	 * The checks run in this order and stop at the first failure, whose reason alone is logged,
	 * and only when logWhy is set.
	 */
	public boolean isValid(boolean logWhy) {
		if (!(id instanceof Long) || getIdAsLong() <= 0) {
			if (logWhy) log.error("invalid - invalid ID");
			return false;
		}
		if (Utils.isNullOrEmpty(this.name)) {
			if (logWhy) log.error("invalid - empty job name");
			return false;
		}
		if (Utils.isNullOrEmpty(this.ownerLogin)) {
			if (logWhy) log.error("invalid - empty user name");
			return false;
		}
		if (!isQueueValid()) {
			if (logWhy) log.error("invalid queue ID " + queue);
			return false;
		}
		if (storedSize < 0) {
			if (logWhy) log.error("invalid - stored data size negative");
			return false;
		}
		return true;
	}

	/**
	 * Static range check used by the instance isQueueValid, and through it by normalize and
	 * isValid.
	 */
	public static boolean isQueueValid(int queue) {
		return queue > QUEUE_UNKNOWN && queue < QUEUE_END;
	}

	public static String queueName(int queue) {
		switch (queue) {
			case QUEUE_DIRECT: return "Direct";
			case QUEUE_FOLLOW: return "Follow";
			case QUEUE_HOLD: return "Hold";
			case QUEUE_DELEGATE: return "Delegate";
			default: return "Unknown";
		}
	}
}
