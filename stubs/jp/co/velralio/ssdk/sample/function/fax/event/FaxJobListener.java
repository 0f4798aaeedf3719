// Stand-in for the device SDK's fax job listener.
package jp.co.velralio.ssdk.sample.function.fax.event;

import jp.co.velralio.ssdk.sample.function.common.impl.JobListener;

public interface FaxJobListener extends JobListener<FaxJobEvent> {
}
