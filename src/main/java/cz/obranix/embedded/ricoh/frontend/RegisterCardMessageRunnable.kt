package cz.obranix.embedded.ricoh.frontend

import cz.obranix.embedded.core.Language
import cz.obranix.embedded.ricoh.core.RicohMsg

/**
 * Shows the current language message in the status text.
 */
class RegisterCardMessageRunnable(
    private val activity: RegisterCardActivity,
) : Runnable {
    override fun run() {
        // Replaces msg with a new one before it is drawn into statusMsg.
        activity.msg = RicohMsg(Language.getInstance().message)
        activity.msg.updateTextView(activity.binding.statusMsg)
    }
}
