/*
 * Attribute set for copy job attributes, backed by HashAttributeSet, with no members of its own.
 */
package jp.co.velralio.ssdk.sample.function.copy.attribute;

import jp.co.velralio.ssdk.sample.function.attribute.AttributeSet;
import jp.co.velralio.ssdk.sample.function.attribute.HashAttributeSet;

public final class HashCopyJobAttributeSet extends HashAttributeSet implements AttributeSet {
}
