// Stand-in for the device SDK's scan failure for an error answer of the device, with its errors by message id.
package jp.co.velralio.ssdk.sample.function.scan.attribute;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ErrorResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;

public class ScanResponseException extends ScanException {
	public final Map<String, String> mErrors = new HashMap<>();

	public ScanResponseException(InvalidResponseException e) {
		super(e.getMessage());
		if (e.hasBody()) {
			for (ErrorResponseBody.Errors error : e.getBody().getErrors()) {
				mErrors.put(error.getMessageId(), error.getMessage());
			}
		}
	}
}
