package cz.obranix.embedded.ricoh.job

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Base of the receivers whose handling must leave the main thread: onReceive hands
 * onReceiveSync to goAsync, which keeps the broadcast pending until the block has run.
 */
abstract class AsyncBroadcastReceiver : BroadcastReceiver() {

    abstract fun onReceiveSync(context: Context, intent: Intent)

    override fun onReceive(context: Context, intent: Intent) {
        goAsync { onReceiveSync(context, intent) }
    }

    protected fun goAsync(block: suspend CoroutineScope.() -> Unit) {
        val pendingResult: PendingResult? = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                block()
            } finally {
                pendingResult?.finish()
            }
        }
    }
}
