// Stand-in for the device SDK's set of fax request attributes.
package jp.co.velralio.ssdk.sample.function.fax.attribute;

import jp.co.velralio.ssdk.sample.function.attribute.AttributeSet;

public interface FaxRequestAttributeSet extends AttributeSet<FaxRequestAttribute> {
}
