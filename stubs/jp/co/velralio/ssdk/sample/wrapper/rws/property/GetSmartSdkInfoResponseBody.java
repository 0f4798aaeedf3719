// Stand-in for the device SDK's body of GET /rws/property/smartSdkInfo.
package jp.co.velralio.ssdk.sample.wrapper.rws.property;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;

public class GetSmartSdkInfoResponseBody extends WritableElement {
	public GetSmartSdkInfoResponseBody(Map<String, Object> values) {
		super(values);
	}

	public String getVersion() {
		return getStringValue("version");
	}
}
