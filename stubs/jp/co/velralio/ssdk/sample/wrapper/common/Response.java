// Stand-in for the device SDK's typed REST answer: the raw response and its decoded body.
package jp.co.velralio.ssdk.sample.wrapper.common;

import jp.co.velralio.ssdk.sample.wrapper.client.RestResponse;

public class Response<T> {
	public final RestResponse response;
	public final T body;

	public Response(RestResponse response, T body) {
		this.response = response;
		this.body = body;
	}
}
