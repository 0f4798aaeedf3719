// Stand-in for the device SDK's copy job handler: creates the copy job's settings and turns its state on the device into copy job events.
package jp.co.velralio.ssdk.sample.function.copy.impl.job;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.velralio.ssdk.sample.function.common.impl.JobHandler;
import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyRequestAttribute;
import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyRequestAttributeSet;
import jp.co.velralio.ssdk.sample.function.copy.attribute.HashCopyJobAttributeSet;
import jp.co.velralio.ssdk.sample.function.copy.attribute.standard.CopyJobPrintingInfo;
import jp.co.velralio.ssdk.sample.function.copy.attribute.standard.CopyJobScanningInfo;
import jp.co.velralio.ssdk.sample.function.copy.attribute.standard.CopyJobState;
import jp.co.velralio.ssdk.sample.function.copy.attribute.standard.CopyJobStateReasons;
import jp.co.velralio.ssdk.sample.function.copy.event.CopyJobEvent;
import jp.co.velralio.ssdk.sample.function.copy.event.CopyJobListener;
import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.copy.Copy;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.copy.GetJobStatusResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.copy.Job;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.copy.JobSetting;

public class CopyJobMessageDispatcher extends JobHandler {
	public final CopyJobListener listener;
	public final Copy mRestCopyApi = new Copy(new BasicRestContext());
	public Job mRestCopyJobApi;

	public CopyJobMessageDispatcher(CopyJobListener listener) {
		this.listener = listener;
	}

	public void applyToJobSetting(JobSetting jobSetting, CopyRequestAttributeSet attributes) {
		for (CopyRequestAttribute attribute : attributes.getCollection()) {
			attribute.applyToJobSetting(jobSetting);
		}
	}

	@Override
	protected Map<String, Object> getJobStatus() throws IOException, InvalidResponseException {
		return mRestCopyJobApi.getJobStatus().body.values;
	}

	@Override
	protected void fire(String state, Map<String, Object> status) {
		GetJobStatusResponseBody body = new GetJobStatusResponseBody(status);
		Map<String, Object> scanning = body.getObjectValue("scanningInfo");
		Map<String, Object> printing = body.getObjectValue("printingInfo");
		HashCopyJobAttributeSet attributes = new HashCopyJobAttributeSet();
		attributes.add(CopyJobState.fromString(state));
		attributes.add(CopyJobStateReasons.getInstance(body.<String>getArrayValue("jobStatusReasons")));
		attributes.add(new CopyJobScanningInfo(new GetJobStatusResponseBody.ScanningInfo(scanning == null ? new LinkedHashMap<String, Object>() : scanning)));
		attributes.add(new CopyJobPrintingInfo(new GetJobStatusResponseBody.PrintingInfo(printing == null ? new LinkedHashMap<String, Object>() : printing)));
		fire(Collections.singletonList(listener), state, new CopyJobEvent(attributes));
	}
}
