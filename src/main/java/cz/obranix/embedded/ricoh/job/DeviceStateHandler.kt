/*
 * Keeps the last reported state for each device type. Whenever a type's status or set of reasons
 * changes, it notifies listeners with the previous and new state. States come in through
 * handleStates, and activeDevices and mfpIsActive read the stored map, with a placeholder scanner
 * entry added while scan jobs are queued.
 */
package cz.obranix.embedded.ricoh.job

import cz.obranix.embedded.core.Language
import cz.obranix.embedded.core.session.job.JobType
import cz.obranix.embedded.ricoh.core.RicohJobRecordsManager
import cz.obranix.embedded.ricoh.listener.GenericState
import cz.obranix.embedded.ricoh.listener.GenericStateManager

import java.util.EnumMap

import jp.co.velralio.isdk.sdkservice.auth.custom.tracking.DeviceState

object DeviceStateHandler {
    interface DeviceStateExListener : GenericState<DeviceStateEx>

    private val devices = EnumMap<DeviceState.Type, DeviceStateEx>(DeviceState.Type::class.java)
    private val lManager = GenericStateManager<DeviceStateExListener, DeviceStateEx>()

    private val currentDeviceStates: Collection<DeviceStateEx>
        get() = devices.values

    /**
     * Lists the stored devices whose status is not IDLE, ordered by their type's enum order, plus
     * the placeholder scanner described below.
     */
    val activeDevices: List<DeviceStateEx>
        get() = currentDeviceStates.filter { it.status != DeviceState.Status.IDLE }.addScannerDeviceIfActiveScanJob()

    /**
     * If there is an active scan job in the queue, make sure, that the `activeDevices`
     * list contains a scanner device.
     */
    private fun List<DeviceStateEx>.addScannerDeviceIfActiveScanJob(): List<DeviceStateEx> =
        if (RicohJobRecordsManager.getInstance().getJobsByType(JobType.SCAN).isNotEmpty()) {
            // The placeholder has IDLE status but is still returned, so mfpIsActive stays true
            // while a scan job is pending.
            if (map { it.deviceType }.contains(DeviceState.Type.SCANNER))
                this
            else
                this + DeviceStateEx(DeviceState(DeviceState.Type.SCANNER, DeviceState.Status.IDLE, arrayOf(Language.Gui.str("SL_PENDING_SCAN"))))
        } else
            this

    fun getDeviceState(type: DeviceState.Type): DeviceStateEx? = devices[type]

    val mfpIsActive: Boolean
        get() = activeDevices.isNotEmpty()

    fun handleStates(current: DeviceStateEx) {
        // A type seen for the first time is compared against DeviceState.UNKNOWN, so its first
        // state is stored and announced unless it matches that.
        val previous = devices[current.deviceType] ?: DeviceStateEx(DeviceState.UNKNOWN)
        // Reasons are compared after sorting, so ["media_jam", "cover_open"] followed by
        // ["cover_open", "media_jam"] counts as unchanged and notifies nobody. Null reasons equal
        // only null reasons.
        if (previous.status != current.status || previous.reasons?.sorted() != current.reasons?.sorted()) {
            devices[current.deviceType] = current
            invokeListeners(previous, current)
        }
    }

    fun invokeListeners(previous: DeviceStateEx, current: DeviceStateEx) {
        lManager.invokeListeners(previous, current)
    }

    fun registerListener(l: DeviceStateExListener) {
        lManager.registerListener(l)
    }

    fun removeListener(l: DeviceStateExListener) {
        lManager.removeListener(l)
    }
}
