// Stand-in for the device SDK's exception for a REST answer other than success, with the device's error body.
package jp.co.velralio.ssdk.sample.wrapper.common;

import jp.co.velralio.ssdk.sample.wrapper.client.RestResponse;

public class InvalidResponseException extends Exception {
	public final RestResponse response;
	private final ErrorResponseBody mBody;

	public InvalidResponseException(RestResponse response, ErrorResponseBody body) {
		super("HTTP " + response + (body == null ? "" : " " + body));
		this.response = response;
		this.mBody = body;
	}

	public boolean hasBody() {
		return mBody != null;
	}

	public ErrorResponseBody getBody() {
		return mBody;
	}
}
