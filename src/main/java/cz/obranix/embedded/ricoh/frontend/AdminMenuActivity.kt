/*
 * Runs the terminal's admin menu as a list of seven rows built by AdminMenuAdapter. The server
 * address and port rows are bindings held for the activity's lifetime, so confirmProperties can
 * read what the user typed; the other rows are inflated again on each request. A row click is
 * dispatched by the row position stored in its view tag: admin login, exporting logs to a USB
 * drive or SD card, the log viewer, the app list, or an app reset. Mount, core event and idle
 * listeners are active only between onResume and onPause, and the idle timeout and the core event
 * listener both close the menu through backButtonPressed.
 */
package cz.obranix.embedded.ricoh.frontend

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import androidx.viewbinding.ViewBinding

import cz.obranix.embedded.core.Language
import cz.obranix.embedded.core.Language.Gui.NL
import cz.obranix.embedded.core.Language.Gui.str as gStr
import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.PropManager
import cz.obranix.embedded.core.Terminal
import cz.obranix.embedded.core.Utils
import cz.obranix.embedded.core.event.CoreEvent
import cz.obranix.embedded.core.session.LoginSessionsManager
import cz.obranix.embedded.core.session.ScanProfilesManager
import cz.obranix.embedded.core.spooler.LocalJobManager
import cz.obranix.embedded.ricoh.app.R
import cz.obranix.embedded.ricoh.app.databinding.ActivityAdminMenuBinding
import cz.obranix.embedded.ricoh.app.databinding.AdminMenuItemListBinding
import cz.obranix.embedded.ricoh.app.databinding.JoblistOptionsNumberBinding
import cz.obranix.embedded.ricoh.auth.AuthState
import cz.obranix.embedded.ricoh.core.RicohAuthentication
import cz.obranix.embedded.ricoh.core.RicohJobRecordsManager
import cz.obranix.embedded.ricoh.core.RicohUsbStorage
import cz.obranix.embedded.ricoh.frontend.dialog.RepeatListener

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Row positions in the menu list; adminMenuClicked matches the same positions as literals through
 * the view tag set in getView.
 */
private const val SERVER_ADDRESS = 0

private const val SERVER_PORT = 1

private const val NATIVE_PANEL = 2

private const val STORE_LOGS = 3

private const val VIEW_LOGS = 4

private const val APP_LIST = 5

private const val RESET_APP = 6

/**
 * Inclusive bounds checked on the port when saving; the plus and minus buttons clamp to the same
 * range.
 */
private const val SERVER_PORT_MIN = 0

private const val SERVER_PORT_MAX = 65535

/**
 * Simple admin menu activity using standard Android views
 */
class AdminMenuActivity : RicohActivity() {

    private lateinit var binding: ActivityAdminMenuBinding

    /**
     * Kept for the activity's lifetime so typed values survive list re-rendering; getItem returns
     * these same instances for positions 0 and 1.
     */
    private lateinit var serverAddressBinding: AdminMenuItemListBinding
    private lateinit var serverPortBinding: JoblistOptionsNumberBinding

    /**
     * Labels indexed by row position, and the array size sets the row count; entry 3 is null
     * because updateText sets that row's label from drive state.
     */
    private val menuLabels = arrayOf(
        gStr("LBL_SERVER_ADDRESS"),
        gStr("LBL_SERVER_PORT"),
        gStr("LBL_ADMIN_LOGIN"),
        null, // LBL_STORE_LOGS depends on SD card or USB state
        gStr("LBL_VIEW_LOGS"),
        gStr("LBL_CATEGORY_APP"),
        gStr("LBL_RESET_APP")
    )

    /**
     * Returns view of the "Save logs" button
     */
    private fun getStoreLogsView(): View {
        // Child index 3 is taken as the save-logs row, matching position STORE_LOGS.
        return binding.adminMenuList.getChildAt(3)
    }

    /**
     * Display given error messade
     */
    fun showError(message: String) {
        // Wraps the text as a message with level 3, the same level confirmProperties uses for its
        // failure message.
        showMessage(Language.Msg(message, 3))
    }

    /**
     * Launch async task to export log records into usb
     */
    private fun storeLogs(type: Int) {
        // The row's value field also serves as the export progress and result line.
        val btnStore = getStoreLogsView().findViewById<TextView>(R.id.value)

        val exportingMsg = gStr("MSG_EXPORTING_LOGS")
        updateStatus(btnStore, exportingMsg)

        // The export runs on the IO dispatcher; every view update switches back to Main, since
        // views may only be changed on the UI thread.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Selects the drive type passed by the caller (1 or 0, as chosen in
                // adminMenuClicked) before exporting.
                RicohUsbStorage.getInstance().selectDrive(type)
                Logger.getInstance().exportToUsb()

                withContext(Dispatchers.Main) {
                    updateStatus(btnStore, gStr("MSG_EXPORT_LOG_SUCCESS"))
                }
            } catch (e: Exception) {
                // Any failure, including during drive selection, is logged and then shown both as
                // a popup with the exception text and in the row's status.
                Logger.error("Can't export logs", e)
                withContext(Dispatchers.Main) {
                    showError(gStr("MSG_EXPORT_LOG_FAIL") + NL + e.localizedMessage)
                    updateStatus(btnStore, gStr("MSG_EXPORT_LOGS_FAIL"))
                }
            }
        }
    }

    fun updateStatus(view: TextView, status: String) {
        view.text = status
    }

    /**
     * Actualize mount status and system messages
     */
    private fun updateText(name: TextView, value: TextView) {
        // Both drives are queried on every call; the four combinations pick the row label, and
        // only when neither is ready is the status set to ask for a memory device.
        val hasUSB = RicohUsbStorage.getInstance().isReady(1) // usb drive
        val hasSD = RicohUsbStorage.getInstance().isReady(0) // sd card

        when {
            hasUSB && hasSD -> {
                name.text = gStr("BTN_STORE_LOGS")
                updateStatus(value, "")
            }
            hasUSB -> {
                name.text = gStr("BTN_STORE_LOGS_USB")
                updateStatus(value, "")
            }
            hasSD -> {
                name.text = gStr("BTN_STORE_LOGS_SD_CARD")
                updateStatus(value, "")
            }
            else -> {
                name.text = gStr("BTN_STORE_LOGS")
                val errMsg = gStr("MSG_INSERT_MEMORY_DEVICE")
                updateStatus(value, errMsg)
            }
        }
    }


    /**
     * Handle administration menu option click actions
     */
    fun adminMenuClicked(view: View) {
        // The tag is the row position set by AdminMenuAdapter.getView; positions 0 and 1 have no
        // case here, so clicking them does nothing.
        val action = view.tag as Int

        when (action) {
            2 -> { // Admin login
                // Logs in with the admin credentials stored in PropManager, then opens the default
                // launcher.
                with(RicohAuthentication.instance) {
                    val prop = PropManager.getInstance()
                    this.loginUser(prop.adminUsername, prop.adminPassword)
                }
                startDefaultLauncher()
            }
            3 -> { // Save logs
                // Readiness is checked again at click time rather than taken from the row label,
                // so a drive removed since the last refresh is not used.
                val hasUSB = RicohUsbStorage.getInstance().isReady(1) // usb drive
                val hasSD = RicohUsbStorage.getInstance().isReady(0) // sd card
                when {
                    // With both drives ready, a popup lets the user choose; each button passes its
                    // drive type to storeLogs.
                    hasUSB && hasSD -> {// undecided drive
                        val msg = gStr("MSG_STORE_LOGS")
                        val usbBtn = gStr("BTN_STORE_USB")
                        val SDcardBtn = gStr("BTN_STORE_SD_CARD")
                        val btnArray = arrayOf(
                            AlertActivity.PopUpButton(usbBtn) { storeLogs(1) },
                            AlertActivity.PopUpButton(SDcardBtn) { storeLogs(0) }
                        )

                        openPopUp(msg, *btnArray)
                    }
                    hasUSB -> { // usb drive
                        storeLogs(1)
                    }
                    hasSD -> { // sd card
                        storeLogs(0)
                    }
                    else -> {
                        val str = gStr("MSG_INSERT_MEMORY_DEVICE")
                        showError(str)
                    }
                }
            }
            4 -> { // logging
                val intent = Intent(baseContext, LogViewerActivity::class.java)

                @Suppress("DEPRECATION")
                startActivity(intent)
            }
            5 -> { // show app list
                val intent = Intent(baseContext, AppListActivity::class.java)

                @Suppress("DEPRECATION")
                startActivity(intent)
            }
            6 -> { // reset app
                // Logs out first, then on the IO dispatcher clears local jobs, pending session
                // jobs, job records and the scan profile cache; the terminal restart comes last,
                // after all clearing calls have returned.
                RicohAuthentication.instance.logoutUser(true)

                CoroutineScope(Dispatchers.IO).launch {
                    LocalJobManager.getInstance().deleteAlljobs()
                    LoginSessionsManager.getInstance().purgePendingJobs()
                    RicohJobRecordsManager.getInstance().finishAllJobs()
                    ScanProfilesManager.getInstance().clearGlobalCache()

                    Terminal.getInstance().restart()
                }
            }
        }
    }

    /**
     * Called when back button is pressed
     */
    fun backButtonPressed(view: View?) {
        // Reached from the back button, the idle timer, the core event listener and the save
        // confirmation; it leaves admin mode before closing the activity.
        Terminal.getInstance().leaveAdminMode()
        finish()
    }


    /**
     * Saving changes to server settings
     */
    fun confirmProperties(view: View?) {
        try {
            // A non-numeric port throws NumberFormatException and an out-of-range one throws from
            // require; both land in the catch, so nothing is saved. For example, 70000 fails the
            // range check.
            val port = (binding.adminMenuList.adapter.getItem(1) as JoblistOptionsNumberBinding).value.text
                .toString().toInt()
            require(port in SERVER_PORT_MIN..SERVER_PORT_MAX) { "Port out of range: $port" }

            // A blank address skips the update, so the stored address and port stay as they were
            // while the success message is still shown.
            val name = (binding.adminMenuList.adapter.getItem(0) as AdminMenuItemListBinding).value.text.toString()
            if (name.isNotBlank()) {
                PropManager.getInstance().updateServerAddress(name, port, "ricoh")
            }

            // The callback calls backButtonPressed, so the activity closes through the same path
            // as the back button.
            showMessage(Language.Msg(gStr("MSG_SETTINGS_SAVED"))) {
                backButtonPressed(null)
            }
        } catch (ex: Exception) {
            Logger.warning("Settings were not saved.", ex)

            val msg = gStr("MSG_SETTINGS_FAIL") + "\n" + ex.message
            showMessage(Language.Msg(msg, 3))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered here and removed in onDestroy, so logout changes are tracked even while the
        // activity is paused.
        AuthState.registerListener(autoLogout)

        // Binding
        binding = ActivityAdminMenuBinding.inflate(layoutInflater)

        binding.adminMenuText.text = gStr("LBL_ADMIN_MENU")
        binding.versionText.text = "${gStr("LBL_VERSION")}: 10.1.0.308"

        // getItem returns serverAddressBinding and serverPortBinding, which must be initialised
        // before the list first lays out its rows.
        binding.adminMenuList.adapter = AdminMenuAdapter()

        serverAddressBinding = AdminMenuItemListBinding.inflate(layoutInflater)
        with(serverAddressBinding) {
            name.text = menuLabels[0]
            value.setText(PropManager.getInstance().serverName)
            value.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            selectField.visibility = View.INVISIBLE
        }

        serverPortBinding = JoblistOptionsNumberBinding.inflate(layoutInflater)
        with(serverPortBinding) {
            name.text = menuLabels[1]
            value.setText(PropManager.getInstance().serverPort.toString())
            value.inputType = InputType.TYPE_CLASS_NUMBER
            guideline.setGuidelinePercent(0.75f) // increase space for editable field
            // Plus and minus step the port by 1 and -1, repeating while held; CopiesRepeatListener
            // clamps the value.
            plus.setOnTouchListener(CopiesRepeatListener(this, 1))
            minus.setOnTouchListener(CopiesRepeatListener(this, -1))
            lock.visibility = View.INVISIBLE
        }

        setContentView(binding.root)
    }

    override fun onDestroy() {
        super.onDestroy()
        AuthState.removeListener(autoLogout)
    }

    override fun onPause() {
        super.onPause()

        // The mount listener is removed first, and the direct call then refreshes the save-logs
        // row one more time with null arguments, which the listener ignores.
        RicohUsbStorage.removeListener(listener)
        listener.onChange(null, null) // refresh the "Save logs" item

        // Core events and the idle check are active only while resumed; onResume adds the listener
        // again and restarts the timer.
        CoreEvent.getInstance().removeEventListener(coreEventListenerBase)
        idleTimer.removeIdleCheck()

    }

    override fun onResume() {
        super.onResume()
        RicohUsbStorage.registerListener(listener)
        CoreEvent.getInstance().addEventListener(coreEventListenerBase)
        idleTimer.restartIdleCheck()
    }

    /**
     * Restart resume timer
     */
    override fun onUserInteraction() {
        super.onUserInteraction()
        // Any user interaction restarts the idle countdown, so admin mode times out only after
        // inactivity.
        idleTimer.restartIdleCheck()
    }

    /**
     * Runs on drive mount changes and rewrites the save-logs row's label and status through
     * updateText.
     */
    private val listener = RicohUsbStorage.HasBeenMounted { _, _ ->
        val storeLogsView = getStoreLogsView()
        updateText(storeLogsView.findViewById<TextView>(R.id.name), storeLogsView.findViewById<TextView>(R.id.value))
    }

    /**
     * On idle timeout, leaves admin mode and closes the activity.
     */
    private val idleTimer = IdleTimer(this) {
        Logger.debug("Time is up; leaving admin mode")
        backButtonPressed(null)
    }

    /**
     * When the auth state change is a user logout, the UI is reset at once instead of waiting for
     * the idle timeout.
     */
    private val autoLogout = AuthState.HasChanged { prevState, state ->
        if (AuthState.userLogoutDone(prevState, state)) {
            idleTimer.resetUINow()
        }
    }

    /**
     * Event listener called on core event occurrence
     */
    private val coreEventListenerBase = CoreEvent.CoreEventListenerBase { event ->
        if (Utils.isAnyFlagSet(event, 1)) {
            // Checked only for events with flag 1 set; the menu closes once the terminal is no
            // longer in admin mode.
            if (!Terminal.getInstance().isAdminMode) {
                backButtonPressed(null)
            }
        }
    }

    /**
     * Rows 0 and 1 always return the held bindings, so their edits persist; every other row gets a
     * newly inflated binding on each getItem call, and convertView is not reused.
     */
    inner class AdminMenuAdapter : BaseAdapter() {
        override fun getCount(): Int = menuLabels.size

        override fun getItem(position: Int): ViewBinding {
            if(position == 0) {
                return serverAddressBinding
            }

            if(position == 1) {
                return serverPortBinding
            }

            val binding = AdminMenuItemListBinding.inflate(layoutInflater)

            when(position) {
                // Row 3 takes its label and status from drive state; the other rows use
                // menuLabels.
                3 -> updateText(binding.name, binding.value) // storeLog value is dependent on sd card and usb status
                else -> binding.name.text = menuLabels[position]
            }

            // Only the admin login row keeps its select field visible.
            if(position != 2) {
                binding.selectField.visibility = View.INVISIBLE
            }

            return binding;
        }

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val binding = getItem(position) as ViewBinding;

            val view = binding.root;
            // The tag set here is the position that adminMenuClicked reads back.
            view.tag = position;

            return view
        }
    }

    /**
     * Changes the port field by the given step on each repeat while plus or minus is held.
     */
    inner class CopiesRepeatListener(private val binding: JoblistOptionsNumberBinding, private val step : Int)
        :RepeatListener() {

        override fun changeNumberProperty() {
            val port : TextView = binding.value
            var number = 0
            try {
                // Empty or unparseable text counts as 0, so a step from an empty field gives 1 for
                // plus and 0 for minus.
                number = port.text.toString().toInt()
            } catch (_: NumberFormatException) {}

            number += step;
            // The result is clamped to 0..65535: for example, 65535 plus 1 gives 65536, then
            // 65535, and 0 minus 1 gives -1, then 0.
            if (number <= 0) {
                number = 0;
            }

            number = if(number < 65535) number else 65535;
            port.text = number.toString();
        }
    }
}
