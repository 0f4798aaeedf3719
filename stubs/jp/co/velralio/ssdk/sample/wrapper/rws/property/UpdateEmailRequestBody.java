// Stand-in for the device SDK's body of PUT /rws/property/email.
package jp.co.velralio.ssdk.sample.wrapper.rws.property;

import java.util.LinkedHashMap;

import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;

public class UpdateEmailRequestBody extends WritableElement {
	public UpdateEmailRequestBody() {
		super(new LinkedHashMap<String, Object>());
	}
}
