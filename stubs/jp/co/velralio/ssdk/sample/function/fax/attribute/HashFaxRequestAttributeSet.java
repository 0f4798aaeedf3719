// Stand-in for the device SDK's set of fax request attributes, one per kind.
package jp.co.velralio.ssdk.sample.function.fax.attribute;

import jp.co.velralio.ssdk.sample.function.attribute.HashAttributeSet;

public final class HashFaxRequestAttributeSet extends HashAttributeSet<FaxRequestAttribute> implements FaxRequestAttributeSet {
}
