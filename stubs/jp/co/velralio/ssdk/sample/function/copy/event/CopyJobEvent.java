// Stand-in for the device SDK's copy job event: the job's state, reasons, scanning and printing parts.
package jp.co.velralio.ssdk.sample.function.copy.event;

import jp.co.velralio.ssdk.sample.function.copy.attribute.HashCopyJobAttributeSet;

public class CopyJobEvent {
	public final HashCopyJobAttributeSet mAttributeSet;

	public CopyJobEvent(HashCopyJobAttributeSet attributeSet) {
		mAttributeSet = attributeSet;
	}

	@Override
	public String toString() {
		return String.valueOf(mAttributeSet.mAttributes.values());
	}
}
