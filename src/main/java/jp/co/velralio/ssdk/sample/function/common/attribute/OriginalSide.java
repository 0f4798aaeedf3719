/*
 * Enumerates the original-side choices (one-sided, two kinds of two-sided, and spread) for scan
 * and copy requests. Each constant holds the fixed string that applyToJobSetting writes and
 * getValue returns.
 */
package jp.co.velralio.ssdk.sample.function.common.attribute;

import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyRequestAttribute;
import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanRequestAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.copy.JobSetting;

/**
 * 原稿面指定
 */
public enum OriginalSide implements ScanRequestAttribute,CopyRequestAttribute {

	// 片面
	ONE_SIDE("one_sided"), 
	// 両面、表裏同じ向き
	TOP_TO_TOP("top_to_top"), 
	// 両面、表裏逆向き
	TOP_TO_BOTTOM("top_to_bottom"), 
	// 見開き
	SPREAD("spread"); 

	/** 原稿面指定 */
	public final String originalSide;

	/**
	 * コンストラクタ
	 * 
	 * @param originalSide 原稿面指定
	 */
	private OriginalSide(String originalSide) {
		this.originalSide = originalSide;
	}

	/**
	 * コピースキャン用ジョブ設定に設定を反映する。
	 * 
	 * @param jobSetting コピースキャン用ジョブ設定
	 */
	@Override
	public void applyToJobSetting(JobSetting jobSetting) {
		// Writes the constant's string, so TOP_TO_BOTTOM sets originalSide to "top_to_bottom", and
		// the key matches getName.
		jobSetting.setStringValue( "originalSide" , originalSide );
	}	

	@Override
	public Object getValue() {
		return originalSide;
	}


	@Override
	public String getName() {
		return "originalSide";
	}
}
