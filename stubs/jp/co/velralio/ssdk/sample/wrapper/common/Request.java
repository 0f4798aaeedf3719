// Stand-in for the device SDK's REST request parts: header, query and body.
package jp.co.velralio.ssdk.sample.wrapper.common;

public class Request {
	public RequestHeader header;
	public RequestQuery query;
	public RequestBody body;
}
