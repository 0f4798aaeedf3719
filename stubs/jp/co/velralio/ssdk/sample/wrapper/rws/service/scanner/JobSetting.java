// Stand-in for the device SDK's scanner job settings, written into a job request.
package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;

public class JobSetting extends WritableElement {
	public JobSetting(Map<String, Object> values) {
		super(values);
	}
}
