// Stand-in for the device SDK's scan job listener.
package jp.co.velralio.ssdk.sample.function.scan.event;

import jp.co.velralio.ssdk.sample.function.common.impl.JobListener;

public interface ScanJobListener extends JobListener<ScanJobEvent> {
}
