// Stand-in for the device SDK's scan original sizes: the shared original-size setting.
package jp.co.velralio.ssdk.sample.function.scan.attribute.standard;

public final class OriginalSize {
	public static final jp.co.velralio.ssdk.sample.function.common.attribute.OriginalSize MIXED =
			jp.co.velralio.ssdk.sample.function.common.attribute.OriginalSize.MIXED;
}
