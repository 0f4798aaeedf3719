// Stand-in for the device SDK's set of copy request attributes.
package jp.co.velralio.ssdk.sample.function.copy.attribute;

import jp.co.velralio.ssdk.sample.function.attribute.AttributeSet;

public interface CopyRequestAttributeSet extends AttributeSet<CopyRequestAttribute> {
}
