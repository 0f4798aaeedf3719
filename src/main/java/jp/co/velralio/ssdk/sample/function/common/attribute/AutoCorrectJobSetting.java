/*
 * Represents the auto-correct on/off choice as a request attribute shared by scan, fax and copy
 * requests. Each constant carries one flag, and both applyToJobSetting overloads write it under
 * the key that getName returns. As a result, the copy-service and fax-service job settings receive
 * the same entry.
 */
package jp.co.velralio.ssdk.sample.function.common.attribute;

import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyRequestAttribute;
import jp.co.velralio.ssdk.sample.function.fax.attribute.FaxRequestAttribute;
import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanRequestAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.copy.JobSetting;

/**
 * 自動補正設定の列挙型
 */
public enum AutoCorrectJobSetting implements ScanRequestAttribute, FaxRequestAttribute, CopyRequestAttribute{

	// 自動補正設定ON
	AUTO_CORRECT_ON(true), 
	// 自動補正設定OFF
	AUTO_CORRECT_OFF(false); 

	/** 自動補正設定 */
	public Boolean isAutoCorrectJobSetting = null;

	/**
	 * コンストラクタ
	 * 
	 * @param autoCorrectJobSetting 自動補正設定
	 */
	private AutoCorrectJobSetting(boolean autoCorrectJobSetting) {
		// The primitive argument is boxed into the Boolean field, so each constant's flag starts
		// out non-null.
		this.isAutoCorrectJobSetting = autoCorrectJobSetting;
	}

	/**
	 * コピースキャン用ジョブ設定に設定を反映する。
	 * 
	 * @param jobSetting コピースキャン用ジョブ設定
	 */
	@Override
	public void applyToJobSetting(JobSetting jobSetting) {
		jobSetting.setBooleanValue( "autoCorrectJobSetting" , isAutoCorrectJobSetting );
	}
	
	@Override
	public Object getValue() {
 		// Unboxes the flag and autoboxes it again for the Object result, so AUTO_CORRECT_ON yields
 		// Boolean.TRUE.
 		return isAutoCorrectJobSetting.booleanValue();
	}

	/**
	 * @see jp.co.velralio.ssdk.sample.function.fax.attribute.FaxRequestAttribute#applyToJobSetting(jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting)
	 */
	@Override
	public void applyToJobSetting(
			jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting jobSetting) {
		jobSetting.setBooleanValue( "autoCorrectJobSetting" , isAutoCorrectJobSetting );
	}


	@Override
	public String getName() {
		return "autoCorrectJobSetting";
	}
}
