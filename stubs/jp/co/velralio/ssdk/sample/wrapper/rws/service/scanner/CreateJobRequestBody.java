// Stand-in for the device SDK's body of POST /rws/service/scanner/jobs: {validateOnly, jobSetting}.
package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.util.LinkedHashMap;

import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;

public class CreateJobRequestBody extends WritableElement {
	public CreateJobRequestBody() {
		super(new LinkedHashMap<String, Object>());
	}
}
