// Stand-in for the device SDK's set of scan request attributes, one per kind.
package jp.co.velralio.ssdk.sample.function.scan.attribute;

import jp.co.velralio.ssdk.sample.function.attribute.HashAttributeSet;

public final class HashScanRequestAttributeSet extends HashAttributeSet<ScanRequestAttribute> implements ScanRequestAttributeSet {
}
