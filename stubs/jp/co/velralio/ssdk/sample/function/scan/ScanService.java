// Stand-in for the device SDK's scan service: the scanner of the device.
package jp.co.velralio.ssdk.sample.function.scan;

import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Scanner;

public class ScanService {
	private static final ScanService INSTANCE = new ScanService();

	public final Scanner mScanner = new Scanner(new BasicRestContext());

	public static ScanService getServiceInstance() {
		return INSTANCE;
	}
}
