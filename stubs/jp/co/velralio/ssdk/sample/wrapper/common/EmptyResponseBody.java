// Stand-in for the device SDK's response body without content.
package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.Map;

public class EmptyResponseBody extends WritableElement {
	public EmptyResponseBody(Map<String, Object> values) {
		super(values);
	}
}
