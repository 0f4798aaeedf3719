// Stand-in for the device SDK's standard paper sizes, each with the device's original-size name.
package jp.co.velralio.ssdk.sample.function.attribute;

import java.util.Locale;

public enum MediaSizeName {
	ISO_A3_LANDSCAPE, ISO_A4, ISO_A5, ISO_A6, JIS_B4_LANDSCAPE, JIS_B5, JIS_B6, SIZE_8HX13, LEDGER, NA_LETTER,
	NA_LEGAL_LANDSCAPE, INVOICE, MEXICO_OFICIO_LANDSCAPE;

	public final String originalSize = name().toLowerCase(Locale.ROOT);
}
