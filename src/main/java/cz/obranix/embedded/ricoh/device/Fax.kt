/*
 * Builds and runs a device fax job from the session's active scan profile. The constructor turns
 * profile settings and the last fax recipient destination into a request attribute set, and
 * creates the FaxJob with an internal event listener. startJob subscribes to asynchronous job
 * events, posts a create-job request and binds the returned job id to the FaxJob and its handler.
 * Job events come back through the listener, which maps stop reasons to endJob, cancelJob or
 * callbacks on the supplied FaxListener. A recoverable stop leads, via FaxListener.fax, to a popup
 * whose buttons run the continue, end and cancel actions through the session.
 */
package cz.obranix.embedded.ricoh.device

import cz.obranix.embedded.core.Language
import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.gui.GuiManager
import cz.obranix.embedded.core.scanprofile.destination.FaxRecipientDestination
import cz.obranix.embedded.ricoh.app.DeviceCapability
import cz.obranix.embedded.ricoh.app.RicohApplication
import cz.obranix.embedded.ricoh.core.RicohLoginSession
import cz.obranix.embedded.ricoh.frontend.AlertActivity
import cz.obranix.embedded.ricoh.frontend.RicohActivity

import org.json.JSONException
import org.json.JSONObject

import jp.co.velralio.ssdk.sample.function.common.SmartSDKApplication
import jp.co.velralio.ssdk.sample.function.common.attribute.AutoCorrectJobSetting
import jp.co.velralio.ssdk.sample.function.fax.FaxJob
import jp.co.velralio.ssdk.sample.function.fax.attribute.FaxAttributeException
import jp.co.velralio.ssdk.sample.function.fax.attribute.FaxException
import jp.co.velralio.ssdk.sample.function.fax.attribute.FaxRequestAttributeSet
import jp.co.velralio.ssdk.sample.function.fax.attribute.FaxResponseException
import jp.co.velralio.ssdk.sample.function.fax.attribute.HashFaxRequestAttributeSet
import jp.co.velralio.ssdk.sample.function.fax.attribute.standard.AutoDensity
import jp.co.velralio.ssdk.sample.function.fax.attribute.standard.DestinationSetting
import jp.co.velralio.ssdk.sample.function.fax.attribute.standard.FaxAddressManualDestinationSetting
import jp.co.velralio.ssdk.sample.function.fax.attribute.standard.FaxJobScanningInfo
import jp.co.velralio.ssdk.sample.function.fax.attribute.standard.FaxJobStateReason
import jp.co.velralio.ssdk.sample.function.fax.attribute.standard.FaxResolution
import jp.co.velralio.ssdk.sample.function.fax.attribute.standard.JobMode
import jp.co.velralio.ssdk.sample.function.fax.attribute.standard.ManualDensity
import jp.co.velralio.ssdk.sample.function.fax.attribute.standard.OriginalOrientation
import jp.co.velralio.ssdk.sample.function.fax.attribute.standard.OriginalSide
import jp.co.velralio.ssdk.sample.function.fax.attribute.standard.OriginalType
import jp.co.velralio.ssdk.sample.function.fax.event.FaxJobEvent
import jp.co.velralio.ssdk.sample.function.fax.event.FaxJobListener
import jp.co.velralio.ssdk.sample.function.fax.impl.service.FunctionMessageDispatcher
import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanException
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException
import jp.co.velralio.ssdk.sample.wrapper.common.Request
import jp.co.velralio.ssdk.sample.wrapper.common.RequestHeader
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.CreateJobRequestBody
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.CreateJobResponseBody
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Job
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting

import java.io.IOException

/**
 * Construction throws FaxException when the profile has no fax recipient. faxJob and
 * requestAttributes are assigned once, in init.
 */
class Fax(private val session: RicohLoginSession, private val faxListener: FaxListener) :
    EasyAction {

    private lateinit var faxJob: FaxJob
    private val requestAttributes: FaxRequestAttributeSet

    /**
     * Declared before the init block so it is already initialized when init passes it to
     * createFaxJob, since Kotlin runs property initializers and init blocks in declaration order.
     */
    private val faxJobListener = object : FaxJobListener {

        // Acts on each reported reason in turn, so one event can trigger several calls; for
        // example, two unknown reasons cancel twice and call onError twice.
        private fun handleStoppedJob(stoppedScanningInfo: FaxJobScanningInfo) {
            val reasons = stoppedScanningInfo.scanningStateReasons?.reasons
            if (reasons != null) {
                for (reason in reasons) {
                    when (reason) {
                        FaxJobStateReason.SHUTDOWN -> endJob()
                        FaxJobStateReason.UNSUPPORTED_COMPRESSION -> {
                            faxListener.onOriginalMissing(
                                reason,
                                stoppedScanningInfo.scannedCount
                            )
                            // The listener is told before the job is cancelled here, while the
                            // fallback branch below cancels first.
                            cancelJob()
                        }
                        // No cancel here: the job stays stopped until continue, end or cancel is
                        // chosen in the popup raised through FaxListener.onRecoverableError.
                        FaxJobStateReason.UNSUPPORTED_DOCUMENT_FORMAT -> faxListener.onRecoverableError(
                            reason,
                            stoppedScanningInfo.scannedCount
                        )
                        else -> {
                            cancelJob()
                            faxListener.onError(reason, stoppedScanningInfo.scannedCount)
                        }
                    }
                }
            } else {
                // Without reasons the stop cannot be classified, so the job is cancelled rather
                // than left waiting.
                Logger.error("No reasons given; can't handle the failed job " + faxJob.jobId + " properly in session " + session.id + "; canceling it: " + stoppedScanningInfo)
                cancelJob()
            }
        }

        override fun jobAborted(faxEvent: FaxJobEvent?) {
            Logger.finer("JobAborted $faxEvent in session ${session.id}")
            // The cast requires the event to carry a FaxJobScanningInfo attribute.
            val stoppedScanningInfo = faxEvent?.attributes?.get(FaxJobScanningInfo::class.java) as FaxJobScanningInfo
            handleStoppedJob(stoppedScanningInfo)

            // Resources are released only after the reasons are handled, because handling may
            // still call cancelJob or endJob on this job.
            faxJob.releaseJobResources()
        }

        override fun jobCanceled(faxEvent: FaxJobEvent?) {
            Logger.finer("JobCanceled $faxEvent in session ${session.id}")
            // Canceled and completed are final states, so each one releases the job's resources.
            faxJob.releaseJobResources()
        }

        override fun jobCompleted(faxEvent: FaxJobEvent?) {
            Logger.finer("JobCompleted $faxEvent in session ${session.id}")
            faxJob.releaseJobResources()
        }

        override fun jobPending(faxEvent: FaxJobEvent?) {
            Logger.debug("JobPending $faxEvent in session ${session.id}")
        }

        override fun jobProcessing(faxEvent: FaxJobEvent?) {
            Logger.debug("JobProcessing $faxEvent in session ${session.id}")
        }

        override fun jobProcessingStop(faxEvent: FaxJobEvent?) {
            Logger.finer("JobProcessingStop $faxEvent in session ${session.id}")
            val stoppedScanningInfo = faxEvent?.attributes?.get(FaxJobScanningInfo::class.java) as FaxJobScanningInfo
            // Unlike jobAborted, resources are kept here because the job may still be continued or
            // ended.
            handleStoppedJob(stoppedScanningInfo)
        }
    }

    init {
        val activeFaxProfile = session.activeScanProfile
        // The profile JSON is built only for logging; a JSONException is logged and construction
        // carries on.
        try {
            val json = JSONObject()
            activeFaxProfile.writeValues(json)
            Logger.finer("Creating fax in session ${session.id} with profile: $json")
        } catch (je: JSONException) {
            Logger.error("Error creating scan profile json in session ${session.id}")
        }
        faxJob = (session.baseContext as RicohApplication).createFaxJob(faxJobListener)

        requestAttributes = HashFaxRequestAttributeSet()
        // Auto correction and scan-and-send mode are added first, regardless of the profile.
        requestAttributes.add(AutoCorrectJobSetting.AUTO_CORRECT_ON)
        requestAttributes.add(JobMode.SCAN_AND_SEND)
        // Each field's selectedScanParam is mapped to an attribute by a setter below; note that
        // colorSetting is the value passed to setSides.
        val resolutionSetting = activeFaxProfile.getSettingField(111)
        val colorSetting = activeFaxProfile.getSettingField(103)
        val imageSetting = activeFaxProfile.getSettingField(106)
        val densitySetting = activeFaxProfile.getSettingField(108)
        val orientationSetting = activeFaxProfile.getSettingField(107)

        var recipientNumber:String? = null

        // If several FaxRecipientDestination entries exist, the last one's recNumber wins; other
        // destination types are ignored.
        val destinations = activeFaxProfile.destinationFields
        for (dest in destinations) {
            when (dest) {
                is FaxRecipientDestination -> recipientNumber = dest.recNumber
            }
        }

        // Construction fails here, before any profile setting is applied, so no Fax exists without
        // a destination number.
        if (recipientNumber == null) {
            throw FaxException("Error in scan profile, no destination number in session ${session.id}")
        }

        setResolution(resolutionSetting.selectedScanParam)
        setImage(imageSetting.selectedScanParam)
        setDensity(densitySetting.selectedScanParam)
        setSides(colorSetting.selectedScanParam)
        setOrientation(orientationSetting.selectedScanParam)

        // The recipient is sent as one manually entered fax number inside a single
        // DestinationSetting.
        val tmpDestination = DestinationSetting()
        val faxMainAddressDestination = FaxAddressManualDestinationSetting()
        faxMainAddressDestination.faxNumber = recipientNumber
        tmpDestination.items.add(faxMainAddressDestination)
        requestAttributes.add(tmpDestination)
        val builder = StringBuilder()
        // Logs every attribute as a name:value pair, each followed by ", ".
        for (attribute in requestAttributes.list) {
            builder.append(attribute.getName()).append(":").append(attribute.getValue()).append(", ")
        }
        Logger.finer("Fax Attributes: $builder in session ${session.id}")
    }

    /**
     * Runs on the UI through session.launchUI; if no RicohActivity is visible, no popup appears
     * and the job stays stopped. Each button launches one of the job actions through the session,
     * which calls continueJob, endJob or cancelJob on this Fax.
     */
    private fun resolvePaperJam(reason: String, scannedCount: Int) {
        session.launchUI {
            RicohActivity.visibleActivity?.let {
                it.openPopUp(
                    "$reason\n${Language.Gui.str("MSG_ERR_CHECK_INSTRUCTIONS")}",
                    AlertActivity.PopUpButton(
                        Language.Gui.str("BTN_CONTINUE"),
                        { session.launchUI(ContinueJobAction(this@Fax)) }
                    ),
                    AlertActivity.PopUpButton(
                        Language.Gui.str("LBL_FINISH"),
                        { session.launchUI(EndJobAction(this@Fax)) }
                    ),
                    AlertActivity.PopUpButton(
                        Language.Gui.str("BTN_CANCEL"),
                        { session.launchUI(CancelJobAction(this@Fax)) }
                    )
                )
            }
    
        }
    }

    /**
     * Profile values 1200 and 1201 select automatic density,
     * any other value is converted to a manual density level
     */
    private fun setDensity(density: Int) {
        // Example: 1200 adds only AutoDensity.ON; a value such as 5 adds AutoDensity.OFF plus a
        // ManualDensity built from DeviceCapability.convertDensity(5).
        if (density == 1200 || density == 1201) {
            requestAttributes.add(AutoDensity.ON)
        } else {
            requestAttributes.add(AutoDensity.OFF)
            requestAttributes.add(ManualDensity(DeviceCapability.convertDensity(density)))
        }
    }

    private fun setImage(imageType: Int) {
        requestAttributes.add(
            when (imageType) {
                1002 -> OriginalType.PHOTO
                1003 -> OriginalType.TEXT
                else -> OriginalType.TEXT_PHOTO
            }
        )
    }

    private fun setOrientation(orientation: Int) {
        requestAttributes.add(
            if (orientation == 1102) {
                OriginalOrientation.UNREADABLE
            } else {
                OriginalOrientation.READABLE
            }
        )
    }

    private fun setResolution(scanResolution: Int) {
        // Example: 1603 gives SUPER_FINE, while a value like 1601 falls through to STANDARD.
        val resolution = when (scanResolution) {
            1602 -> FaxResolution.DETAIL
            1603 -> FaxResolution.SUPER_FINE
            else -> FaxResolution.STANDARD
        }
        requestAttributes.add(resolution)
    }


    private fun setSides(sides: Int) {
        requestAttributes.add(
            when (sides) {
                302 -> OriginalSide.TOP_TO_BOTTOM
                303 -> OriginalSide.TOP_TO_TOP
                else -> OriginalSide.ONE_SIDE
            }
        )
    }

    /**
     * Default reactions to a stopped fax job; shows a message
     * or offers to resolve a paper jam
     */
    open class FaxListener {

        /**
         * Must be set by the owner for onRecoverableError to do anything; while it is null, a
         * recoverable stop shows nothing and the job stays stopped.
         */
        var fax: Fax? = null

        open fun onError(reason: FaxJobStateReason, scannedCount: Int) {
            // Both storage reasons share one message; any other reason is shown with its name
            // appended to the generic text.
            val resourceString = when (reason) {
                FaxJobStateReason.DEVICE_STORAGE_FULL,
                FaxJobStateReason.DEVICE_STORAGE_ERROR -> Language.Gui.str("MSG_ERR_HDD_FULL")
                else -> Language.Gui.str("ERR_UNKNOWN_ERROR") + ": " + reason
            }
            GuiManager.getInstance().showMessage(Language.Msg(resourceString, 3))
        }

        /**
         * handleStoppedJob calls this for UNSUPPORTED_COMPRESSION and cancels the job right after.
         */
        open fun onOriginalMissing(reason: FaxJobStateReason, scannedCount: Int) {
            GuiManager.getInstance().showMessage(Language.Msg(Language.Gui.str("MSG_NO_DOCUMENT"), 3))
        }

        open fun onRecoverableError(reason: FaxJobStateReason, scannedCount: Int) {
            fax?.let {
                val msg = Language.Gui.str("MSG_MEDIA_JAM")
                it.resolvePaperJam(msg, scannedCount)
            }
        }
    }

    /**
     * cancelJob, continueJob and endJob each log and swallow any exception, so callers such as the
     * event listener and the popup actions never see a failure.
     */
    fun cancelJob() {
        try {
            Logger.debug("Canceling fax job ${faxJob.jobId} in session ${session.id}.")
            faxJob.cancelFaxJob()
        } catch (e: Exception) {
            Logger.error("Exception when trying to cancel the job ${faxJob.jobId} in session ${session.id}", e)
        }
    }

    fun continueJob() {
        try {
            Logger.debug("Continuing fax job ${faxJob.jobId} in session ${session.id}.")
            faxJob.continueFaxJob(null)
        } catch (e: Exception) {
            Logger.error("Exception when trying to continue the job ${faxJob.jobId} in session ${session.id}", e)
        }
    }

    fun endJob() {
        try {
            Logger.debug("Finishing fax job ${faxJob.jobId} in session ${session.id}.")
            faxJob.endFaxJob()
        } catch (e: Exception) {
            Logger.error("Exception when trying to stop the job ${faxJob.jobId} in session ${session.id}", e)
        }
    }


    /**
     * Works once per handler: after a successful create, mRestFaxJobApi is set, so a second call
     * throws FaxException.
     */
    override fun startJob() {
    
        Logger.debug("Starting fax job ${faxJob.jobId} in session ${session.id}.")
        // Verification does not block the start: a FaxException is logged and the job creation
        // below still goes ahead.
        try {
            val status = faxJob.verify(requestAttributes)
            Logger.debug("Fax job ${faxJob.jobId} verified: $status in session ${session.id}")
        } catch (e: FaxException) {
            requestAttributes.add(AutoCorrectJobSetting.AUTO_CORRECT_ON);
            Logger.finer("Fax job ${faxJob.jobId} not verified; ${e.message}")
        }

        // A missing handler means sending is over. A set mRestFaxJobApi means a job created
        // through this handler is already running, because it is assigned only after a successful
        // create below.
        val handler = faxJob.mHandler ?: throw IllegalStateException("Cannot send after sending is completed.")
        if (handler.mRestFaxJobApi != null) {
            throw FaxException("Can not start job, because running fax process.")
        }

        // subscribe to asynchronous job events before creating the job
        val dispatcher = FunctionMessageDispatcher.mInstance
        // The event subscription is shared through the dispatcher singleton. It is started only
        // when no id exists yet, and the handler is registered only when an id is available. All
        // of this runs under the lock on mAsyncEvHandlers, so concurrent starts don't subscribe
        // twice.
        val subscribeId = synchronized(dispatcher.mAsyncEvHandlers) {
            if (dispatcher.mSubscribedId == null) {
                dispatcher.mSubscribedId = dispatcher.mFaxAsyncEventReceiver.startReceiveJobEvent()
            }
            if (dispatcher.mSubscribedId != null) {
                dispatcher.mAsyncEvHandlers.add(handler)
            }
            dispatcher.mSubscribedId
        }
        // A null id means the event receiver did not subscribe, so the job cannot be tracked and
        // is not created.
        if (subscribeId == null) {
            FunctionMessageDispatcher.mInstance.removeAsyncJobEventListener(handler)
            throw FaxException("Can not start job, because SDKService doesn't return a response.")
        }

        val requestHeader = RequestHeader()
        // The subscription id links this job's events to the subscription opened above.
        requestHeader.headers.put("X-Subscription-Id", subscribeId)
        val productId = SmartSDKApplication.getProductId()
        requestHeader.headers.put("X-Application-Id", productId)

        val requestBody = CreateJobRequestBody()
        // false asks for real job creation, not validation only.
        requestBody.setBooleanValue("validateOnly", false)
        // Reuses an existing jobSetting map or attaches a new empty one, which applyToJobSetting
        // then fills from requestAttributes.
        val jobSettingObject = requestBody.getObjectValue("jobSetting") ?: run {
            val obj = mutableMapOf<String, Any>()
            requestBody.setObjectValue("jobSetting", obj)
            obj
        }
        handler.applyToJobSetting(JobSetting(jobSettingObject), requestAttributes)

        val request = Request()
        request.header = requestHeader
        request.body = requestBody

        var startSuccess = false
        try {
            val response = handler.mRestFaxApi.createJob(request)
            // Only status 201 counts as created; any other status that raises no exception leaves
            // startSuccess false and ends in the FaxException at the bottom.
            if (response.response.statusCode == 201) {
                val createJobResponseBody = response.body as CreateJobResponseBody
                val jobId = createJobResponseBody.getStringValue("jobId")

                // The id is stored before mRestFaxJobApi marks the job as running, and event
                // dispatch for that id starts only after both are set.
                synchronized(faxJob) {
                    faxJob.mJobId = jobId
                }
                handler.mRestFaxJobApi = Job(jobId)
                handler.startJobEventDispatcher(jobId)

                startSuccess = true
            }

        } catch (e: IOException) {
            // Every failure path removes the handler from the dispatcher before throwing, so a
            // failed start leaves no registered event listener.
            FunctionMessageDispatcher.mInstance.removeAsyncJobEventListener(handler)
            throw FaxException(e)
        } catch (e: InvalidResponseException) {
            // A 400 whose errors include error.exclusive_job_settings becomes
            // FaxAttributeException with that error's message; any other invalid response becomes
            // FaxResponseException.
            if (e.response.statusCode == 400 && e.hasBody()) {
                val errors = e.body.errors
                for (error in errors) {
                    if ("error.exclusive_job_settings" == error.messageId) {
                        FunctionMessageDispatcher.mInstance.removeAsyncJobEventListener(handler)
                        throw FaxAttributeException(error.message)
                    }
                }
            }
            FunctionMessageDispatcher.mInstance.removeAsyncJobEventListener(handler)
            throw FaxResponseException(e)
        }

        if (!startSuccess) {
            FunctionMessageDispatcher.mInstance.removeAsyncJobEventListener(handler)
            throw FaxException("Fax job not started ${faxJob.jobId} in session ${session.id}")
        }
    }
}
