/*
 * Adds listener registration to ResourcesManager. reconfigure runs the base handling first, then
 * hands the previous and new Properties to the registered ResourceListener objects through a
 * GenericStateManager. The instance getter casts the shared ResourcesManager instance, so it
 * throws ClassCastException unless that instance is this subclass.
 */
package cz.obranix.embedded.ricoh.core

import cz.obranix.embedded.core.Properties
import cz.obranix.embedded.core.ResourcesManager
import cz.obranix.embedded.ricoh.listener.GenericState
import cz.obranix.embedded.ricoh.listener.GenericStateManager

open class RicohResourcesManager : ResourcesManager() {

    interface ResourceListener : GenericState<Properties>

    companion object {

        @JvmStatic
        val instance: RicohResourcesManager
            get() = ResourcesManager.getInstance() as RicohResourcesManager

    }

    private val stateManager = GenericStateManager<ResourceListener, Properties>()

    fun addResourceListener(listener: ResourceListener) {
        stateManager.registerListener(listener)
    }

    override fun reconfigure(last: Properties, current: Properties) {
        super.reconfigure(last, current)
        // Listeners are called only after the base reconfiguration has finished.
        stateManager.invokeListeners(last, current)
    }

    fun removeResourceListener(listener: ResourceListener) {
        stateManager.removeListener(listener)
    }

}
