// Stand-in for the device SDK's scan request attribute: a scan setting, sent under its name.
package jp.co.velralio.ssdk.sample.function.scan.attribute;

import jp.co.velralio.ssdk.sample.function.attribute.Attribute;

public interface ScanRequestAttribute extends Attribute {
	Object getValue();
}
