// Stand-in for the device SDK's scanner capability: the job settings the device supports.
package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;

public class Capability extends WritableElement {
	public Capability(Map<String, Object> values) {
		super(values);
	}
}
