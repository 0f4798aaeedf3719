// Stand-in for the device SDK's scan job handler: turns the scan job's state on the device into scan job events.
package jp.co.velralio.ssdk.sample.function.scan.impl.job;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.velralio.ssdk.sample.function.attribute.Attribute;
import jp.co.velralio.ssdk.sample.function.attribute.HashAttributeSet;
import jp.co.velralio.ssdk.sample.function.common.impl.JobHandler;
import jp.co.velralio.ssdk.sample.function.scan.ScanJob;
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.ScanJobFilingInfo;
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.ScanJobScanningInfo;
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.ScanJobStateReasons;
import jp.co.velralio.ssdk.sample.function.scan.event.ScanJobEvent;
import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Job;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Scanner;

public class ScanJobMessageDispatcher extends JobHandler {
	public final ScanJob scanJob;
	public final Scanner mScanner = new Scanner(new BasicRestContext());
	public Job mJob;

	public ScanJobMessageDispatcher(ScanJob scanJob) {
		this.scanJob = scanJob;
	}

	@Override
	protected Map<String, Object> getJobStatus() throws IOException, InvalidResponseException {
		return mJob.getJobStatus().body.values;
	}

	@Override
	protected void fire(String state, Map<String, Object> status) {
		WritableElement body = new WritableElement(status);
		HashAttributeSet<Attribute> attributes = new HashAttributeSet<>();
		attributes.add(ScanJobStateReasons.getInstance(body.<String>getArrayValue("jobStatusReasons")));
		attributes.add(new ScanJobScanningInfo(part(body, "scanningInfo")));
		attributes.add(new ScanJobFilingInfo(part(body, "filingInfo")));
		scanJob.mJobAttributes = attributes;
		fire(scanJob.mJobListeners, state, new ScanJobEvent(attributes));
	}

	private static WritableElement part(WritableElement body, String key) {
		Map<String, Object> part = body.getObjectValue(key);
		return new WritableElement(part == null ? new LinkedHashMap<String, Object>() : part);
	}
}
