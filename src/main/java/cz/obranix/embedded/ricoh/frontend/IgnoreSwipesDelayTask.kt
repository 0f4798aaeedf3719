/*
 * An asynchronous task that makes the card reader ignore swipes for three seconds. It then moves
 * the GUI to job selection when that is valid, and only after that accepts swipes again.
 */
package cz.obranix.embedded.ricoh.frontend

import cz.obranix.embedded.core.Utils
import cz.obranix.embedded.core.gui.GuiState
import cz.obranix.embedded.ricoh.core.RicohIdcReader

object IgnoreSwipesDelayTask : Utils.AsyncRunnable {
    override fun payload() {
        RicohIdcReader.getInstance().setIgnoreSwipes(true)
        Thread.sleep(3000L)
        GuiState.setIfValid(GuiState.JOB_SELECTION)
        RicohIdcReader.getInstance().setIgnoreSwipes(false)
    }
}
