// Stand-in for the device SDK's body of GET /rws/property/firmware/versionList.
package jp.co.velralio.ssdk.sample.wrapper.rws.property;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;

public class GetFirmwareVersionListResponseBody extends WritableElement {
	public GetFirmwareVersionListResponseBody(Map<String, Object> values) {
		super(values);
	}
}
