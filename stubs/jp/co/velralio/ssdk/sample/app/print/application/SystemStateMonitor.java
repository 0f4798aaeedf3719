// Stand-in for the device SDK's system state monitor: the HDD availability and power mode broadcasts of the SDK service, passed to listeners.
package jp.co.velralio.ssdk.sample.app.print.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.velralio.isdk.sdkservice.system.intent.Constants;

public class SystemStateMonitor {
	public static final SystemStateMonitor instance = new SystemStateMonitor();

	public final StateReceiver mReceiver = new StateReceiver();
	public Context mContext;
	public boolean mRunning;
	public volatile boolean hddAvailable;

	public interface HddAvailableReceiver {
		void onAvailability(boolean isAvailable);
	}

	public interface PowerModeReceiver {
		void onPowerModeChanged(int mode);
	}

	public class StateReceiver extends BroadcastReceiver {
		public final List<HddAvailableReceiver> hddListeners = new CopyOnWriteArrayList<>();
		public final List<PowerModeReceiver> pmListeners = new CopyOnWriteArrayList<>();

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Constants.ACTION_CTL_HDD_AVAILABILITY.equals(intent.getAction())) {
				hddAvailable = intent.getBooleanExtra(Constants.EXTRA_HDD_AVAILABLE, false);
				for (HddAvailableReceiver listener : hddListeners) {
					listener.onAvailability(hddAvailable);
				}
			} else if (Constants.ACTION_POWER_MODE_RESULT.equals(intent.getAction())) {
				int mode = intent.getIntExtra(Constants.EXTRA_POWER_MODE, -1);
				for (PowerModeReceiver listener : pmListeners) {
					listener.onPowerModeChanged(mode);
				}
			}
		}
	}
}
