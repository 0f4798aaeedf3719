// Stand-in for the device SDK's scanner state attribute.
package jp.co.velralio.ssdk.sample.function.scan.attribute;

import jp.co.velralio.ssdk.sample.function.attribute.Attribute;

public interface ScanServiceAttribute extends Attribute {
}
