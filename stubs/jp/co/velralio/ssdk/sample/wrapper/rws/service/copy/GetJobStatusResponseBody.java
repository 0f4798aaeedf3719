// Stand-in for the device SDK's body of GET /rws/service/copy/jobs/{jobId}: the job's state with its scanning and printing parts.
package jp.co.velralio.ssdk.sample.wrapper.rws.service.copy;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;

public class GetJobStatusResponseBody extends WritableElement {
	public GetJobStatusResponseBody(Map<String, Object> values) {
		super(values);
	}

	public static class PrintingInfo extends WritableElement {
		public PrintingInfo(Map<String, Object> values) {
			super(values);
		}
	}

	public static class ScanningInfo extends WritableElement {
		public ScanningInfo(Map<String, Object> values) {
			super(values);
		}
	}
}
