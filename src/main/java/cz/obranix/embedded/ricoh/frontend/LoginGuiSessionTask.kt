/*
 * A queued task that starts a GUI login session. It passes its three strings as the first, third
 * and fourth arguments and null for the others.
 */
package cz.obranix.embedded.ricoh.frontend

import cz.obranix.embedded.core.AsyncTaskQueue
import cz.obranix.embedded.core.session.LoginManager

class LoginGuiSessionTask(
    private val first: String,
    private val second: String,
    private val third: String,
) : AsyncTaskQueue.AsyncRunnable {
    override fun payload() {
        LoginManager.getInstance().startGuiSession(first, null, second, third, null)
    }
}
