// Stand-in for the device SDK's set of scanner state attributes.
package jp.co.velralio.ssdk.sample.function.scan.attribute;

import jp.co.velralio.ssdk.sample.function.attribute.HashAttributeSet;

public final class HashScanServiceAttributeSet extends HashAttributeSet<ScanServiceAttribute> {
}
