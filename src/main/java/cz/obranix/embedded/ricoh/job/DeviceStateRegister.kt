/*
 * Registers for device state events by sending an ordered broadcast with the given action and
 * waiting for the reply code. Each attempt builds a fresh result receiver and CompletableDeferred
 * inside a flow, and the reply code decides whether the flow emits or fails. A failure is retried
 * after WAIT_TIME with no limit, while success marks the device capability initialized. The
 * returned Job runs on Dispatchers.Default, and cancelling it stops the loop.
 */
package cz.obranix.embedded.ricoh.job

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.ricoh.app.DeviceCapability

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.retry

class DeviceStateRegister(val action: String, private val context: Context, private val device: DeviceCapability) {
    fun registerBroadcast(): Job {
        return flow {
            val job = CompletableDeferred<Boolean>()
            val broadcast = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    // getResultExtras(true) yields an empty bundle when none was set, so a missing
                    // ERROR_CODE reads as 0, which is NO_ERROR.
                    when (getResultExtras(true).getInt("ERROR_CODE")) {
                        NO_ERROR -> job.complete(true)
                        INVALID -> job.completeExceptionally(Exception("Function not present; will fail if retry: $action"))
                        TIMEOUT, BUSY -> job.completeExceptionally(Exception("Event NOT registered $action"))
                        else -> job.completeExceptionally(Exception("Unknown error ${getResultExtras(true).getInt("ERROR_CODE")}, $action"))
                    }
                }
            }

            context.sendOrderedBroadcast(Intent(action).also {
                it.putExtra("PRODUCT_ID", "YOUR_PRODUCT_ID")
                it.putExtra("RECEIVE_SETTING", true)
            }, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION", broadcast, null, -1, null, null)

            emit(job.await())
        }.onCompletion {
            // Runs after each attempt, so every failure is logged before the retry.
            if(it != null) {
                Logger.error(it.message)
            } else {
                Logger.info("Device state registered $action")
                device.confirmInitialized()
            }
        // keep retrying the registration, waiting between attempts
        }.retry(Long.MAX_VALUE) {delay(WAIT_TIME); true}.launchIn(CoroutineScope(Dispatchers.Default))
    }

}
