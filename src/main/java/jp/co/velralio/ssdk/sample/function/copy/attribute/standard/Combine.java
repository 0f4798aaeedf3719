/*
 * Request attribute that sets how many originals are combined onto one side. Each constant carries
 * the wire string that applyToJobSetting writes under the key combine and that getValue returns.
 */
package jp.co.velralio.ssdk.sample.function.copy.attribute.standard;

import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyRequestAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.copy.JobSetting;

/**
 * 複数原稿を1つの面（片面印刷時のシート面または、両面印刷時のシート表の面）に集約するための設定を表現します。<br>
 *
 */
public enum Combine implements CopyRequestAttribute {
    /**
     * 複数原稿を集約しない。
     */
    NONE("none"),

    /**
     * 2枚の複数原稿を1つの面に集約する。
     */
    TWO_IN_ONE("2in1"),

    /**
     * 4枚の複数原稿を1つの面に集約する。
     */
    FORE_IN_ONE("4in1"),

    /**
     * 8枚の複数原稿を1つの面に集約する。
     */
    EIGHT_IN_ONE("8in1");

    /**
     * Wire value sent to the device, e.g. TWO_IN_ONE holds 2in1. getValue returns this string, not
     * the enum constant.
     */
    public final String combine;

    private Combine(String combine) {
	this.combine = combine;
    }

    @Override
    public void applyToJobSetting(JobSetting jobSetting) {
	jobSetting.setStringValue("combine", combine);
    }

    @Override
    public Object getValue() {
	return combine;
    }

    @Override
    public String getName() {
	return "combine";
    }
}
