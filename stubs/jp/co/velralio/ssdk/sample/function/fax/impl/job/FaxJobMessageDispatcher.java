// Stand-in for the device SDK's fax job handler: creates the fax job's settings and turns its state on the device into fax job events.
package jp.co.velralio.ssdk.sample.function.fax.impl.job;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.velralio.ssdk.sample.function.attribute.Attribute;
import jp.co.velralio.ssdk.sample.function.attribute.HashAttributeSet;
import jp.co.velralio.ssdk.sample.function.common.impl.JobHandler;
import jp.co.velralio.ssdk.sample.function.fax.FaxJob;
import jp.co.velralio.ssdk.sample.function.fax.attribute.FaxRequestAttribute;
import jp.co.velralio.ssdk.sample.function.fax.attribute.FaxRequestAttributeSet;
import jp.co.velralio.ssdk.sample.function.fax.attribute.standard.FaxJobScanningInfo;
import jp.co.velralio.ssdk.sample.function.fax.attribute.standard.FaxJobStateReasons;
import jp.co.velralio.ssdk.sample.function.fax.event.FaxJobEvent;
import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Fax;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Job;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;

public class FaxJobMessageDispatcher extends JobHandler {
	public final FaxJob faxJob;
	public final Fax mRestFaxApi = new Fax(new BasicRestContext());
	public Job mRestFaxJobApi;

	public FaxJobMessageDispatcher(FaxJob faxJob) {
		this.faxJob = faxJob;
	}

	public void applyToJobSetting(JobSetting jobSetting, FaxRequestAttributeSet attributes) {
		for (FaxRequestAttribute attribute : attributes.getCollection()) {
			attribute.applyToJobSetting(jobSetting);
		}
	}

	@Override
	protected Map<String, Object> getJobStatus() throws IOException, InvalidResponseException {
		return mRestFaxJobApi.getJobStatus().body.values;
	}

	@Override
	protected void fire(String state, Map<String, Object> status) {
		WritableElement body = new WritableElement(status);
		Map<String, Object> scanning = body.getObjectValue("scanningInfo");
		HashAttributeSet<Attribute> attributes = new HashAttributeSet<>();
		if (body.getArrayValue("jobStatusReasons") != null) {
			attributes.add(new FaxJobStateReasons(body.<String>getArrayValue("jobStatusReasons")));
		}
		attributes.add(new FaxJobScanningInfo(new WritableElement(scanning == null ? new LinkedHashMap<String, Object>() : scanning)));
		fire(faxJob.mJobListeners, state, new FaxJobEvent(attributes));
	}
}
