// Stand-in for the device SDK's fax job event: the job's state, reasons and scanning part.
package jp.co.velralio.ssdk.sample.function.fax.event;

import jp.co.velralio.ssdk.sample.function.attribute.Attribute;
import jp.co.velralio.ssdk.sample.function.attribute.HashAttributeSet;

public class FaxJobEvent {
	private final HashAttributeSet<Attribute> attributes;

	public FaxJobEvent(HashAttributeSet<Attribute> attributes) {
		this.attributes = attributes;
	}

	public HashAttributeSet<Attribute> getAttributes() {
		return attributes;
	}

	@Override
	public String toString() {
		return String.valueOf(attributes.mAttributes.values());
	}
}
