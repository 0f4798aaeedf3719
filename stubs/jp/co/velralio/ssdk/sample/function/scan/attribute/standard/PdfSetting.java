// Stand-in for the device SDK's scan PDF settings.
package jp.co.velralio.ssdk.sample.function.scan.attribute.standard;

import java.util.Collections;

import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanRequestAttribute;

public final class PdfSetting implements ScanRequestAttribute {
	public boolean highCompressionPdf;

	public String getName() {
		return "pdfSetting";
	}

	public Object getValue() {
		return Collections.<String, Object>singletonMap("highCompressionPdf", highCompressionPdf);
	}
}
