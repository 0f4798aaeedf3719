/*
 * Tracks the latest state of the copy, printer, fax and scanner functions from broadcasts whose
 * APP_STATE extra is parsed into a DeviceState. Each event swaps the stored state for its type in
 * the companion object, which all receiver instances and getCurrentState callers share. When the
 * status differs from the stored one, registered listeners get the old and new states. Every event
 * then goes on to DeviceStateHandler, whether or not its status changed.
 */
package cz.obranix.embedded.ricoh.job

import android.content.Context
import android.content.Intent

import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.ricoh.listener.GenericState
import cz.obranix.embedded.ricoh.listener.GenericStateManager

import jp.co.velralio.isdk.sdkservice.auth.custom.tracking.DeviceState

class DeviceStateReceiver : AsyncBroadcastReceiver() {
    fun invokeListeners(previous: DeviceState, current: DeviceState) {
        stateManager.invokeListeners(previous, current)
    }

    override fun onReceive(context: Context, intent: Intent) = goAsync{ onReceiveSync(context, intent)}

    override fun onReceiveSync(context: Context, intent : Intent) {
        val sdkState = DeviceState(intent.getStringExtra("APP_STATE"))
        val cur = when(sdkState.type) {
            // also returns the old value before storing the new one, so a stored COPY state with
            // status A and an incoming one with status B gives cur = A while copy becomes B.
            DeviceState.Type.COPY -> copy.also {copy = sdkState}
            DeviceState.Type.PRINTER -> printer.also {printer = sdkState}
            DeviceState.Type.FAX -> fax.also {fax = sdkState}
            DeviceState.Type.SCANNER -> scanner.also {scanner = sdkState}
            else -> DeviceState.UNKNOWN.also{ Logger.error("Unknown device state event received: $sdkState")}
        }
        cur.let {oldDstate->
            if(oldDstate.status != sdkState.status) {
                Logger.debug("Device ${sdkState.type}: ${oldDstate.status} -> ${sdkState.status}; reasons: ${sdkState.reasons.contentToString()}")
                invokeListeners(oldDstate, sdkState)
            }
        }

        DeviceStateHandler.handleStates(DeviceStateEx(sdkState))
    }

    interface DeviceStateListener : GenericState<DeviceState>

    companion object {
        /**
         * Returns UNKNOWN until a first event of that type arrives.
         */
        fun getCurrentState(device: DeviceState.Type) = when (device) {
                DeviceState.Type.COPY -> copy
                DeviceState.Type.PRINTER -> printer
                DeviceState.Type.FAX -> fax
                DeviceState.Type.SCANNER -> scanner
                else -> DeviceState.UNKNOWN
        }

        private var copy = DeviceState.UNKNOWN
        private var printer = DeviceState.UNKNOWN
        private var scanner = DeviceState.UNKNOWN
        private var fax  = DeviceState.UNKNOWN

        private val stateManager = GenericStateManager<DeviceStateListener, DeviceState>()

        fun registerListener(l: DeviceStateListener) = stateManager.registerListener(l)
        fun removeListener(l: DeviceStateListener) = stateManager.removeListener(l)

    }
}
