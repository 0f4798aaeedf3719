// Stand-in for the device SDK's scan job event: the job's state reasons, scanning and filing parts.
package jp.co.velralio.ssdk.sample.function.scan.event;

import jp.co.velralio.ssdk.sample.function.attribute.Attribute;
import jp.co.velralio.ssdk.sample.function.attribute.HashAttributeSet;

public class ScanJobEvent {
	public final HashAttributeSet<Attribute> mAttributeSet;

	public ScanJobEvent(HashAttributeSet<Attribute> attributeSet) {
		mAttributeSet = attributeSet;
	}

	@Override
	public String toString() {
		return String.valueOf(mAttributeSet.mAttributes.values());
	}
}
