/*
 * Exposes the Ricoh-specific settings on top of PropManager. Each getter casts the shared
 * properties object to RicohProperties while holding propGetLock, so the loaded properties must be
 * RicohProperties; isReady tells whether any are loaded yet. Idle logout is split: the base
 * setting is reachable only through isIdleTimerEnabled.
 */
package cz.obranix.embedded.ricoh.core

import cz.obranix.embedded.core.PropManager

open class RicohPropManager : PropManager() {

    companion object {

        @JvmStatic
        val instance: RicohPropManager
            get() = PropManager.getInstance() as RicohPropManager
    }

    var printAllAfterLoginChecked: Boolean = false

    open fun deviceIdleFinishDelay(): Long =
        synchronized(propGetLock) { (properties as RicohProperties).deviceIdleFinishDelay }

    val applicationList: String
        get() = synchronized(propGetLock) { (properties as RicohProperties).applicationList }

    open val isIdleTimerEnabled: Boolean
        get() = super.isIdleLogoutEnabled()

    /**
     * Always false here, so base code asking about idle logout never acts on it; the configured
     * value is read through isIdleTimerEnabled instead.
     */
    override fun isIdleLogoutEnabled(): Boolean = false

    /**
     * True only when the base setting is on and printAllAfterLoginChecked has been set to true.
     */
    val isPrintAllAfterLoginActive: Boolean
        get() = isPrintAllAfterLoginEnabled && this.printAllAfterLoginChecked

    val isReady: Boolean
        get() = properties != null

    val isRejectUnauthorizedJobs: Boolean
        get() = synchronized(propGetLock) { (properties as RicohProperties).rejectUnauthorizedJobs }

    fun jobAccounting(): Int =
        synchronized(propGetLock) { (properties as RicohProperties).jobAccounting }

    open fun pageProcessedFinishDelay(): Long =
        synchronized(propGetLock) { (properties as RicohProperties).pageProcessedFinishDelay }

}
