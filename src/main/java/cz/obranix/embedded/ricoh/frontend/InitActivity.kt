/*
 * Start screen that reports its visibility to the device SDK service and routes to the screen
 * matching the current state. On resume it broadcasts DISP_STATE true (false on pause) and starts
 * the default launcher on the first trigger. It then picks one target: admin mode wins; when
 * online, the GUI state checks apply in order; otherwise the status screen opens when AppState is
 * 100.
 */
package cz.obranix.embedded.ricoh.frontend

import android.content.Intent

import cz.obranix.embedded.core.AppState
import cz.obranix.embedded.core.Language
import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.Terminal
import cz.obranix.embedded.core.device.Device
import cz.obranix.embedded.core.gui.GuiState
import cz.obranix.embedded.ricoh.core.RicohMsg

import java.util.Locale
import java.util.ResourceBundle

class InitActivity : StatusActivity() {

    override fun prepareStatusMessage() {
        if (AppState.`is`(100)) {
            super.prepareStatusMessage()
        } else {
            // Outside AppState 100, the message is the MSG_RESET text from the English bundle,
            // fixed to Locale en/UK whatever the GUI language, followed by the app version.
            msg = RicohMsg(ResourceBundle.getBundle(Language.RESOURCES_BUNDLE, Locale("en", "UK")).getString("MSG_RESET") + " " + Device.getInstance().getAppVersion())
            Logger.finer("Status: msg=${msg.text}")
        }
    }

    override fun onPause() {
        super.onPause()
        notifyAllocatedAppState(false)
    }

    override fun onResume() {
        super.onResume()
        notifyAllocatedAppState(true)

        if (isTriggeredFirstTime) {
            startDefaultLauncher()
        }

        when {
            Terminal.getInstance().isAdminMode -> startActivity(Intent(baseContext, AdminMenuActivity::class.java))
            GuiState.isOnline() -> {
                when {
                    GuiState.`is`(150) -> startActivity(Intent(baseContext, LogoutActivity::class.java))
                    GuiState.`is`(70) -> startActivity(Intent(baseContext, RegisterCardActivity::class.java))
                    GuiState.isUserLoggedIn() -> startActivity(Intent(baseContext, MenuActivity::class.java))
                    // Online with no user logged in, the login screen opens unless GuiState is 60,
                    // in which case nothing is started.
                    !GuiState.`is`(60) -> startActivity(Intent(baseContext, LoginActivity::class.java))
                }
            }
            AppState.`is`(100) -> startActivity(Intent(baseContext, StatusActivity::class.java))
        }
    }

    private fun notifyAllocatedAppState(displayState: Boolean) {
        Logger.debug("notifyAllocatedAppState: $displayState")
        val intent = Intent("jp.co.velralio.isdk.sdkservice.system.NOTIFY_ALLOCATED_APP_STATE")
        intent.putExtra("PACKAGE_NAME", packageName)
        intent.putExtra("DISP_STATE", displayState)
        sendBroadcast(intent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION")
    }
}
