/*
 * Provides a fixed set of shared job descriptors so a job-start price can be worked out through
 * the JobBase interface without a real job. Each descriptor pairs a job type code with at most one
 * mono or one color page. getJobPrice passes the type code and color flag to Price.getMinPrice.
 * The page getters return the fixed counts, and copies, state and duplex are constants.
 */
package cz.obranix.embedded.core.session;

import cz.obranix.embedded.core.session.job.JobBase;
import cz.obranix.embedded.core.session.job.JobType;

public class JobStartTest extends JobBase {
	public static final JobStartTest hostPrint = new JobStartTest(10, 0, 0);
	public static final JobStartTest hostPrintColor = new JobStartTest(10, 0, 1);
	public static final JobStartTest hostPrintMono = new JobStartTest(10, 1, 0);
	public static final JobStartTest boxPrint = new JobStartTest(15, 0, 0);
	public static final JobStartTest boxPrintColor = new JobStartTest(15, 0, 1);
	public static final JobStartTest boxPrintMono = new JobStartTest(15, 1, 0);
	public static final JobStartTest copy = new JobStartTest(20, 0, 0);
	public static final JobStartTest copyColor = new JobStartTest(20, 0, 1);
	public static final JobStartTest copyMono = new JobStartTest(20, 1, 0);
	/**
	 * Same instance as copyMono, not a separate object, so the two compare equal by identity.
	 */
	public static final JobStartTest copySingleColor = copyMono;
	public static final JobStartTest scan = new JobStartTest(30, 0, 0);
	public static final JobStartTest faxTx = new JobStartTest(40, 0, 0);
	public static final JobStartTest faxBox = new JobStartTest(70, 0, 0);

	// Fields
	private final int jobType;
	private final int monoPages;
	private final int colorPages;

	/**
	 * Private, so only the constants above exist. The color flag is taken from the counts: (20, 0,
	 * 1) gives 1, (20, 1, 0) gives 0, and (20, 0, 0) gives -1 because neither count is positive.
	 */
	private JobStartTest(int jobType, int monoPages, int colorPages) {
		super(JobType.toString(jobType));
		this.jobType = jobType;
		this.monoPages = monoPages;
		this.colorPages = colorPages;
		// 1 = color, 0 = mono, -1 = undefined
		this.color = colorPages > 0 ? 1 : (monoPages > 0 ? 0 : -1);
	}

	@Override
	public double getJobPrice(Price jobStartPrice) {
		return jobStartPrice.getMinPrice(this.getType(), this.isColor());
	}

	@Override
	public int getPrintColorPages() {
		return colorPages;
	}

	@Override
	public int getPrintCopies() {
		return 1;
	}

	@Override
	public int getPrintMonoPages() {
		return monoPages;
	}

	@Override
	public int getPrintTotalPages() {
		// At most 1 for every constant, since none has both counts positive, and 0 for type-only
		// descriptors such as scan.
		return monoPages + colorPages;
	}

	@Override
	public int getScanPages() {
		// Only type code 30 reports a scanned page; every other descriptor reports zero.
		return jobType == 30 ? 1 : 0;
	}

	@Override
	public int getState() {
		return 65540;
	}

	@Override
	public int getType() {
		return jobType;
	}

	@Override
	public boolean isDuplex() {
		return false;
	}
}
