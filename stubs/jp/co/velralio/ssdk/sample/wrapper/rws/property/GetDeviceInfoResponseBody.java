// Stand-in for the device SDK's body of GET /rws/property/deviceInfo.
package jp.co.velralio.ssdk.sample.wrapper.rws.property;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;

public class GetDeviceInfoResponseBody extends WritableElement {
	public GetDeviceInfoResponseBody(Map<String, Object> values) {
		super(values);
	}

	public WritableElement getDeviceDescription() {
		Map<String, Object> description = getObjectValue("deviceDescription");
		return description == null ? null : new WritableElement(description);
	}

	public static class Plotter extends WritableElement {
		public Plotter(Map<String, Object> values) {
			super(values);
		}
	}

	public static class Scanner extends WritableElement {
		public Scanner(Map<String, Object> values) {
			super(values);
		}
	}
}
