/*
 * Shows the main post-login screen: a list of device errors and, while an active job can be
 * discarded, an extra first entry for discarding it. Selecting an entry starts the matching panel
 * app or discards jobs. onResume registers listeners for auth state, device state and active jobs,
 * and onPause removes them; each device or job change rebuilds deviceStates on the main thread and
 * refreshes the adapter. When a logout is seen, the login screen opens unless GuiState is OFFLINE
 * or LOGOUT_PROHIBITED. An entry whose first reason is "paused" also schedules a delayed
 * stop-button broadcast on a single-thread executor.
 */
package cz.obranix.embedded.ricoh.frontend

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import cz.obranix.embedded.core.Language
import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.gui.GuiState
import cz.obranix.embedded.ricoh.app.databinding.AppErrorItemBinding
import cz.obranix.embedded.ricoh.auth.AuthState
import cz.obranix.embedded.ricoh.core.RicohAppListManager
import cz.obranix.embedded.ricoh.core.RicohJobRecordsManager
import cz.obranix.embedded.ricoh.core.RicohLoginManager
import cz.obranix.embedded.ricoh.core.RicohMsg
import cz.obranix.embedded.ricoh.job.DeviceStateEx
import cz.obranix.embedded.ricoh.job.DeviceStateHandler

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

import jp.co.velralio.isdk.sdkservice.auth.custom.tracking.DeviceState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The main screen that displays errors, and allows either to run a panel application for additional interaction, or logout.
 */
class LogoutActivity: StatusActivity()
{
    /**
     * Set to 1 or 0 from isDiscardActiveJob in updateDeviceErrors; when it is 1, getErrorMessages
     * prepends the discard entry.
     */
    private var runningJobsCount = 0
    /**
     * Pending delayed stop-button press; the task clears it when it runs, and onResume cancels it.
     */
    private var pressStopButtonFuture: ScheduledFuture<*>? = null
    /**
     * A single thread runs the scheduled broadcasts in order, off the main thread.
     */
    private val executor: ScheduledExecutorService = Executors.newScheduledThreadPool(1)
    /**
     * Backing list for the adapter; updateDeviceErrors replaces it on the main thread, so getCount
     * and getView read one consistent snapshot.
     */
    var deviceStates: List<DeviceStateEx> = emptyList()

    /**
     * This opens the login screen on logout unless GuiState is OFFLINE or LOGOUT_PROHIBITED.
     */
    private val listener = AuthState.HasChanged { _, new ->
        if ((new == AuthState.logout) &&
            !GuiState.`is`(GuiState.OFFLINE) &&
            !GuiState.`is`(GuiState.LOGOUT_PROHIBITED)) {
            // This screen stays open underneath; onResume replays the current state through this
            // listener, so a logout that happened while paused is still handled.
            startActivity(Intent(baseContext, LoginActivity::class.java))
        }
    }

    /**
     * Runs each time an active job is removed: if a job can still be discarded, it requests
     * LOGOUT_PROHIBITED, otherwise it logs out with logout(false).
     */
    private fun finishLogoutProhibited()
    {
        if (RicohJobRecordsManager.getInstance().isDiscardActiveJob) {
            GuiState.setIfValid(GuiState.LOGOUT_PROHIBITED)
        }
        else {
            RicohLoginManager.getInstance().logout(false)
        }
    }

    private val activeJobsListener = object : RicohJobRecordsManager.ActiveJobsListener {
        // Only removals can change whether logout is possible, so additions need no action.
        override fun onJobAdded(jobId: Any) {
        }

        override fun onJobRemoved(jobId: Any) {
            finishLogoutProhibited()
        }
    }

    private val deviceStateListener = object: DeviceStateHandler.DeviceStateExListener {
        override fun onChange(previous: DeviceStateEx, current: DeviceStateEx) {
            // updateDeviceErrors moves to the main thread itself, so this callback can come from
            // any thread.
            updateDeviceErrors()
        }
    }

    private fun getErrorMessages(): List<DeviceStateEx> {
        // Copies into a new mutable list so the extra entry can be inserted without changing
        // activeDevices.
        val messages = DeviceStateHandler.activeDevices.toMutableList()
        if (runningJobsCount > 0) {
            // Two device errors plus a discardable job give three entries, with this one first;
            // its UNKNOWN type makes startPanelApp discard jobs.
            val discardActiveJobState = DeviceStateEx(DeviceState.UNKNOWN) // entry offering to discard the active job
            messages.add(0, discardActiveJobState)
        }
        return messages
    }

    private fun startPanelApp(deviceStateEx: DeviceStateEx) {
        // Only the first reason is checked; a null reasons list compares as null, so isPausedStop
        // is false.
        val isPausedStop = deviceStateEx.reasons?.get(0) == "paused"
        when(deviceStateEx.deviceType) {
            DeviceState.Type.COPY -> startPanelApp(RicohAppListManager.AppType.COPY, isPausedStop)
            DeviceState.Type.SCANNER -> startPanelApp(RicohAppListManager.AppType.SCAN, isPausedStop)
            DeviceState.Type.PRINTER -> startPanelApp(RicohAppListManager.AppType.USB, isPausedStop)
            DeviceState.Type.FAX -> startPanelApp(RicohAppListManager.AppType.FAX, isPausedStop)
            // The discard entry created in getErrorMessages ends up here.
            DeviceState.Type.UNKNOWN -> RicohJobRecordsManager.getInstance().discardJobsAndStopSendingThem()
        }
    }

    private val adapter = object : BaseAdapter() {
        override fun getCount(): Int = deviceStates.size

        override fun getItem(position: Int): DeviceStateEx = deviceStates[position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val item = getItem(position) // current error

            val binding = AppErrorItemBinding.inflate(layoutInflater)
            binding.errorText.text = item.errorText
            binding.deviceType.text = item.deviceText
            // The tag carries the item so that errorSelected can recover it from the clicked view.
            binding.root.tag = item
            return binding.root
        }
    }

    private fun updateDeviceErrors()
    {
        // Adapter data and notifications must be changed on the UI thread, whichever thread
        // triggered the update.
        CoroutineScope(Dispatchers.Main).launch {
            // Set before getErrorMessages reads it, so the discard entry reflects the current job
            // state.
            runningJobsCount = if(RicohJobRecordsManager.getInstance().isDiscardActiveJob) 1 else 0
            deviceStates = getErrorMessages()
            @Suppress("NotifyDataSetChanged")
            adapter.notifyDataSetChanged()
        }
    }

    fun errorSelected(view: View) {
        // The view is the list item's root, whose tag getView set to its DeviceStateEx.
        val deviceStateEx = view.tag as DeviceStateEx
        startPanelApp(deviceStateEx)
    }

    @Suppress("UNUSED_PARAMETER")
    fun logoutUser(view: View): Boolean = RicohLoginManager.getInstance().logout()

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        // binding comes from the superclass onCreate, so super must run first.
        binding.appErrorList.adapter = adapter
        binding.buttonLogout.visibility = View.VISIBLE
    }

    override fun onDestroy()
    {
        // With ScheduledThreadPoolExecutor's default policy, an already scheduled stop-button task
        // still runs after shutdown.
        executor.shutdown()
        super.onDestroy()
    }

    override fun onPause()
    {
        super.onPause()
        // Mirrors the registrations in onResume, so no callback updates this screen while it is
        // paused.
        AuthState.removeListener(listener)
        DeviceStateHandler.removeListener(deviceStateListener)
        RicohJobRecordsManager.getInstance().removeListener(activeJobsListener)
    }

    override fun onResume()
    {
        super.onResume()

        // cancel(false) drops a press that has not been sent yet but does not interrupt one that
        // is running.
        pressStopButtonFuture?.cancel(false)
        pressStopButtonFuture = null

        AuthState.registerListener(listener)
        // Replays the current state as a change from initial_wait, so the listener's logout check
        // runs on every resume.
        listener.onChange(AuthState.initial_wait, AuthState.getCurrentAuthState())

        // Device errors and job listeners are used only while logout is not allowed; otherwise the
        // list is hidden.
        if (!RicohLoginManager.getInstance().isLogoutAllowed) {
            binding.appErrorList.visibility = View.VISIBLE
            DeviceStateHandler.registerListener(deviceStateListener)
            RicohJobRecordsManager.getInstance().registerListener(activeJobsListener)
            updateDeviceErrors()
        }
        else {
            binding.appErrorList.visibility = View.GONE
        }

        // If the MFP is neither active nor logout-locked, entering this screen logs the user out
        // at once.
        if(!RicohJobRecordsManager.getInstance().mfpIsActiveOrLogoutLocked()) {
            RicohLoginManager.getInstance().logout(false)
        }
    }

    override fun prepareStatusMessage()
    {
        // While logout is prohibited, a discardable job takes precedence, then an active MFP, and
        // only otherwise is the user told they may log out.
        if (GuiState.`is`(GuiState.LOGOUT_PROHIBITED)) {
            msg = if (RicohJobRecordsManager.getInstance().isDiscardActiveJob) {
                RicohMsg(Language.Gui.str("MSG_LOGOUT_PENDING"), 3, null)
            } else if (DeviceStateHandler.mfpIsActive) {
                RicohMsg(Language.Gui.str("MSG_RESOLVE_ERRORS_BELOW"), 3, null)
            } else {
                RicohMsg(Language.Gui.str("MSG_MAY_LOGOUT_NOW"), 1, null)
            }
        }
        else {
            super.prepareStatusMessage()
        }

        Logger.finer("Status: msg=${msg.text}")
    }

    private fun startPanelApp(appType: RicohAppListManager.AppType, isPausedStop: Boolean)
    {
        // Starts the most recently started panel app of this type before any stop press is
        // scheduled.
        RicohAppListManager.instance.startLastStartedPanelApp(appType)
        pressStopButtonFuture = if (isPausedStop) {
            // press the stop button via broadcast after a delay
            executor.schedule({
                pressStopButtonFuture = null
                Logger.debug("Sending broadcast to press stop button")
                val intent = Intent(PRESSED_STOP_BUTTON)
                intent.putExtra("state", 2)
                baseContext.sendBroadcast(intent)
            },
                SEND_STOP_BUTTON_TIMEOUT, TimeUnit.MILLISECONDS)
        }
        else {
            null
        }
    }

}
