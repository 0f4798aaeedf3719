/*
 * Wires the device-specific implementation of each core module and hands the Android context to
 * those that need it. The init block assigns all implementations when an instance is built. The
 * companion init then passes the context and calls set. setContext casts each module to its
 * concrete type, so it must run on an instance whose fields still hold these implementations.
 */
package cz.obranix.embedded.ricoh.core

import android.content.Context

import cz.obranix.embedded.core.CoreModules
import cz.obranix.embedded.ricoh.app.DeviceInfo
import cz.obranix.embedded.ricoh.core.spooler.RicohSpooler
import cz.obranix.embedded.ricoh.core.udp.RicohUdpTermLink

class RicohModules : CoreModules() {
    fun setContext(context: Context) {
        (authentication as RicohAuthentication).setContext(context)
        (hddStorage as RicohHddStorage).setContext(context)
        (idcReader as RicohIdcReader).setContext(context)
        (guiManager as RicohGuiManager).setContext(context)
        (language as RicohLanguage).setContext(context)
        (themesManager as RicohThemesManager).context = context
        (loginSessionsManager as RicohLoginSessionsManager).setContext(context)
        (jobRecordsManager as RicohJobRecordsManager).setContext(context)
        (loginManager as RicohLoginManager).setContext(context)
        (appListManager as RicohAppListManager).setContext(context)
        (device as RicohDevice).setContext(context)
        (udpTermLink as RicohUdpTermLink).setContext(context)
    }

    companion object {
        /**
         * Reading this before init has run throws UninitializedPropertyAccessException.
         */
        lateinit var instance: RicohModules

        fun init(context: Context) {
            // The instance is assigned only after both setContext and set have returned.
            instance = RicohModules().apply {
                setContext(context)
                set()
            }
        }

        /**
         * Requires init to have run first.
         */
        fun setDeviceInfo(info: DeviceInfo?) {
            (instance.device as RicohDevice).setDeviceInfo(info)
        }
    }

    /**
     * Runs at construction, before setContext, so the casts there find these types.
     */
    init {
        authentication = RicohAuthentication()
        accounting = RicohAccounting()
        appListManager = RicohAppListManager()
        device = RicohDevice()
        guiManager = RicohGuiManager()
        hddStorage = RicohHddStorage()
        idcReader = RicohIdcReader()
        loginManager = RicohLoginManager()
        loginSessionsManager = RicohLoginSessionsManager()
        terminal = RicohTerminal()
        usbStorage = RicohUsbStorage()
        themesManager = RicohThemesManager()
        jobRecordsManager = RicohJobRecordsManager()
        resourcesManager = RicohResourcesManager()
        propManager = RicohPropManager()
        language = RicohLanguage()
        scanProfilesManager = RicohScanProfilesManager()
        ssl = RicohSSL()
        packageLink = RicohPackageLink()
        logger = RicohLogger()
        serverApi = RicohServerApi()
        spooler = RicohSpooler()
        udpTermLink = RicohUdpTermLink()
    }
}
