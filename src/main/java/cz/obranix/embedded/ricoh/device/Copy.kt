/*
 * Builds and runs one copy job on the device for a login session. The constructor creates the
 * CopyJob and turns the session's active scan profile into copy request attributes: an ID card
 * profile gets fixed two-in-one glass settings, and any other profile has each scan parameter
 * mapped. startJob verifies those attributes, subscribes to job events and creates the job through
 * the REST API. Job state events arrive in copyJobListener, and stop events are decoded into state
 * reasons that handleStoppedJob routes to CopyListener callbacks, which continue, end or cancel
 * the job. stoppedJobHandled keeps a stop from being handled twice until the job reaches another
 * state.
 */
package cz.obranix.embedded.ricoh.device

import cz.obranix.embedded.core.Language.Gui.str
import cz.obranix.embedded.core.Language.Msg
import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.device.ScanParams
import cz.obranix.embedded.core.gui.GuiManager
import cz.obranix.embedded.core.gui.dialog.IdCardCopyScanProfile
import cz.obranix.embedded.ricoh.app.DeviceCapability
import cz.obranix.embedded.ricoh.app.RicohApplication
import cz.obranix.embedded.ricoh.core.RicohDevice
import cz.obranix.embedded.ricoh.core.RicohLoginSession
import cz.obranix.embedded.ricoh.core.RicohUnlimitedCopyScanProfile
import cz.obranix.embedded.ricoh.frontend.AlertActivity
import cz.obranix.embedded.ricoh.frontend.RicohActivity

import java.io.IOException

import jp.co.velralio.ssdk.sample.function.attribute.MediaSizeName
import jp.co.velralio.ssdk.sample.function.common.SmartSDKApplication
import jp.co.velralio.ssdk.sample.function.common.attribute.AutoCorrectJobSetting
import jp.co.velralio.ssdk.sample.function.common.attribute.Magnification
import jp.co.velralio.ssdk.sample.function.common.attribute.OriginalSide
import jp.co.velralio.ssdk.sample.function.common.attribute.OriginalSize
import jp.co.velralio.ssdk.sample.function.common.attribute.ScanDevice
import jp.co.velralio.ssdk.sample.function.copy.CopyJob
import jp.co.velralio.ssdk.sample.function.copy.CopyJobListenerImpl
import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyAttributeException
import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyException
import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyRequestAttributeSet
import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyResponseException
import jp.co.velralio.ssdk.sample.function.copy.attribute.HashCopyRequestAttributeSet
import jp.co.velralio.ssdk.sample.function.copy.attribute.standard.AutoDensity
import jp.co.velralio.ssdk.sample.function.copy.attribute.standard.Combine
import jp.co.velralio.ssdk.sample.function.copy.attribute.standard.Copies
import jp.co.velralio.ssdk.sample.function.copy.attribute.standard.CopyJobPrintingInfo
import jp.co.velralio.ssdk.sample.function.copy.attribute.standard.CopyJobScanningInfo
import jp.co.velralio.ssdk.sample.function.copy.attribute.standard.CopyJobStateReason
import jp.co.velralio.ssdk.sample.function.copy.attribute.standard.ManualDensity
import jp.co.velralio.ssdk.sample.function.copy.attribute.standard.PrintColor
import jp.co.velralio.ssdk.sample.function.copy.attribute.standard.PrintSide
import jp.co.velralio.ssdk.sample.function.copy.attribute.standard.SheetCollate
import jp.co.velralio.ssdk.sample.function.copy.event.CopyJobEvent
import jp.co.velralio.ssdk.sample.function.copy.event.CopyJobListener
import jp.co.velralio.ssdk.sample.function.copy.impl.service.FunctionMessageDispatcher
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.ScanMethod
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException
import jp.co.velralio.ssdk.sample.wrapper.common.Request
import jp.co.velralio.ssdk.sample.wrapper.common.RequestHeader
import jp.co.velralio.ssdk.sample.wrapper.rws.service.copy.CreateJobRequestBody
import jp.co.velralio.ssdk.sample.wrapper.rws.service.copy.Job
import jp.co.velralio.ssdk.sample.wrapper.rws.service.copy.JobSetting

/**
 * Each instance wraps the single CopyJob created in init, and startJob throws once that job's
 * handler already holds a REST job, so every copy run needs a new Copy.
 */
class Copy(private val session: RicohLoginSession, private val copyListener: CopyListener) : EasyAction {

    /**
     * Stays false until the first NEXT_BATCH stop is handled for an IdCardCopyListener, so
     * onNextSide gets false for the first side and true afterwards, and jobCompleted treats a
     * still-false value as a missing second side.
     */
    private var secondPage = false
    /**
     * Set to true once a stop event's reasons have been dispatched, and cleared by every other job
     * state event, so repeated stop events for the same stop are ignored.
     */
    private var stoppedJobHandled = false
    private lateinit var copyJob: CopyJob

    /**
     * Default reactions show messages through GuiManager, and the copy field must be set by the
     * owner because onRecoverableError shows nothing while it is null.
     */
    open class CopyListener {

        var copy: Copy? = null

        /**
         * Known reasons get localized text, and any other reason is shown as the unknown-error
         * text followed by the enum name, for example "<unknown error text>: SOME_REASON".
         */
        open fun onError(reason: CopyJobStateReason) {
            val msg = when (reason) {
		CopyJobStateReason.HOLD_JOB_DISK_OUT_OF_SPACE,
		CopyJobStateReason.DISK_OUT_OF_SPACE ->
		    str("MSG_ERR_HDD_FULL")
                CopyJobStateReason.BATCH_STOPPED_SCANNER_CANCELED ->
                    str("MSG_ERR_SCAN_USER_CANCEL")
		CopyJobStateReason.MISSING_PRINT_UNIT ->
		    str("ERR_TONER_IS_EMPTY")
                else -> "${str("ERR_UNKNOWN_ERROR")}: $reason"
            }
            GuiManager.getInstance().showMessage(Msg(msg, 3))
        }

        /**
         * The reason is ignored, and handleStoppedJob cancels the job right after this call.
         */
        open fun onOriginalMissing(reason: CopyJobStateReason) {
            GuiManager.getInstance().showMessage(Msg(str("MSG_NO_DOCUMENT"), 3))
        }

        open fun onRecoverableError(reason: CopyJobStateReason) {
	    Logger.debug("Handling recoverable error $reason")
	    // Only a message key is chosen here, and str resolves it below, so an unmatched reason
	    // (null) gets the unknown-error text plus the reason name instead.
	    val localizedMessage = when (reason) {
	        CopyJobStateReason.PRINT_UNIT_MANUAL_FEEDER_EMPTY ->
	            "ERR_MEDIA_EMPTY"
                CopyJobStateReason.PRINT_UNIT_JAM,
                CopyJobStateReason.BATCH_STOPPED_MACHINE_PRINT_UNIT_JAM ->
                    "MSG_MEDIA_JAM"
                CopyJobStateReason.BATCH_STOPPED_SCANNER_OPEN ->
                    "MSG_SCANNER_OPEN"
                CopyJobStateReason.BATCH_STOPPED_DEVICE_COVER_OPEN ->
                    "ERR_DEVICE_COVER_IS_OPEN"
		else ->
		    null
            }

            // With copy still null, no popup appears and the job stays stopped until something
            // else continues or cancels it.
            copy?.let { copy ->
                val msg = if (localizedMessage == null) "${str("ERR_UNKNOWN_ERROR")}: $reason" else str(localizedMessage)
                copy.resolvePaperJam(msg)
            }
        }
    }

    /**
     * With this listener type, NEXT_BATCH and NECESSARY_PROCESSING_ALL_MODE_CANCEL go to
     * onNextBatch and the job is not ended, so the implementation must itself call continueJob or
     * endJob.
     */
    abstract class ContinuousCopyListener : CopyListener() {
        abstract fun onNextBatch(reason: CopyJobStateReason)
    }

    /**
     * onNextSide is called on each next-batch stop with the value of secondPage before it is set,
     * and onMissingNextSide is called when the job completes without any such stop.
     */
    abstract class IdCardCopyListener : CopyListener() {
        abstract fun onNextSide(isSecondPage: Boolean)
        abstract fun onMissingNextSide()
    }

    /**
     * Aborted, canceled and completed events release the job's resources, and every event other
     * than processing-stop clears stoppedJobHandled so the next stop is handled again.
     */
    private val copyJobListener = object : CopyJobListener {
        override fun jobAborted(event: CopyJobEvent?) {
            Logger.finer("JobAborted $event")
            copyJob.releaseJobResources()
            stoppedJobHandled = false
        }
        override fun jobCanceled(event: CopyJobEvent?) {
            Logger.finer("JobCanceled $event")
            copyJob.releaseJobResources()
            stoppedJobHandled = false
        }
        override fun jobCompleted(event: CopyJobEvent?) {
	    Logger.finer("JobCompleted $event")

	    // secondPage is still false only if no next-batch stop reached handleIdCardCopyListener,
	    // so just one side was handled.
	    if (copyListener is IdCardCopyListener && !secondPage) {
		Logger.debug("Only one batch scanned; probably scanned by mistake from ADF in session ${session.id}; event $event")
		copyListener.onMissingNextSide()
	    }

	    copyJob.releaseJobResources()
	    stoppedJobHandled = false
	}
        override fun jobPending(event: CopyJobEvent?) {
            Logger.debug("JobPending $event")
            stoppedJobHandled = false
        }
        override fun jobProcessing(event: CopyJobEvent?) {
            Logger.debug("JobProcessing $event")
            stoppedJobHandled = false
        }
	override fun jobProcessingStop(jobEvent: CopyJobEvent?) {
            Logger.finer("JobProcessingStop $jobEvent")

	    // Stop events can repeat while the job stays stopped, so the listener is told only once
	    // until another state event resets the flag.
	    if (jobEvent == null || jobEvent.mAttributeSet == null || stoppedJobHandled) return

            val scanningInfo = jobEvent.mAttributeSet[CopyJobScanningInfo::class.java] as CopyJobScanningInfo
            val printingInfo = jobEvent.mAttributeSet[CopyJobPrintingInfo::class.java] as CopyJobPrintingInfo

            // Scanning reasons take priority, and printing reasons are used only when the scanning
            // reasons are null; an empty scanning set is used as is and triggers no callback.
            val reasons = scanningInfo.scanningStateReasons?.reasons ?: printingInfo.printingStateReasons?.reasons

	    handleStoppedJob(reasons)
        }
    }

    /**
     * Filled in init, possibly extended with AUTO_CORRECT_ON by startJob, then copied into the
     * REST job setting when the job is created.
     */
    private var requestAttributes: CopyRequestAttributeSet = HashCopyRequestAttributeSet()

    init {
        // The job must exist before startJob, and copyJobListener is registered with it here to
        // receive every state event.
        copyJob = (session.baseContext.applicationContext as RicohApplication).createCopyJob(copyJobListener)

	// always collate the output
	requestAttributes.add(SheetCollate.COLLATED)

        // set common parameters
        setCopies((session.activeScanProfile as RicohUnlimitedCopyScanProfile).numCopies)
	val scanParams = session.activeScanProfile.scanParams
	setColor(scanParams)

	// The ID card branch ignores every scan parameter except color and always scans from the glass
	// combining two sides onto one page; startJob adds AUTO_CORRECT_ON if verification rejects
	// these settings.
	if (session.activeScanProfile is IdCardCopyScanProfile) {
	    requestAttributes.apply {
	        add(AutoCorrectJobSetting.AUTO_CORRECT_OFF)
		// original size depends on the paper size region of the device
		add(if ("north_america" == RicohDevice.instance.deviceInfo?.paperSizeType) {
		    OriginalSize(MediaSizeName.INVOICE)
		} else {
		    OriginalSize(MediaSizeName.ISO_A5)
		})
		add(PrintSide.ONE_SIDED)
		add(Combine.TWO_IN_ONE)
		add(ScanDevice.CONTACT_GLASS)
	    }
	} else {
	    // PrintSide is added by both setOriginalOrientation and setDuplex, and ScanDevice by both
	    // setSides and setContinuous, so the order of these calls decides which of those values is
	    // added last.
	    setSize(scanParams)
	    setOriginalOrientation(scanParams)
	    setDensity(scanParams)
	    setDuplex(scanParams)
	    setSides(scanParams)
	    setMagnification(scanParams)
	    setContinuous(scanParams)
	}
	Logger.finer("Copy Attributes: ${attributesToString(requestAttributes)} in session ${session.id}")
    }

    /**
     * Produces "name:value, " for each attribute, including a trailing separator after the last
     * one, and an empty string for an empty set.
     */
    private fun attributesToString(attributes: CopyRequestAttributeSet): String {
        return buildString {
            attributes.list.forEach {
                append(it.name).append(":").append(it.value).append(", ")
            }
        }
    }

    /**
     * Exceptions are logged and swallowed, as in endJob and cancelJob, so the popup buttons and
     * listeners that call these never see a failure.
     */
    fun continueJob() {
        try {
            Logger.debug("Continuing copy job ${copyJob.mJobId} in session ${session.id}.")
            copyJob.continueCopyJob()
        } catch (e: Exception) {
            Logger.error("Exception when trying to continue the job ${copyJob.mJobId} in session ${session.id}", e)
        }
    }

    fun endJob() {
        try {
            Logger.debug("Finishing copy job ${copyJob.mJobId} in session ${session.id}.")
            copyJob.endCopyJob()
        } catch (e: Exception) {
            Logger.error("Exception when trying to stop the job ${copyJob.mJobId} in session ${session.id}", e)
        }
    }

    fun cancelJob() {
        try {
            Logger.debug("Canceling copy job ${copyJob.mJobId} in session ${session.id}.")
            copyJob.cancelCopyJob()
        } catch (e: Exception) {
            Logger.error("Exception when trying to cancel the job ${copyJob.mJobId} in session ${session.id}", e)
        }
    }

    /**
     * Every reason in the set is dispatched on its own, so a set holding a jam and an unknown
     * reason both shows the continue popup and cancels the job with an error.
     */
    private fun handleStoppedJob(reasons: Set<CopyJobStateReason>?) {
        if (reasons == null) {
            Logger.info("No reasons given; can't handle the failed job properly in session ${session.id}")
            stoppedJobHandled = false
            return
        }

	reasons.forEach { reason ->
	    when (reason) {
                // The job is left stopped, and the operator's choice in the resolvePaperJam popup
                // decides whether it continues or is canceled.
                CopyJobStateReason.BATCH_STOPPED_MACHINE_PRINT_UNIT_JAM,
                CopyJobStateReason.PRINT_UNIT_JAM,
                CopyJobStateReason.PRINT_UNIT_MANUAL_FEEDER_EMPTY -> {
		    copyListener.onRecoverableError(reason)
		    stoppedJobHandled = true
                }
                CopyJobStateReason.BATCH_STOPPED_DEVICE_COVER_OPEN,
                CopyJobStateReason.BATCH_STOPPED_SCANNER_OPEN -> {
                    copyListener.onRecoverableError(reason)
                    stoppedJobHandled = true
                }
                CopyJobStateReason.NECESSARY_PROCESSING_ALL_MODE_CANCEL,
                CopyJobStateReason.NEXT_BATCH -> {
                    // A plain CopyListener ends the job here, an ID card listener only gets
                    // onNextSide and the flag is not set in that case, and a continuous listener
                    // decides itself through onNextBatch.
                    when {
			copyListener is ContinuousCopyListener -> {
			    copyListener.onNextBatch(reason)
			    stoppedJobHandled = true
			}

			!handleIdCardCopyListener() -> {
			    endJob()
			    stoppedJobHandled = true
			}
		    }
		}
		// The listener is notified before the cancel is requested.
		CopyJobStateReason.BATCH_STOPPED_ORIGINALS_REMAINING -> {
		    copyListener.onOriginalMissing(reason)
		    cancelJob()
		    stoppedJobHandled = true
		}
                else -> {
		    // Unlike the originals-remaining case, the cancel is requested before the listener
		    // reports the error.
		    Logger.debug("Canceling job for reason $reason in session ${session.id}")
		    cancelJob()
		    copyListener.onError(reason)
		    stoppedJobHandled = true
		}
	    }
        }
    }

    /**
     * Returns true only for an IdCardCopyListener, after passing it the previous secondPage value:
     * false on the first call and true on every later call.
     */
    private fun handleIdCardCopyListener(): Boolean {
        if (copyListener is IdCardCopyListener) {
	    copyListener.onNextSide(secondPage)
            secondPage = true
            return true
        }

        return false
    }

    /**
     * Runs on the UI through session.launchUI, and if no activity is visible no popup appears and
     * the job stays stopped; each button posts its continue or cancel back through launchUI.
     */
    private fun resolvePaperJam(reasonText: String) {
        session.launchUI {
            RicohActivity.visibleActivity?.let { activity ->
                val msg = reasonText + "\n" + str("MSG_ERR_CHECK_INSTRUCTIONS")
                val okBtn = str("BTN_OK")
                val cancelBtn = str("BTN_CANCEL")
                val popUpButtons = arrayOf(
                    AlertActivity.PopUpButton(okBtn) {
                        session.launchUI { continueJob() }
                    },
                    AlertActivity.PopUpButton(cancelBtn) {
                        session.launchUI { cancelJob() }
                    })
                activity.openPopUp(msg, *popUpButtons)
            }
        }
    }

    /**
     * Codes 701 and 702 give monochrome, 704 gives color, and any other code falls back to
     * AUTO_COLOR.
     */
    private fun setColor(params: ScanParams) {
        requestAttributes.add(when (params.color) {
	    701, 702 -> PrintColor.MONOCHROME
	    704 -> PrintColor.COLOR
	    else -> PrintColor.AUTO_COLOR
        })
    }

    /**
     * A continuous job lets the device pick the scanner and scans in batches, except for sides
     * codes 304 and 305, which setSides also maps to SPREAD and which scan normally; a
     * non-continuous job always scans normally.
     */
    private fun setContinuous(params: ScanParams) {
        if (params.isContinuousJob) {
            requestAttributes.add(ScanDevice.AUTO)
	    requestAttributes.add(when (params.sides) {
	        304,
		305 -> ScanMethod.NORMAL
		else -> ScanMethod.BATCH
	    })
        } else {
            requestAttributes.add(ScanMethod.NORMAL)
        }
    }

    private fun setCopies(copies: Int) {
        requestAttributes.add(Copies(if (copies > 0) copies else 1))
    }

    /**
     * Code 1201 selects automatic density, and any other value is converted by
     * DeviceCapability.convertDensity and sent as manual density with auto density off.
     */
    private fun setDensity(params: ScanParams) {
        if (params.density == 1201) {
            requestAttributes.add(AutoDensity.ON)
        } else {
            requestAttributes.add(AutoDensity.OFF)
            requestAttributes.add(ManualDensity(DeviceCapability.convertDensity(params.density)))
        }
    }

    /**
     * Codes 1501 and 1504 print one-sided, and every other code prints TOP_ON_TOP.
     */
    private fun setDuplex(params: ScanParams) {
        requestAttributes.add(when (params.duplex) {
	    1501,
	    1504 -> PrintSide.ONE_SIDED
	    else -> PrintSide.TOP_ON_TOP
        })
    }

    private fun setMagnification(params: ScanParams) {
        // zoom ratio in percent for the pair of original and output size codes
        val mag = when (Pair(params.size, params.outputSize)) {
            Pair(1305, 1908),
            Pair(1304, 1907),
            Pair(1303, 1906) -> 122
            Pair(1305, 1904),
            Pair(1308, 1907),
            Pair(1304, 1903),
            Pair(1307, 1906),
            Pair(1303, 1902) -> 141
            Pair(1308, 1905),
            Pair(1307, 1904),
            Pair(1306, 1903) -> 81
            Pair(1308, 1904),
            Pair(1307, 1903),
            Pair(1306, 1902) -> 115
            Pair(1304, 1905),
            Pair(1307, 1908),
            Pair(1303, 1904),
            Pair(1306, 1907),
            Pair(1302, 1903) -> 70
            Pair(1304, 1908),
            Pair(1303, 1907),
            Pair(1302, 1906) -> 86
            Pair(1305, 1907),
            Pair(1304, 1906) -> 173
            Pair(1305, 1903),
            Pair(1304, 1902),
            Pair(1311, 1910) -> 200
            Pair(1308, 1903),
            Pair(1307, 1902) -> 163
            Pair(1307, 1905),
            Pair(1306, 1904) -> 57
            Pair(1303, 1905),
            Pair(1302, 1904),
            Pair(1310, 1911) -> 50
            Pair(1303, 1908),
            Pair(1302, 1907) -> 61
            else -> 100
        }
        requestAttributes.add(Magnification(mag.toString()))
    }

    private fun setOriginalOrientation(params: ScanParams) {
        // Only code 1102 selects TOP_TO_BOTTOM, and this PrintSide is added before the one from
        // setDuplex.
        requestAttributes.add(when (params.orientation) {
	    1102 -> PrintSide.TOP_TO_BOTTOM
	    else -> PrintSide.TOP_ON_TOP
        })
    }

    private fun setSides(params: ScanParams) {
        requestAttributes.add(when (params.sides) {
	    304,
	    305 -> OriginalSide.SPREAD
	    302 -> OriginalSide.TOP_TO_BOTTOM
	    303 -> OriginalSide.TOP_TO_TOP
	    else -> {
	        OriginalSide.ONE_SIDE
	    }
        })

	// Sides codes 302 and 303 force the document feeder, and every other code leaves the scanner
	// choice to the device.
	requestAttributes.add(when (params.sides) {
	    302,
	    303 -> ScanDevice.ADF
	    else -> ScanDevice.AUTO
	})
    }

    private fun setSize(params: ScanParams) {
        // Mixed-size code 1701 overrides the size parameter entirely, and any other value uses the
        // converted size code.
        requestAttributes.add(if (params.mixedSize == 1701) {
            OriginalSize.MIXED
        } else {
	    DeviceCapability.convertSize(params.size)
        })
    }

    /**
     * A rejected verification does not stop the start: AUTO_CORRECT_ON is added and the job is
     * still created with these attributes.
     */
    override fun startJob() {
        Logger.debug("Starting copy job ${copyJob.mJobId} in session ${session.id}.")

	try {
	    val verify = copyJob.verify(requestAttributes)
	    Logger.debug("Copy job ${copyJob.mJobId} verified: $verify in session ${session.id}")
	} catch (e: CopyAttributeException) {
	    requestAttributes.add(AutoCorrectJobSetting.AUTO_CORRECT_ON)
	    Logger.finer("Copy job ${copyJob.mJobId} not verified ${e.mProhibitionJobSetting}; ${e.message} in session ${session.id}")
	} catch (e: CopyResponseException) {
	    requestAttributes.add(AutoCorrectJobSetting.AUTO_CORRECT_ON)
	    Logger.finer("Copy job ${copyJob.mJobId} not verified ${e.mErrors}; ${e.message} in session ${session.id}")
	}

	// A null handler means the copy job is already finished, and a non-null mRestCopyJobApi means
	// a REST job was already created for this handler.
	val started = copyJob.mHandler.let { handler ->
	    if (handler == null) {
		throw IllegalStateException("Cannot copy after copying is completed.")
	    }
	    if (handler.mRestCopyJobApi != null) {
		throw CopyException("Can not start copy(), because running copy process.")
	    }
	    // subscribe to job events and create the job directly through the REST API
	    with (FunctionMessageDispatcher.mInstance) {
		// The event subscription is started once and shared under this lock, the handler is
		// registered only when an id exists, and the block yields the id or null.
		synchronized(mAsyncEvHandlers) {
		    if (mSubscribedId == null) {
			mSubscribedId = mCopyAsyncEventReceiver.startReceiveJobEvent()
		    }
		    if (mSubscribedId != null) {
			mAsyncEvHandlers.add(handler)
		    }
		    mSubscribedId
		}
	    }?.let { subscribedId ->
		val requestHeader = RequestHeader()
		requestHeader.headers["X-Subscription-Id"] = subscribedId
		val appId = SmartSDKApplication.getProductId()
		requestHeader.headers["X-Application-Id"] = appId
		val requestBody = CreateJobRequestBody()
		requestBody.setBooleanValue("validateOnly", false)
		// The request body's jobSetting map is reused if present, otherwise an insertion-ordered
		// map is created and attached before applyToJobSetting fills it from requestAttributes.
		var jobSettingMap = requestBody.getObjectValue("jobSetting") as MutableMap<String, Any>?;
		if (jobSettingMap == null) {
		    jobSettingMap = LinkedHashMap()
		    requestBody.setObjectValue("jobSetting", jobSettingMap);
		}
		handler.applyToJobSetting(JobSetting(jobSettingMap), requestAttributes)
		val request = Request()
		request.header = requestHeader
		request.body = requestBody
		try {
		    val response = handler.mRestCopyApi.createJob(request)
		    val rd = response.response
		    // Only status 201 counts as success: the job id is stored on the outer job under its
		    // lock, mRestCopyJobApi is set and event dispatch starts; any other status unregisters
		    // the handler and yields false, which becomes a CopyException below.
		    if (rd.statusCode == 201 ) {
			val createJobResponseBody = response.body
			val jobId = createJobResponseBody.getStringValue("jobId")
			val handlerListener = handler.listener
			val job = (handlerListener as CopyJobListenerImpl).outer
			synchronized(job) {
			    job.mJobId = jobId
			}
			handler.mRestCopyJobApi = Job(jobId)
			handler.startJobEventDispatcher(jobId)
			true
		    } else {
			FunctionMessageDispatcher.mInstance.removeAsyncJobEventListener(handler)
			false
		    }
		} catch (e: IOException) {
		    // Every failure path unregisters the handler from the dispatcher before throwing, so
		    // it receives no events for a job that was never created.
		    FunctionMessageDispatcher.mInstance.removeAsyncJobEventListener(handler)
		    throw CopyException(e.message)
		} catch (e: InvalidResponseException) {
		    // Only a 400 response carrying the exclusive-settings message becomes a
		    // CopyAttributeException, and every other invalid response becomes a
		    // CopyResponseException.
		    if (e.response.statusCode == 400 && e.hasBody()) {
			for (errors in e.body.errors) {
			    if ("error.exclusive_job_settings" == errors.messageId) {
				FunctionMessageDispatcher.mInstance.removeAsyncJobEventListener(handler)
				throw CopyAttributeException(errors.message)
			    }
			}
		    }
		    FunctionMessageDispatcher.mInstance.removeAsyncJobEventListener(handler)
		    throw CopyResponseException(e)
		}
	    } ?: run {
		// Reached when no subscription id could be obtained.
		FunctionMessageDispatcher.mInstance.removeAsyncJobEventListener(handler)
		throw CopyException("Can not start copy(), because SDKService doesn't return a response.")
	    }
	}
	if (!started) {
	    throw CopyException("Copy job ${copyJob.mJobId} not started in session ${session.id}")
	}
    }
}
