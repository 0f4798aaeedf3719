// Stand-in for the device SDK's body of GET /rws/service/scanner/capability.
package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;

public class GetCapabilityResponseBody extends WritableElement {
	public GetCapabilityResponseBody(Map<String, Object> values) {
		super(values);
	}
}
