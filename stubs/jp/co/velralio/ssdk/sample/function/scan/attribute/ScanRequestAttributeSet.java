// Stand-in for the device SDK's set of scan request attributes.
package jp.co.velralio.ssdk.sample.function.scan.attribute;

import jp.co.velralio.ssdk.sample.function.attribute.AttributeSet;

public interface ScanRequestAttributeSet extends AttributeSet<ScanRequestAttribute> {
}
