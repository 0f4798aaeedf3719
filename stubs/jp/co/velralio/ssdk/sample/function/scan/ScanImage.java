// Stand-in for the device SDK's scanned images of a scan job, read and deleted on the device.
package jp.co.velralio.ssdk.sample.function.scan;

import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Job;

public class ScanImage {
	public final Job mJob;

	public ScanImage(ScanJob job) {
		mJob = new Job(job.mJobId);
	}
}
