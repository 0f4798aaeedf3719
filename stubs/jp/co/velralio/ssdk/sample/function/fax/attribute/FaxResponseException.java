// Stand-in for the device SDK's fax failure for an error answer of the device.
package jp.co.velralio.ssdk.sample.function.fax.attribute;

import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;

public class FaxResponseException extends FaxException {
	public FaxResponseException(InvalidResponseException e) {
		super(e.getMessage());
	}
}
