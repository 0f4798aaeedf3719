/*
 * HashAttributeSet restricted to CopyRequestAttribute values and exposed as a
 * CopyRequestAttributeSet; it adds no members.
 */
package jp.co.velralio.ssdk.sample.function.copy.attribute;

import jp.co.velralio.ssdk.sample.function.attribute.HashAttributeSet;

public final class HashCopyRequestAttributeSet extends HashAttributeSet<CopyRequestAttribute> implements CopyRequestAttributeSet {

}
