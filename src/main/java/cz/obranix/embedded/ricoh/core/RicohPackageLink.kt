/*
 * Delays starting the package web socket until the device is initialized. If the device is ready,
 * startPackageWebSocket starts the socket at once. Otherwise it registers a core event listener.
 * On an event carrying flag 131072 while the device is initialized and has device info, that
 * listener logs the available capabilities, sets the GUI to idle, starts the socket through the
 * base class and unregisters itself. stop also removes the listener.
 */
package cz.obranix.embedded.ricoh.core

import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.Utils
import cz.obranix.embedded.core.event.CoreEvent
import cz.obranix.embedded.core.gui.GuiState
import cz.obranix.embedded.core.net.packagelink.PackageLink
import cz.obranix.embedded.ricoh.app.DeviceCapability

class RicohPackageLink : PackageLink() {
    /**
     * Lazy, so the same listener object is added here and later removed.
     */
    private val coreEventListener: CoreEvent.CoreEventListenerBase by lazy { CoreEvent.CoreEventListenerBase { editingFlags ->
        if (Utils.isAnyFlagSet(editingFlags, 131072)) {
            // Events that arrive before initialization, or while deviceInfo is null, do nothing,
            // and the listener stays registered for the next event.
            if (RicohDevice.instance.isInitialized) {
                RicohDevice.instance.deviceInfo?.apply {
                    // For a device with printer and scan but copy and fax NONE, this logs "Devices
                    // PRINT SCAN initialized".
                    Logger.info(
                        "Devices" + listOf(
                            "PRINT" to printer,
                            "SCAN" to scan,
                            "COPY" to copy,
                            "FAX" to fax
                        )
                            .filter { (_, capablity) -> capablity != DeviceCapability.NONE }
                            .map { (name, _) -> name }
                            .joinToString(separator = " ", prefix = " ") + " initialized"
                    )
                    GuiState.set(GuiState.IDLE)
                    // Calls the base start directly, skipping this class's initialization check
                    // and listener registration; the listener is done once the socket started.
                    super@RicohPackageLink.startPackageWebSocket()
                    CoreEvent.getInstance().removeEventListener(coreEventListener)
                }
            }
        }
    } }

    override fun startPackageWebSocket() {
        RicohDevice.instance.apply {
            if (isInitialized) {
                Logger.finer("Device initialized; starting package web socket...")

                // start WS only when copier/printer is initialized
                super.startPackageWebSocket()
            } else {
                Logger.finer("Device not initialized yet; registering listener to start package web socket later...")
                CoreEvent.getInstance().addEventListener(coreEventListener)
            }
        }
    }

    override fun stop() {
        super.stop()
        // Also unregisters a listener that is still waiting, so the listener no longer starts the
        // socket after stop.
        CoreEvent.getInstance().removeEventListener(coreEventListener)
    }
}
