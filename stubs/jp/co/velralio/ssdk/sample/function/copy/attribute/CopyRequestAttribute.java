// Stand-in for the device SDK's copy request attribute: a copy setting written into the job settings.
package jp.co.velralio.ssdk.sample.function.copy.attribute;

import jp.co.velralio.ssdk.sample.function.attribute.Attribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.copy.JobSetting;

public interface CopyRequestAttribute extends Attribute {
	Object getValue();

	default void applyToJobSetting(JobSetting jobSetting) {
		jobSetting.setValue(getName(), getValue());
	}
}
