// Stand-in for the device SDK's scan colour mode.
package jp.co.velralio.ssdk.sample.function.scan.attribute.standard;

import java.util.Locale;

import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanRequestAttribute;

public enum ScanColor implements ScanRequestAttribute {
	AUTO_COLOR, COLOR_GLOSSY_PHOTO, COLOR_TEXT_PHOTO, GRAYSCALE, MONOCHROME_PHOTO, MONOCHROME_TEXT, MONOCHROME_TEXT_PHOTO;

	public String getName() {
		return "scanColor";
	}

	public Object getValue() {
		return name().toLowerCase(Locale.ROOT);
	}
}
