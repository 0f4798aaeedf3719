/*
 * Enumerates where originals are read from (automatic, ADF, straight document feeder, contact
 * glass) as a scan or copy request attribute. Each constant's fixed string is both the job-setting
 * value and getValue's result.
 */
package jp.co.velralio.ssdk.sample.function.common.attribute;

import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyRequestAttribute;
import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanRequestAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.copy.JobSetting;

/**
 * スキャンデバイス設定
 */
public enum ScanDevice implements ScanRequestAttribute,CopyRequestAttribute{

	// 自動
	AUTO("auto"),
	// 自動原稿送り装置(ADF)
	ADF("adf"), 
	// ストレートドキュメントフィーダー
	STRAIGHT_DOCUMENT_FEEDER("straight_document_feeder"), 
	// コンタクトガラス
	CONTACT_GLASS("contact_glass"); 

	/** スキャンデバイス設定 */
	public final String scanDevice;

	/**
	 * コンストラクタ
	 * 
	 * @param scanDevice スキャンデバイス設定
	 */
	private ScanDevice(String scanDevice) {
		this.scanDevice = scanDevice;
	}

	/**
	 * コピースキャン用ジョブ設定に設定を反映する。
	 * 
	 * @param jobSetting コピースキャン用ジョブ設定
	 */
	@Override
	public void applyToJobSetting(JobSetting jobSetting) {
		// For example, CONTACT_GLASS writes "contact_glass" under the scanDevice key, the same
		// name that getName returns.
		jobSetting.setStringValue( "scanDevice", scanDevice);
	}

	@Override
	public Object getValue() {
 		return scanDevice;
	}


	@Override
	public String getName() {
		return "scanDevice";
	}
}
