// Stand-in for the device SDK's log helper: writes to the Android log.
package jp.co.velralio.ssdk.sample.wrapper.log;

import android.util.Log;

public class Logger {
	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}
}
