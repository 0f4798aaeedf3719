/*
 * Request attribute that turns automatic density on or off. Applying it writes the boolean into a
 * JobSetting, and getValue returns the same flag boxed.
 */
package jp.co.velralio.ssdk.sample.function.copy.attribute.standard;

import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyRequestAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.copy.JobSetting;

public enum AutoDensity implements CopyRequestAttribute {
    ON(true),
    OFF(false);

    public final boolean value;

    private AutoDensity(boolean value) {
	this.value = value;
    }

    @Override
    public void applyToJobSetting(JobSetting jobSetting) {
	// The key written here is the same string getName reports, so the attribute's name and the
	// setting it sets stay matched.
	jobSetting.setBooleanValue("autoDensity", value);
    }

    @Override
    public Object getValue() {
	return Boolean.valueOf(value);
    }

    @Override
    public String getName() {
	return "autoDensity";
    }
}
