// Stand-in for the device SDK's body of a created fax job: {jobId}.
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;

public class CreateJobResponseBody extends WritableElement {
	public CreateJobResponseBody(Map<String, Object> values) {
		super(values);
	}
}
