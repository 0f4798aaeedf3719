/*
 * Holds a device's fixed identity and color types, with scan, copy, fax and network data set
 * later. isInitialized turns true only after initDeviceCapability supplies capabilities that are
 * each initialized.
 */
package cz.obranix.embedded.ricoh.app

import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.event.CoreEvent

data class DeviceInfo(
        val paperSizeType: String,
        val serial: String,
        val modelName: String,
        val plotter: DeviceColorType,
        val scanner: DeviceColorType,
        val sdkVersion: String,
        val packageVersion: String?,
        val printer: DeviceCapability = DeviceCapability(false),
        var scan: DeviceCapability? = null,
        var copy: DeviceCapability? = null,
        var fax: DeviceCapability? = null,
        var network: DeviceNetwork? = null

) {
    fun initDeviceCapability(scan: DeviceCapability?, copy: DeviceCapability?, fax: DeviceCapability?) {
        this.scan = scan
        this.copy = copy
        this.fax = fax

        // The event fires only after all three fields are assigned, so listeners see the new
        // capabilities.
        CoreEvent.getInstance().invoke(131072)
    }

    fun initDeviceNetwork(network: DeviceNetwork?) {
        if (network != null) {
            Logger.finer("Device network: $network")
        }
        this.network = network
    }

    fun isInitialized() : Boolean{
        // A null scan, copy or fax makes this false, because null?.initialized is not true.
        return arrayOf(printer, scan, copy, fax).all { it?.initialized == true }
    }
}
