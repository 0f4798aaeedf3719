/*
 * Extends Terminal so that entering or leaving admin mode also switches the Ricoh GUI, and leaving
 * it logs the user out. Each override holds appLock, so the base state change and its follow-up
 * run as one step.
 */
package cz.obranix.embedded.ricoh.core

import cz.obranix.embedded.core.Terminal

open class RicohTerminal : Terminal() {
    /**
     * Throws ClassCastException if the registered terminal is not a RicohTerminal.
     */
    companion object { fun getInstance(): RicohTerminal = Terminal.getInstance() as RicohTerminal }

    override fun enterAdminMode(): Boolean = synchronized(appLock) {
        if (super.enterAdminMode()) {
            RicohGuiManager.instance.enterAdminMode()
            true
        } else {
            false
        }
    }

    override fun leaveAdminMode(): Boolean = synchronized(appLock) {
        if (super.leaveAdminMode()) {
            RicohAuthentication.instance.logoutUser(false)
            RicohGuiManager.instance.leaveAdminMode()
            true
        } else {
            false
        }
    }

    override fun isDebugBuild() = false
}
