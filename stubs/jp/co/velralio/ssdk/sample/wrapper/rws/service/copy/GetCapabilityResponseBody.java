// Stand-in for the device SDK's body of GET /rws/service/copy/capability.
package jp.co.velralio.ssdk.sample.wrapper.rws.service.copy;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;

public class GetCapabilityResponseBody extends WritableElement {
	public GetCapabilityResponseBody(Map<String, Object> values) {
		super(values);
	}
}
