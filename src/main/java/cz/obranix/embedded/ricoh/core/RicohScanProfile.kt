/*
 * Adapts a scan profile to what the device reports it can do. filterUnsupported removes setting
 * values per field type, getDefaultValue supplies the value passed along with each removal, and
 * isFieldTypeSupported hides whole fields. All three depend on targetAction, which selects the
 * copy, fax or scan capability from RicohDevice. getScanParams forces continuous scanning when
 * forceContinuous is set.
 */
package cz.obranix.embedded.ricoh.core

import cz.obranix.embedded.core.device.ScanParams
import cz.obranix.embedded.core.gui.dialog.Dialog
import cz.obranix.embedded.core.session.MenuAction
import cz.obranix.embedded.core.session.ScanProfile
import cz.obranix.embedded.ricoh.app.DeviceCapability
import cz.obranix.embedded.ricoh.app.DeviceColorType

import org.json.JSONObject

open class RicohScanProfile : ScanProfile, RicohContinuousCopyScanProfile {

    /**
     * Read only in getScanParams.
     */
    override var forceContinuous: Boolean = false


    constructor(src: JSONObject, targetAction: Int) : super(src, targetAction)

    /**
     * forceContinuous is not copied here, so a duplicate starts with it false.
     */
    constructor(src: RicohScanProfile) : super(src)

    override fun duplicate(): Dialog {
        return RicohScanProfile(this)
    }

    // Capabilities of the device function for the target action (4 copy, 6 fax, 5 scan).
    private val deviceCapability: DeviceCapability?
        get() = when (targetAction) {
            // Null when the device info is not loaded yet or the action is not one of these three.
            MenuAction.SCAN_TO_PRINT -> RicohDevice.instance.deviceInfo?.copy
            MenuAction.SCAN_TO_FAX -> RicohDevice.instance.deviceInfo?.fax
            MenuAction.SCAN_TO_SEND -> RicohDevice.instance.deviceInfo?.scan
            else -> null
        }

    private val isEasyCopy: Boolean
        get() = targetAction == MenuAction.SCAN_TO_PRINT

    private val isEasyFax: Boolean
        get() = targetAction == MenuAction.SCAN_TO_FAX

    private val isEasyScan: Boolean
        get() = targetAction == MenuAction.SCAN_TO_SEND


    override fun filterUnsupported(field: ScanProfile.SettingsProfileField) {
        // For type 101 this is 702, for 100 it is 502, for 109 the device default size or 1303.
        val notSupportedValue = getDefaultValue(field.type)

        when (field.type) {
            100 -> {
                field.filterOutItem(506, notSupportedValue)
            }

            101 -> {

                val deviceInfo = RicohDevice.instance.deviceInfo

                val isColorScanner = deviceInfo?.scanner == DeviceColorType.COLOR
                val isColorPlotter = deviceInfo?.plotter == DeviceColorType.COLOR

                // Filtering is skipped for a color scanner, except for Easy-Copy on a
                // non-color plotter.
                val skipFilterForColorScanner = (isColorScanner && (!this.isEasyCopy || isColorPlotter))

                // Example: a color scanner doing Easy-Copy on a non-color plotter gives skip
                // false, so 704 is removed; a color scanner doing Easy-Scan gives skip true and
                // nothing is removed.
                if (!skipFilterForColorScanner) {
                    field.filterOutItem(704, notSupportedValue)
                    // 703 goes too only when exactly two items remain after 704 is removed.
                    if (field.getItemsCount() == 2) {
                        field.filterOutItem(703, notSupportedValue)
                    }
                }
            }

            102 -> {
                field.filterOutItem(104, notSupportedValue)
            }

            103 -> {
                field.filterOutItem(305, notSupportedValue)
                // Easy-Fax additionally loses 304.
                if (this.isEasyFax) {
                    field.filterOutItem(304, notSupportedValue)
                }
            }

            109 -> {
                // Drop the sizes the device reports as missing.
                val limits = deviceCapability

                // With no known capability, no sizes are removed.
                if (limits != null) {
                    // A null list of missing sizes is treated as empty.
                    for (type in limits.missingSizes.orEmpty()) {
                        field.filterOutItem(type.toInt(), notSupportedValue)
                    }
                }
            }

            111 -> {
                field.filterOutItem(1604, notSupportedValue)
            }

            114 -> {
                field.filterOutItem(1912, notSupportedValue)
                field.filterOutItem(1909, notSupportedValue)
                field.filterOutItem(1913, notSupportedValue)
            }
        }
    }

    override fun getDefaultValue(type: Int): Int {
        return when (type) {
            101 -> 702
            100 -> 502
            // Falls back to 1303 when the device info is missing or the action has no capability.
            109 -> this.deviceCapability?.defaultSize ?: 1303

            else -> super.getDefaultValue(type)
        }
    }

    override fun getScanParams(): ScanParams {
        val params = super.getScanParams()
        // Force continuous scanning when requested.
        if (forceContinuous) {
            // Left at the base value when forceContinuous is false.
            params.continuous = 801
        }
        return params
    }

    override fun isFieldTypeSupported(type: Int): Boolean {
        // Some settings are unavailable for Easy-Copy and Easy-Fax.
        if (isEasyCopy && type == 113) {
            return false
        }

        // These early returns bypass the base check for types 113 and 104.
        if (isEasyFax && type == 104) {
            return false
        }

        return if (type == 112) {
            // An unknown capability counts as supported, so only an explicit false from the device
            // hides type 112.
            deviceCapability?.mixedSizeSupported ?: true
        } else {
            super.isFieldTypeSupported(type)
        }
    }

}
