// Stand-in for the device SDK's fax request attribute: a fax setting written into the job settings.
package jp.co.velralio.ssdk.sample.function.fax.attribute;

import jp.co.velralio.ssdk.sample.function.attribute.Attribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;

public interface FaxRequestAttribute extends Attribute {
	Object getValue();

	default void applyToJobSetting(JobSetting jobSetting) {
		jobSetting.setValue(getName(), getValue());
	}
}
