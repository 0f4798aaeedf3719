/*
 * Sets up the app process: onCreate starts LogService and then init, which installs a process-wide
 * crash handler, initializes RicohModules and waits for SystemStateMonitor to report the HDD
 * available. The HDD listener then fetches device info and capabilities over REST on an IO
 * coroutine. It starts CoreService and JobLogService, locks power modes, and registers the
 * broadcastReceivers entries plus per-function DeviceStateRegister receivers. SystemStateMonitor
 * is a shared singleton whose mRunning, mContext and mReceiver are written here; init registers
 * its receiver once and onTerminate unregisters it.
 */
package cz.obranix.embedded.ricoh.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.Terminal
import cz.obranix.embedded.ricoh.auth.AuthState
import cz.obranix.embedded.ricoh.auth.CustomAuthProvider
import cz.obranix.embedded.ricoh.auth.CustomAuthReceiver
import cz.obranix.embedded.ricoh.backend.RestClientFactory
import cz.obranix.embedded.ricoh.core.BillingCodeResponseReceiver
import cz.obranix.embedded.ricoh.core.RicohModules
import cz.obranix.embedded.ricoh.core.RicohUsbStorage
import cz.obranix.embedded.ricoh.job.DetectionEventReceiver
import cz.obranix.embedded.ricoh.job.DeviceStateReceiver
import cz.obranix.embedded.ricoh.job.DeviceStateRegister
import cz.obranix.embedded.ricoh.job.JobTrackingReceiver
import cz.obranix.embedded.ricoh.job.log.JobLogService

import jp.co.velralio.isdk.sdkservice.system.intent.Constants
import jp.co.velralio.ssdk.sample.app.print.application.SystemStateMonitor
import jp.co.velralio.ssdk.sample.app.print.application.SystemStateMonitor.HddAvailableReceiver
import jp.co.velralio.ssdk.sample.function.common.SmartSDKApplication
import jp.co.velralio.ssdk.sample.function.copy.CopyJob
import jp.co.velralio.ssdk.sample.function.copy.event.CopyJobListener
import jp.co.velralio.ssdk.sample.function.fax.FaxJob
import jp.co.velralio.ssdk.sample.function.fax.event.FaxJobListener

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import kotlin.system.exitProcess

class RicohApplication : SmartSDKApplication() {

    /**
     * Each entry is a receiver, its intent filter and the permission a sender must hold for
     * Android to deliver the broadcast. The receivers are built with the application object and
     * registered in array order by registerBroadcastReceivers.
     */
    private val broadcastReceivers: Array<Triple<BroadcastReceiver, IntentFilter, String>> =
        arrayOf(
            Triple(
                DetectionEventReceiver(),
                IntentFilter("jp.co.velralio.isdk.sdkservice.auth.detection.AsyncDetectionEvent.DETECTION_EVENT"),
                "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_TRACKING_EVENT_PERMISSION"
            ),
            Triple(
                DeviceStateReceiver(), IntentFilter().apply {
                    addAction("jp.co.velralio.isdk.sdkservice.function.copy.AsyncAppState.STATE_EVENT")
                    addAction("jp.co.velralio.isdk.sdkservice.function.scan.AsyncAppState.STATE_EVENT")
                    addAction("jp.co.velralio.isdk.sdkservice.function.print.AsyncAppState.STATE_EVENT")
                    addAction("jp.co.velralio.isdk.sdkservice.function.fax.AsyncAppState.STATE_EVENT")
                },
                "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION"
            ),
            Triple(
                JobTrackingReceiver(), IntentFilter().apply {
                    addAction("jp.co.velralio.isdk.sdkservice.function.scan.AsyncJobEvent.JOB_EVENT")
                    addAction("jp.co.velralio.isdk.sdkservice.function.print.AsyncJobEvent.JOB_EVENT")
                },
                "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION"
            ),
            Triple(
                BillingCodeResponseReceiver(),
                IntentFilter("jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_RES_CHANGE_BILLING_CODE"),
                "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_UI_EVENT_PERMISSION"
            ),
            Triple(
                CustomAuthReceiver(), IntentFilter().apply {
                    addAction("jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_NOTIFY_AUTH_BUTTON_PRESSED")
                    addAction("jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_NOTIFY_AUTH_SERVICE_STATE_CHANGED")
                    addAction("jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_NOTIFY_RESTRICT_DISP_AUTH_SCREEN")
                },
                "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_UI_EVENT_PERMISSION"
            ),
            Triple(
                CustomAuthProvider(), IntentFilter().apply {
                    addAction("jp.co.velralio.isdk.sdkservice.auth.custom.logic.SYS_REQ_EXTERNAL_AUTH")
                    addAction("jp.co.velralio.isdk.sdkservice.auth.custom.logic.SYS_NOTIFY_ACCEPT_EXTERNAL_AUTH_RESULT")
                },
                "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_LOGIC_EVENT_PERMISSION"
            ),
            Triple(
                object : BroadcastReceiver() { // SD card (0) or USB flash (1) mounted or removed at the panel
                    // Only a mount passes the reported path; an unmount passes null for that media
                    // type, and a missing media type extra arrives as -1.
                    override fun onReceive(context: Context, intent: Intent) = RicohUsbStorage.getInstance().updatePath(
                        intent.getIntExtra(Constants.EXTRA_MEDIA_TYPE, -1),
                        if (intent.action == Constants.ACTION_MEDIA_MOUNTED) intent.getStringExtra(Constants.EXTRA_MEDIA_PATH) else null)
                }, IntentFilter().apply {
                    addAction(Constants.ACTION_MEDIA_MOUNTED)
                    addAction(Constants.ACTION_MEDIA_UNMOUNTED)
                },
                "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION"
            )
        )

    /**
     * Logs the throwable and flushes the Logger so the entry is written before the process ends,
     * then exits with status 1 instead of letting the default handler run.
     */
    private fun handleUncaughtException(e: Throwable) {
        Logger.error("Uncaught exception", e)
        Logger.getInstance().flush();
        exitProcess(1)
    }

    internal fun registerBroadcastReceivers() {
        broadcastReceivers.forEach {
            // The null scheduler means onReceive runs on the main thread; this is called only from
            // the HDD-available coroutine, after device info was obtained.
            applicationContext.registerReceiver(it.first, it.second, it.third, null)
            Logger.finer("Broadcast ${it.first::class.java.name} registered")
        }
    }

    /**
     * Returns a new CopyJob with the listener in its mJobListeners list; the list is locked during
     * the check and add, and the contains check keeps the same listener from appearing twice.
     */
    public fun createCopyJob(listener: CopyJobListener): CopyJob {
        val copyJob = CopyJob()
        synchronized(copyJob.mJobListeners) {
            if (!copyJob.mJobListeners.contains(listener)) {
                copyJob.mJobListeners.add(listener)
            }
            return copyJob
        }
    }

    /**
     * Same pattern as createCopyJob, for a FaxJob and its FaxJobListener.
     */
    public fun createFaxJob(listener: FaxJobListener): FaxJob {
        val faxJob = FaxJob()
        synchronized(faxJob.mJobListeners) {
            if (!faxJob.mJobListeners.contains(listener)) {
                faxJob.mJobListeners.add(listener)
            }
            return faxJob
        }
    }

    public fun init() {
        // Installed first, so an uncaught failure in RicohModules.init or in any thread or
        // coroutine started later ends the process through handleUncaughtException.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handleUncaughtException(e) }
        RicohModules.init(applicationContext)
        val systemStateMonitor = SystemStateMonitor.instance
        // Runs the rest of initialization once the HDD is reported available; a false notice does
        // nothing and leaves the listener registered for the next one.
        val hddAvailableReceiver: HddAvailableReceiver = object : HddAvailableReceiver {
            override fun onAvailability(isAvailable: Boolean) {
                if (isAvailable) {
                    Logger.debug("HDD available; continue with initialization")
                    // Unsubscribing first means a later availability notice cannot run
                    // initialization a second time.
                    SystemStateMonitor.instance.mReceiver.hddListeners.remove(this)
                    // The REST calls below block, so they run on the IO dispatcher instead of the
                    // thread that delivered the HDD notice.
                    CoroutineScope(Dispatchers.IO).launch {
                        val application = this@RicohApplication
                        val restClient = RestClientFactory.getRestClient()
                        // When getDeviceInfo returns null the whole block is skipped, so no
                        // services, power locks or receivers are set up; the job-event requests
                        // below and the final log line still run.
                        restClient.getDeviceInfo()?.let { deviceInfo ->
                            RicohModules.setDeviceInfo(deviceInfo)
                            application.startService(Intent(application.applicationContext, CoreService::class.java))
                            // Modes 4 and 5 stay locked, since nothing shown unlocks them; mode 3
                            // is locked and unlocked below as users log in and out.
                            application.lockPowerMode(4)
                            application.lockPowerMode(5)
                            // The listener gets the old and new auth states; userLoginDone and
                            // userLogoutDone decide from that pair whether a login or logout just
                            // completed.
                            AuthState.registerListener { oldState, newState ->
                                if (AuthState.userLoginDone(oldState, newState)) {
                                    application.lockPowerMode(3)
                                }
                                if (AuthState.userLogoutDone(oldState, newState)) {
                                    application.unlockPowerMode(3)
                                }
                            }
                            application.startService(Intent(application.applicationContext, JobLogService::class.java))
                            application.registerBroadcastReceivers()
                            DeviceStateRegister(
                                "jp.co.velralio.isdk.sdkservice.function.print.AsyncAppState.RECEIVE_APP_STATE",
                                SmartSDKApplication.getContext(),
                                deviceInfo.printer
                            ).registerBroadcast()

                            // A capability that is present also gets a DeviceStateRegister for its
                            // state broadcasts; a null result becomes DeviceCapability.NONE and
                            // registers nothing.
                            val scan = restClient.getScanCapability()?.also {
                                DeviceStateRegister(
                                    "jp.co.velralio.isdk.sdkservice.function.scan.AsyncAppState.RECEIVE_APP_STATE",
                                    SmartSDKApplication.getContext(),
                                    it
                                ).registerBroadcast()
                            } ?: DeviceCapability.NONE
                            // Capabilities are pushed as they arrive. Here only scan is known, so
                            // copy and fax are passed as null; the next calls repeat scan and add
                            // copy, then fax.
                            deviceInfo.initDeviceCapability(scan, null, null)

                            val copy = restClient.getCopyCapability()?.also {
                                DeviceStateRegister(
                                    "jp.co.velralio.isdk.sdkservice.function.copy.AsyncAppState.RECEIVE_APP_STATE",
                                    SmartSDKApplication.getContext(),
                                    it
                                ).registerBroadcast()
                            } ?: DeviceCapability.NONE
                            deviceInfo.initDeviceCapability(scan, copy, null)

                            val fax = restClient.getFaxCapability()?.also {
                                DeviceStateRegister(
                                    "jp.co.velralio.isdk.sdkservice.function.fax.AsyncAppState.RECEIVE_APP_STATE",
                                    SmartSDKApplication.getContext(),
                                    it
                                ).registerBroadcast()
                            } ?: DeviceCapability.NONE
                            // All three slots are filled now; for example, a device without fax
                            // passes DeviceCapability.NONE as the third argument.
                            deviceInfo.initDeviceCapability(scan, copy, fax)

                            deviceInfo.initDeviceNetwork(restClient.getNetworkInfo())
                        }
                        // Requests job events per function, e.g. "scan" yields
                        // jp.co.velralio.isdk.sdkservice.function.scan.AsyncJobEvent.RECEIVE_JOB_EVENT,
                        // matching the JOB_EVENT actions JobTrackingReceiver filters on.
                        val functions = arrayOf("scan", "print")
                        for (function in functions) {
                            JobTrackingReceiver.setReceiveFunctionJobEvent(
                                "jp.co.velralio.isdk.sdkservice.function.$function.AsyncJobEvent.RECEIVE_JOB_EVENT"
                            )
                        }
                        Logger.debug("Application initialized")
                    }
                }
            }
        }
        // The listener is added before the monitor's receiver is registered, so an HDD
        // availability result delivered right after registration already finds it.
        systemStateMonitor.mReceiver.hddListeners.add(hddAvailableReceiver)
        // mContext must be set before the registerReceiver call below and before onTerminate
        // unregisters through it.
        systemStateMonitor.mContext = this
        Logger.debug("Starting SystemStateMonitor")
        // mRunning keeps the monitor's receiver from being registered twice if init runs again;
        // onTerminate clears it after unregistering.
        if (!systemStateMonitor.mRunning) {
            systemStateMonitor.mRunning = true
            systemStateMonitor.mContext.registerReceiver(
                systemStateMonitor.mReceiver,
                IntentFilter().apply {
                    addAction("jp.co.velralio.isdk.sdkservice.system.PowerMode.POWER_MODE_RESULT")
                    addAction("jp.co.velralio.isdk.sdkservice.system.OfflineManager.OFFLINE_RESULT")
                    addAction("jp.co.velralio.isdk.sdkservice.system.Hdd.CTL_HDD_AVAILABILITY")
                    addAction("jp.co.velralio.isdk.sdkservice.system.SystemManager.NETWORK_CONNECTED")
                },
                "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION",
                null
            )
        }
    }

    override fun onCreate() {
        super.onCreate()
        // LogService is requested before init, so its start does not depend on the HDD check or
        // the REST calls.
        startService(Intent(applicationContext, LogService::class.java))
        init()
    }

    /**
     * Unregisters the monitor receiver only if init registered it and resets mRunning, then stops
     * the Terminal after the superclass has run.
     */
    override fun onTerminate() {
        val monitor = SystemStateMonitor.instance
        if (monitor.mRunning) {
            monitor.mRunning = false
            monitor.mContext.unregisterReceiver(monitor.mReceiver)
        }
        super.onTerminate()
        Terminal.getInstance().stop()
    }
}
