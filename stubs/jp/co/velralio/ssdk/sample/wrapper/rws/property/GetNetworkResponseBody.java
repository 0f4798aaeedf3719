// Stand-in for the device SDK's body of GET /rws/property/network.
package jp.co.velralio.ssdk.sample.wrapper.rws.property;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;

public class GetNetworkResponseBody extends WritableElement {
	public GetNetworkResponseBody(Map<String, Object> values) {
		super(values);
	}

	public static class Ipv4 extends WritableElement {
		public Ipv4(Map<String, Object> values) {
			super(values);
		}
	}
}
