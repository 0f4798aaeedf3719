/*
 * Holds the common state of a device job and derives most Job queries from it. getType maps the
 * src and dst codes to a JobType, and job-kind checks such as isCopy and isPrint go through it.
 * The state checks compare against fixed state codes that setState, suspend, resume and terminate
 * write. setColor and setSingleColor keep the two colour flags from both being set, and normalize
 * repairs values assigned directly to the public fields. Page counts, price and duplex are left to
 * subclasses.
 */
package cz.obranix.embedded.core.session.job;

import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.net.dto.printjobs.JobDTO;

import java.security.InvalidParameterException;

import org.json.JSONException;

public abstract class JobBase implements Job {

    /**
     * The constructors require this to be non-null, and it is the only input to equals and
     * hashCode; setId does not check for null, so equals handles it.
     */
    public Object id;

    public String myqJobId;
    public Integer projectId;
    /**
     * -1 is the initial value for color and format; isColor treats only positive values as colour.
     */
    public int color = -1;
    public int singleColor;
    public int format = -1;
    public int state;
    public int src;
    public int dst;

    public boolean prohibited;

    /**
     * Stamped when the object is constructed; setStartTime can override it.
     */
    public long startTime = System.currentTimeMillis();

    public long endTime;

    /**
     * Chooses the state resume returns to: the running code once pages were processed, otherwise
     * the starting code.
     */
    public boolean pagesProcessed;

    /**
     * Generates an id via Utils.getUidAsAscii, so callers need not supply one.
     */
    public JobBase() {
        this(Utils.getUidAsAscii(true));
    }

    public JobBase(Object jobId) {
        if (null == jobId) {
            throw new InvalidParameterException("Object ID may not be null.");
        }
        this.id = jobId;
    }

    /**
     * True only for a job currently typed COPY that is asked to become SCAN.
     */
    public boolean checkScanCopyTransition(int destType) {
        int currentType = getType();
        return JobType.SCAN == destType && JobType.COPY == currentType;
    }

    /**
     * Requires the exact same class, so instances of two different subclasses never compare equal
     * even with the same id; two null ids compare equal.
     */
    public boolean equals(Object obj) {
        boolean result = true;
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        JobBase other = (JobBase) obj;
        if (this.id != null) {
            result = this.id.equals(other.id);
        } else if (other.id != null) {
            result = false;
        }
        return result;
    }

    /**
     * Only the colour flags, as 1 or 0, and the paper format are taken from the DTO; parse does
     * the same.
     */
    public void fromJobDto(JobDTO aJobDto) throws JSONException {
        this.color = aJobDto.isColor() ? 1 : 0;
        this.singleColor = aJobDto.isSingleColor() ? 1 : 0;
        this.format = aJobDto.getPaper();
    }

    public int getColor() {
        return this.color;
    }

    public int getDst() {
        return this.dst;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public int getFormat() {
        return this.format;
    }

    public String getFormatAsString() {
        return PageFormat.toString(this.format);
    }

    public Object getId() {
        return this.id;
    }

    public String getMyqJobId() {
        return this.myqJobId;
    }

    public Integer getProjectId() {
        return this.projectId;
    }

    public int getSingleColor() {
        return this.singleColor;
    }

    public int getSrc() {
        return this.src;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public int getState() {
        return this.state;
    }

    /**
     * Checks run in a fixed order and the first match wins. Src or dst 4 gives REPORT before any
     * fax test, and src 1 yields COPY only with dst 2, otherwise SCAN. For example, src 6 with dst
     * 0 or 2 is BOX_PRINT, but src 6 with dst 3 is FAX_TX because the dst 3 test comes first.
     */
    public int getType() {
        if (4 == this.src || 4 == this.dst) {
            return JobType.REPORT;
        }
        if (3 == this.src) {
            return JobType.FAX_RX;
        }
        if (3 == this.dst) {
            return JobType.FAX_TX;
        }
        if (1 == this.src) {
            return 2 == this.dst ? JobType.COPY : JobType.SCAN;
        }
        if (6 == this.src) {
            return (2 == this.dst || this.dst == 0) ? JobType.BOX_PRINT : JobType.OTHER;
        }
        if (5 == this.src) {
            return (2 == this.dst || this.dst == 0) ? JobType.HOST_PRINT : JobType.OTHER;
        }
        if (this.src == 0 && 2 == this.dst) {
            return JobType.BOX_PRINT;
        }
        return JobType.OTHER;
    }

    /**
     * Matches equals: both depend only on id, with 0 for a null id.
     */
    public int hashCode() {
        return this.id != null ? this.id.hashCode() : 0;
    }

    public boolean isBigFormat() {
        return PageFormat.isBig(this.format);
    }

    public boolean isBoxPrint() {
        return JobType.BOX_PRINT == getType();
    }

    public boolean isColor() {
        return this.color > 0;
    }

    public boolean isCopy() {
        return JobType.COPY == getType();
    }

    public boolean isFaxBox() {
        return JobType.FAX_BOX == getType();
    }

    public boolean isFaxRx() {
        return JobType.FAX_RX == getType();
    }

    public boolean isFaxTx() {
        return JobType.FAX_TX == getType();
    }

    public boolean isHostPrint() {
        return JobType.HOST_PRINT == getType();
    }

    public boolean isPagesProcessed() {
        return this.pagesProcessed;
    }

    public boolean isPaused() {
        return 65542 == getState();
    }

    public boolean isPrint() {
        return isHostPrint() || isBoxPrint();
    }

    public boolean isPrintCopy() {
        int type = getType();
        return JobType.HOST_PRINT == type || JobType.COPY == type;
    }

    public boolean isProhibited() {
        return this.prohibited;
    }

    public boolean isRemote() {
        return 5 == this.src;
    }

    public boolean isReport() {
        return JobType.REPORT == getType();
    }

    public boolean isReserved() {
        int jobType = getType();
        return JobType.FAX_RX == jobType || JobType.REPORT == jobType;
    }

    public boolean isRunning() {
        return 65541 == getState();
    }

    public boolean isScan() {
        return JobType.SCAN == getType();
    }

    public boolean isSingleColor() {
        return this.singleColor > 0;
    }

    public boolean isStarting() {
        return 65540 == getState();
    }

    public boolean isTerminated() {
        return 196609 == getState();
    }

    public boolean isTerminating() {
        return 131073 == getState();
    }

    /**
     * After normalizing, colour wins when both flags are set. Formats outside -1..12 fall back to
     * -1, so 13 or -5 become -1 while 12 stays.
     */
    public void normalize() {
        this.color = Utils.normalizeIntbool(this.color);
        this.singleColor = Utils.normalizeIntbool(this.singleColor);
        if (isColor()) {
            setSingleColor(false);
        } else if (isSingleColor()) {
            setColor(false);
        }
        if (this.format < -1 || 13 <= this.format) {
            this.format = -1;
        }
    }

    public void parse(JobDTO aJobDto) throws JSONException {
        this.color = aJobDto.isColor() ? 1 : 0;
        this.singleColor = aJobDto.isSingleColor() ? 1 : 0;
        this.format = aJobDto.getPaper();
    }

    /**
     * With both codes cleared, getType returns OTHER.
     */
    public void resetType() {
        this.dst = 0;
        this.src = 0;
    }

    /**
     * Goes through setState, so this has no effect once the job reached a later phase such as the
     * terminated code. 65540 and 65541 share the paused code's masked phase, so a paused job can
     * resume.
     */
    public void resume() {
        setState(this.pagesProcessed ? 65541 : 65540);
    }

    /**
     * Enabling colour clears single colour; disabling it leaves single colour untouched.
     */
    public void setColor(int aColor) {
        this.color = Utils.normalizeIntbool(aColor);
        if (isColor()) {
            setSingleColor(false);
        }
    }

    public void setDst(int dst) {
        this.dst = dst;
    }

    public void setEndTime(long aEndTime) {
        this.endTime = aEndTime;
    }

    public void setFormat(int aFormat) {
        this.format = aFormat;
    }

    public void setId(Object aId) {
        this.id = aId;
    }

    public void setMyqJobId(String aJobId) {
        this.myqJobId = aJobId;
    }

    public void setPagesProcessed(boolean aPagesProcessed) {
        this.pagesProcessed = aPagesProcessed;
    }

    public void setProhibited(boolean aProhibited) {
        this.prohibited = aProhibited;
    }

    public void setProjectId(Integer aProjectId) {
        this.projectId = aProjectId;
    }

    /**
     * Enabling single colour clears colour; disabling it leaves colour untouched.
     */
    public void setSingleColor(int aSingleColor) {
        this.singleColor = Utils.normalizeIntbool(aSingleColor);
        if (isSingleColor()) {
            setColor(false);
        }
    }

    public void setSrc(int aSrc) {
        this.src = aSrc;
    }

    public void setStartTime(long aStartTime) {
        this.startTime = aStartTime;
    }

    /**
     * Moves within a phase are allowed in either direction; 65542 to 65541 passes because both
     * mask to the same value. After terminate writes 196609, a later 65541 is refused because its
     * masked value is lower. The result tells the caller whether the state changed.
     */
    public boolean setState(int aState) {
        // The upper bits hold the state phase; a job never moves back to an earlier phase.
        if ((aState & 2147418112) >= (this.state & 2147418112)) {
            this.state = aState;
            return true;
        }
        return false;
    }

    public void suspend() {
        setState(65542);
    }

    public void terminate() {
        setState(196609);
    }

    /**
     * The id is sent as its string form, and the colour ints become booleans by testing for
     * non-zero.
     */
    public JobDTO toJobDto() {
        JobDTO aJobDto = new JobDTO();
        aJobDto.setId(this.id.toString());
        aJobDto.setColor(this.color != 0);
        aJobDto.setSingleColor(this.singleColor != 0);
        aJobDto.setPaper(this.format);
        return aJobDto;
    }

    public String toString() {
        return "Job " + this.id;
    }

    public void setColor(boolean aColor) {
        setColor(aColor ? 1 : 0);
    }

    public void setSingleColor(boolean aSingleColor) {
        setSingleColor(aSingleColor ? 1 : 0);
    }

    public boolean isValidIntbool(int aIbool) {
        return -1 == aIbool || aIbool == 0 || 1 == aIbool;
    }
}
