// Stand-in for the device SDK's scan function message dispatcher: the one subscription to the device's scan job events, and the scanner's state.
package jp.co.velralio.ssdk.sample.function.scan.impl.service;

import java.io.IOException;

import jp.co.velralio.ssdk.sample.function.common.impl.AsyncEventReceiver;
import jp.co.velralio.ssdk.sample.function.common.impl.JobEventDispatcher;
import jp.co.velralio.ssdk.sample.function.scan.ScanService;
import jp.co.velralio.ssdk.sample.function.scan.attribute.HashScanServiceAttributeSet;
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.DocumentFeederStatus;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;

public class FunctionMessageDispatcher extends JobEventDispatcher {
	public static final FunctionMessageDispatcher mInstance = new FunctionMessageDispatcher();

	public final AsyncEventReceiver mScanAsyncEventReceiver = new AsyncEventReceiver("scan", this);
	private ScanService mService;

	public static FunctionMessageDispatcher getInstance(ScanService service) {
		mInstance.mService = service;
		return mInstance;
	}

	/**
	 * The scanner's state as the device tells it (GET /rws/service/scanner/status).
	 */
	public HashScanServiceAttributeSet getScanStatusThrowException() throws IOException, InvalidResponseException {
		String feeder = mService.mScanner.getStatus().body.getStringValue("documentFeederStatus");
		HashScanServiceAttributeSet attributes = new HashScanServiceAttributeSet();
		for (DocumentFeederStatus status : DocumentFeederStatus.values()) {
			if (status.name().equalsIgnoreCase(String.valueOf(feeder))) {
				attributes.add(status);
			}
		}
		return attributes;
	}
}
