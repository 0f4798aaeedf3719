// Stand-in for the device SDK's error body: {"errors":[{"messageId","message"}]}.
package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.List;
import java.util.Map;

public class ErrorResponseBody extends WritableElement {
	public ErrorResponseBody(Map<String, Object> values) {
		super(values);
	}

	public ArrayElement<Errors> getErrors() {
		ArrayElement<Errors> errors = new ArrayElement<>();
		List<Map<String, Object>> list = getArrayValue("errors");
		if (list != null) {
			for (Map<String, Object> error : list) {
				errors.add(new Errors(error));
			}
		}
		return errors;
	}

	public static class Errors extends WritableElement {
		public Errors(Map<String, Object> values) {
			super(values);
		}

		public String getMessageId() {
			return getStringValue("messageId");
		}

		public String getMessage() {
			return getStringValue("message");
		}
	}
}
