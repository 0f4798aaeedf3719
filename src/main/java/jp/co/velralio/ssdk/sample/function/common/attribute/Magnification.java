/*
 * Wraps a caller-supplied magnification string as a scan or copy request attribute. The string is
 * stored unchanged and written to the copy-service job setting under the same key that getName
 * reports.
 */
package jp.co.velralio.ssdk.sample.function.common.attribute;

import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyRequestAttribute;
import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanRequestAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.copy.JobSetting;

/**
 * 倍率
 */
public final class Magnification implements ScanRequestAttribute,CopyRequestAttribute{

	/** 倍率 */
	public final String magnification;

	/**
	 * コンストラクタ
	 * 
	 * @param magnification 倍率
	 */
	public Magnification(String magnification) {
		this.magnification = magnification;
	}

	/**
	 * コピースキャン用ジョブ設定に設定を反映する。
	 *
	 * @param jobSetting コピースキャン用ジョブ設定
	 */
	@Override
	public void applyToJobSetting(JobSetting jobSetting) {
		// This class does not validate the value, so the constructor's argument reaches the job
		// setting exactly as given.
		jobSetting.setStringValue("magnification", magnification);
	}

	@Override
	public Object getValue() {
 		return magnification;
	}


	@Override
	public String getName() {
		return "magnification";
	}

}
