/*
 * Wraps a platform device state and adds localized texts for its device type and its first error
 * reason, while the type, reasons and status stay readable unchanged.
 */
package cz.obranix.embedded.ricoh.job

import cz.obranix.embedded.core.Language

import jp.co.velralio.isdk.sdkservice.auth.custom.tracking.DeviceState

/**
 * Equality and hashing come only from the wrapped DeviceState.
 */
data class DeviceStateEx(val deviceState: DeviceState) {
    val deviceType: DeviceState.Type
        get() = deviceState.type

    val deviceText: String
        get() = when (deviceType) {
            DeviceState.Type.COPY -> Language.Gui.str("LBL_COPIER")
            DeviceState.Type.SCANNER -> Language.Gui.str("LBL_SCANNER")
            DeviceState.Type.PRINTER -> Language.Gui.str("LBL_PRINTER")
            DeviceState.Type.FAX -> Language.Gui.str("LBL_FAX")
            DeviceState.Type.UNKNOWN -> Language.Gui.str("BTN_CANCEL_LOGOUT")
            else -> "Unknown"
        }

    val reasons: Array<String>?
        get() = deviceState.reasons

    /**
     * Only the first reason is translated; null reasons give an empty string.
     */
    val errorText: String
        get() = reasons?.let {
            getErrorText(it[0])
        } ?: ""

    val status: DeviceState.Status
        get() = deviceState.status

    /**
     * Known reason codes map to localized messages. Any other code is returned unchanged, so
     * unrecognised codes still show as raw text.
     */
    private fun getErrorText(reason: String): String = when (reason) {
        "cover_open" -> Language.Gui.str("ERR_DEVICE_COVER_IS_OPEN")
        "paused" -> Language.Gui.str("ERR_JOB_PAUSED_STOP_TO_REMOVE")
        "input_tray_missing" -> Language.Gui.str("ERR_INPUT_TRAY_IS_NOT_SET_TO_THE_DEVICE")
        "media_jam" -> Language.Gui.str("ERR_MEDIA_JAM")
        "media_empty" -> Language.Gui.str("ERR_MEDIA_EMPTY")
        "toner_low" -> Language.Gui.str("ERR_TONER_IS_ALMOST_EMPTY")
        "toner_empty" -> Language.Gui.str("ERR_TONER_IS_EMPTY")
        "output_tray_missing" -> Language.Gui.str("ERR_OUTPUT_TRAY_IS_NOT_SET_TO_THE_DEVICE")
        "output_area_full" -> Language.Gui.str("ERR_FULL_OUTPUT_TRAY_IS_FOUND")
        "print_suspended" -> Language.Gui.str("ERR_ALL_PRINT_JOBS_ARE_STOPPED")
        "offline" -> Language.Gui.str("ERR_INITIAL_SETTINGS")
        else -> reason
    }
}
