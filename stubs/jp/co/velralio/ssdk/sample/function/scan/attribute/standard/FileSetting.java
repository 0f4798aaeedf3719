// Stand-in for the device SDK's scan file settings: format, multi-page, compression.
package jp.co.velralio.ssdk.sample.function.scan.attribute.standard;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanRequestAttribute;

public final class FileSetting implements ScanRequestAttribute {
	public Integer fileFormat;
	public Boolean multiPageFormat;
	public Integer compressionMethod;
	public Integer compressionLevel;

	public String getName() {
		return "fileSetting";
	}

	public Object getValue() {
		Map<String, Object> value = new LinkedHashMap<>();
		value.put("fileFormat", fileFormat);
		value.put("multiPageFormat", multiPageFormat);
		value.put("compressionMethod", compressionMethod);
		value.put("compressionLevel", compressionLevel);
		value.values().remove(null);
		return value;
	}
}
