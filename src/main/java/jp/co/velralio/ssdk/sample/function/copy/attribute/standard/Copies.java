/*
 * Request attribute for the number of copies, written as a number under the key copies.
 */
package jp.co.velralio.ssdk.sample.function.copy.attribute.standard;

import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyRequestAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.copy.JobSetting;

/**
 * コピーの部数を表現します。<br>
 *
 */
public final class Copies implements CopyRequestAttribute {

    /**
     * No range check is done here: any int, including zero or a negative value, is passed straight
     * into the JobSetting.
     */
    public final int copies;

    public Copies(int copies) {
	this.copies = copies;
    }

    @Override
    public void applyToJobSetting(JobSetting jobSetting) {
	jobSetting.setNumberValue("copies", copies);
    }

    @Override
    public Object getValue() {
	// Autoboxed to Integer; toString gives the same number as text, e.g. 3 becomes "3".
	return copies;
    }

    @Override
    public String toString() {
	return Integer.toString(copies);
    }

    @Override
    public String getName() {
	return "copies";
    }
}
