// Stand-in for the device SDK's copy job listener.
package jp.co.velralio.ssdk.sample.function.copy.event;

import jp.co.velralio.ssdk.sample.function.common.impl.JobListener;

public interface CopyJobListener extends JobListener<CopyJobEvent> {
}
