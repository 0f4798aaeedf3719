// Stand-in for the device SDK's REST request body.
package jp.co.velralio.ssdk.sample.wrapper.common;

public interface RequestBody {
	String getContentType();

	String toEntityString();
}
