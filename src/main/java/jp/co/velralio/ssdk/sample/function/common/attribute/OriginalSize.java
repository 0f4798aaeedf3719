/*
 * Holds an original-size string for scan and copy requests, built from any string or from a
 * MediaSizeName's originalSize field. Shared AUTO and MIXED instances cover the special values.
 * The same string is written to the job setting, returned by getValue and printed by toString.
 */
package jp.co.velralio.ssdk.sample.function.common.attribute;

import jp.co.velralio.ssdk.sample.function.attribute.MediaSizeName;
import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyRequestAttribute;
import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanRequestAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.copy.JobSetting;

/**
 * 原稿サイズ指定
 */
public final class OriginalSize implements ScanRequestAttribute,CopyRequestAttribute{

	/** 原稿サイズ指定「自動」 */
	public static final OriginalSize AUTO = new OriginalSize("auto");
	
	/** 原稿サイズ指定「異形サイズ混じり」 */
	public static final OriginalSize MIXED = new OriginalSize("mixed");

	/** 原稿サイズ指定 */
	public final String scanSize;

	/**
	 * コンストラクタ<br />
	 * 原稿サイズ指定に任意の文字列を指定する。
	 * 
	 * @param scanSize 原稿サイズ指定
	 */
	public OriginalSize(String scanSize) {
		this.scanSize = scanSize;
	}

	/**
	 * コンストラクタ<br />
	 * 原稿サイズ指定に定型サイズを指定する。
	 * 
	 * @param scanSize 原稿サイズ指定
	 */
	public OriginalSize(MediaSizeName scanSize) {
		// Copies the size name's originalSize string at construction, so only that string is kept,
		// not the MediaSizeName. A null argument throws NullPointerException here.
		this.scanSize = scanSize.originalSize;
	}

	/**
	 * コピースキャン用ジョブ設定に設定を反映する。
	 *
	 * @param jobSetting コピースキャン用ジョブ設定
	 */
	@Override
	public void applyToJobSetting(JobSetting jobSetting) {
		jobSetting.setStringValue("originalSize", scanSize);
	}

	@Override
	public Object getValue() {
 		return scanSize;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return scanSize;
	}


	@Override
	public String getName() {
		return "originalSize";
	}
	
}
