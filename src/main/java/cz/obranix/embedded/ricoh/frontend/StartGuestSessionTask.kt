/*
 * A queued task that starts a guest GUI session, then invokes the CoreEvent instance with the
 * argument 1.
 */
package cz.obranix.embedded.ricoh.frontend

import cz.obranix.embedded.core.AsyncTaskQueue
import cz.obranix.embedded.core.event.CoreEvent
import cz.obranix.embedded.core.session.LoginManager

object StartGuestSessionTask : AsyncTaskQueue.AsyncRunnable {
    override fun payload() {
        LoginManager.getInstance().startGuestGuiSession()
        CoreEvent.getInstance()(1)
    }
}
