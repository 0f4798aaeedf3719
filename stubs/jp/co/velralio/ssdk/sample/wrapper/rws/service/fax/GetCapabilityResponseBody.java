// Stand-in for the device SDK's body of GET /rws/service/fax/capability.
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;

public class GetCapabilityResponseBody extends WritableElement {
	public GetCapabilityResponseBody(Map<String, Object> values) {
		super(values);
	}
}
