/*
 * Android service that starts the Terminal singleton on every start request. onBind returns null,
 * so clients cannot bind to it, and START_NOT_STICKY keeps the system from recreating it after it
 * is killed.
 */
package cz.obranix.embedded.ricoh.app

import android.app.Service
import android.content.Intent
import android.os.IBinder
import cz.obranix.embedded.core.Terminal

class CoreService: Service() {

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        Terminal.getInstance().start()
        return START_NOT_STICKY
    }
}
