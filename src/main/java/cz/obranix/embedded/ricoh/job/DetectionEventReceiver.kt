/*
 * Receives detection-event broadcasts off the main thread and passes each event with a positive
 * count to every registered listener. The listeners live in the companion object, so all instances
 * of this receiver share them.
 */
package cz.obranix.embedded.ricoh.job

import android.content.Context
import android.content.Intent

import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.ricoh.listener.GenericState
import cz.obranix.embedded.ricoh.listener.GenericStateManager

import jp.co.velralio.isdk.sdkservice.auth.custom.tracking.DetectionEvent

class DetectionEventReceiver : AsyncBroadcastReceiver() {
    fun interface JobEventListener : GenericState<DetectionEvent>

    companion object {
        private val listeners = GenericStateManager<JobEventListener, DetectionEvent>()

        fun registerListener(l: JobEventListener) {
            listeners.registerListener(l)
        }

        fun removeListener(l: JobEventListener) {
            listeners.removeListener(l)
        }
    }

    fun invokeListeners(current: DetectionEvent) {
        listeners.invokeListeners(current)
    }

    /**
     * The broadcast receiver onReceive runs on the main thread by default. Forwards the
     * onReceiveSync method to an asynchronous coroutine instead.
     */
    override fun onReceive(context: Context, intent: Intent) = goAsync {
        onReceiveSync(context, intent)
    }

    override fun onReceiveSync(context: Context, intent: Intent) {
        try {
            (intent.getSerializableExtra("DETECTION_EVENT") as DetectionEvent?)?.let {
                // Events with a count of zero or less are dropped without notifying anyone.
                if (it.count > 0) {
                    invokeListeners(it)
                }
            }
        } catch (ex: Exception) {
            Logger.error("Exception when handling received DETECTION_EVENT $intent", ex)
        }
    }
}
