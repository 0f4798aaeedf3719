/*
 * Receives job event broadcasts from the device SDK, parses each JSON payload and passes the
 * result to listeners held in one companion-level state manager, so every receiver instance shares
 * the same listener set. setReceiveFunctionJobEvent asks the SDK service to start sending events
 * for an action. onReceive then hands the work to goAsync, which runs onReceiveSync to parse the
 * payload and notify listeners.
 */
package cz.obranix.embedded.ricoh.job

import android.content.Context
import android.content.Intent

import cz.obranix.embedded.ricoh.listener.GenericState
import cz.obranix.embedded.ricoh.listener.GenericStateManager

import jp.co.velralio.ssdk.sample.function.common.SmartSDKApplication

import org.json.JSONObject

class JobTrackingReceiver : AsyncBroadcastReceiver() {
    companion object {
        private val stateManager =
            GenericStateManager<JobTrackingListener, JobTrackingEvent>()

        fun registerListener(listener: JobTrackingListener) =
            stateManager.registerListener(listener)

        fun removeListener(listener: JobTrackingListener) =
            stateManager.removeListener(listener)

        /**
         * Sends an ordered broadcast carrying the product ID and RECEIVE_SETTING true, delivered
         * only to receivers holding the SDK command permission.
         */
        fun setReceiveFunctionJobEvent(action: String) {
            cz.obranix.embedded.core.Logger.finer("JobTrackingEvent: Start receiving events for $action")
            val context = SmartSDKApplication.getContext()

            val intent = Intent(action)
            intent.putExtra("PRODUCT_ID", SmartSDKApplication.getProductId())
            intent.putExtra("RECEIVE_SETTING", true)
            context.sendOrderedBroadcast(intent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION")
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        goAsync {
            onReceiveSync(context, intent)
        }
    }

    override fun onReceiveSync(context: Context, intent: Intent) {
        // A missing extra becomes "UNKNOWN", which fails JSON parsing and ends in the error log
        // instead of a null failure.
        val json = intent.getStringExtra("JOB_EVENT") ?: "UNKNOWN"
        cz.obranix.embedded.core.Logger.debug("JobTrackingEvent: ${intent.getAction()}: ${json}")
        // A missing data, jobId or jobStatus key throws and is caught below, so no listener hears
        // malformed events; an exception thrown by a listener is also caught and logged as a parse
        // failure.
        try {
            val jsonObject = JSONObject(json).getJSONObject("data")
            val jobId = jsonObject.getString("jobId")
            val jobStatus = jsonObject.getString("jobStatus")
            stateManager.invokeListeners(JobTrackingEvent(intent.getJobType(),jobId, jobStatus, json))
        } catch (e: Exception) {
            cz.obranix.embedded.core.Logger.error("JobTrackingEvent: Can't parse event: $json")
        }

    }

    // Maps the SDK job event broadcast action to the SDK job type code
    private fun Intent.getJobType(): Int =
        when (action) {
            "jp.co.velralio.isdk.sdkservice.function.print.AsyncJobEvent.JOB_EVENT" -> 15
            "jp.co.velralio.isdk.sdkservice.function.copy.AsyncJobEvent.JOB_EVENT" ->  20
            "jp.co.velralio.isdk.sdkservice.function.scan.AsyncJobEvent.JOB_EVENT" ->  30
            "jp.co.velralio.isdk.sdkservice.function.fax.AsyncJobEvent.JOB_EVENT" ->   40
            else -> -1
        }

    /**
     * jobType is -1 for unrecognised actions, and event keeps the raw JSON string.
     */
    data class JobTrackingEvent(val jobType:Int, val jobId:String, val jobStatus: String, val event:String)
    fun interface JobTrackingListener : GenericState<JobTrackingEvent>
}
