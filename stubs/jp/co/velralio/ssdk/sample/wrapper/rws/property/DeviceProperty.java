// Stand-in for the device SDK's client of the device's property REST API (/rws/property/...).
package jp.co.velralio.ssdk.sample.wrapper.rws.property;

import jp.co.velralio.ssdk.sample.wrapper.client.RestContext;
import jp.co.velralio.ssdk.sample.wrapper.common.ApiClient;

public class DeviceProperty extends ApiClient {
	public DeviceProperty(RestContext context) {
		super(context);
	}
}
