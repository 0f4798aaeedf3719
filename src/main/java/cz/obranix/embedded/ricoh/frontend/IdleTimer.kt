package cz.obranix.embedded.ricoh.frontend

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher

import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.PropManager
import cz.obranix.embedded.ricoh.core.RicohPropManager

import jp.co.velralio.ssdk.sample.app.print.application.SystemStateMonitor

/**
 * IdleTimer keeps track of time of inactivity on app and return to default screen after user defined period if needed.
 *
 * @param activity to which timer belongs
 * @param resetUIThread function
 */
class IdleTimer(private var activity: RicohActivity, private var resetUIThread: Runnable) {

    /**
     * Uses the main looper, so resetUIThread always runs on the UI thread.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    // Power mode 3 or lower resets the UI immediately
    private val listener = SystemStateMonitor.PowerModeReceiver { mode ->
        if (mode <= 3) {
            resetUIThread.run()
        }
    }

    var startIdleCheckInEditText: TextWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Only edits that insert characters (count > 0) restart the timer. Pure deletions do
            // not.
            if (count > 0) {
                restartIdleCheck()
            }
        }

        override fun afterTextChanged(s: Editable) {}
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    }

    fun removeIdleCheck() {
        Logger.debug("Removing timer; screen in default state")
        handler.removeCallbacks(resetUIThread)
        SystemStateMonitor.instance.mReceiver.pmListeners.remove(listener)
    }

    fun resetUINow() {
        // Runs the reset right away. A reset already scheduled by postDelayed stays pending.
        handler.post(resetUIThread)
    }

    /**
     * Starts timer for scheduled return screen to default.
     *
     */
    fun restartIdleCheck() {
        // When the activity isn't running or the timer is disabled, nothing is scheduled, and an
        // earlier schedule is left as it is.
        if (activity.isRunning() && RicohPropManager.instance.isIdleTimerEnabled) {
            // The timeout is converted from seconds to milliseconds, e.g. 60 becomes 60000.
            val idleTimeoutMs: Long = PropManager.getInstance().getGuiIdleTimeout() * 1000L

            // Only one reset stays pending, so each restart pushes the deadline further out.
            handler.removeCallbacks(resetUIThread)
            handler.postDelayed(resetUIThread, idleTimeoutMs)

            // Removing before adding keeps repeated restarts from registering the listener twice.
            SystemStateMonitor.instance.mReceiver.pmListeners.remove(listener)
            SystemStateMonitor.instance.mReceiver.pmListeners.add(listener)
        }
    }
}
