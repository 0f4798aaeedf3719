/*
 * Builds one device scan job from the active scan profile and handles it from start to cleanup.
 * The init block turns the profile's ScanParams option codes into the request attributes kept in
 * requestAttributes. prepareEasyAction validates the profile with the server and offers folder
 * browsing. startJob then verifies those attributes, subscribes the job's handler to the SDK event
 * dispatcher and creates the job. From then on, the anonymous ScanJobListener reacts to job
 * events: completion uploads the stored pages, and cancel or abort ends the job record. A
 * processing stop is passed to the ScanListener, which can call back into resolvePaperJam through
 * its scan field.
 */
package cz.obranix.embedded.ricoh.device

import android.app.Activity
import cz.obranix.embedded.core.Language
import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.MyqException
import cz.obranix.embedded.core.PropManager
import cz.obranix.embedded.core.device.ScanParams
import cz.obranix.embedded.core.gui.GuiManager
import cz.obranix.embedded.core.net.serverlink.ServerApi
import cz.obranix.embedded.core.net.serverlink.SubmitScanForm
import cz.obranix.embedded.core.session.KLoginSession
import cz.obranix.embedded.core.session.ProjectsManager
import cz.obranix.embedded.core.session.ScanProfile
import cz.obranix.embedded.core.session.scanprofile.destination.getBrowsableDestination
import cz.obranix.embedded.ricoh.app.DeviceCapability
import cz.obranix.embedded.ricoh.core.RicohJobRecordsManager
import cz.obranix.embedded.ricoh.core.RicohLoginSession
import cz.obranix.embedded.ricoh.frontend.AlertActivity
import cz.obranix.embedded.ricoh.frontend.FolderBrowserEnabledActivity
import cz.obranix.embedded.ricoh.frontend.RicohActivity

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.util.LinkedList

import jp.co.velralio.ssdk.sample.function.common.SmartSDKApplication
import jp.co.velralio.ssdk.sample.function.common.attribute.AutoCorrectJobSetting
import jp.co.velralio.ssdk.sample.function.common.attribute.OriginalSide
import jp.co.velralio.ssdk.sample.function.common.attribute.ScanDevice
import jp.co.velralio.ssdk.sample.function.scan.ScanImage
import jp.co.velralio.ssdk.sample.function.scan.ScanJob
import jp.co.velralio.ssdk.sample.function.scan.attribute.HashScanRequestAttributeSet
import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanAttributeException
import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanException
import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanRequestAttribute
import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanRequestAttributeSet
import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanResponseException
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.AutoDensity
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.FileSetting
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.JobMode
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.ManualDensity
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.MixedSizeMode
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.NoneCompressionStoreTemporary
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.OmitBlankPage
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.OriginalOrientation
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.OriginalSize
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.PdfSetting
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.ScanColor
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.ScanJobFilingInfo
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.ScanJobScanningInfo
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.ScanJobStateReason
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.ScanJobStateReasons
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.ScanMethod
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.ScanResolution
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.WaitTimeForNextOriginal
import jp.co.velralio.ssdk.sample.function.scan.event.ScanJobEvent
import jp.co.velralio.ssdk.sample.function.scan.event.ScanJobListener
import jp.co.velralio.ssdk.sample.function.scan.impl.job.ScanJobMessageDispatcher
import jp.co.velralio.ssdk.sample.function.scan.impl.service.FunctionMessageDispatcher
import jp.co.velralio.ssdk.sample.wrapper.common.ArrayElement
import jp.co.velralio.ssdk.sample.wrapper.common.ErrorResponseBody
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException
import jp.co.velralio.ssdk.sample.wrapper.common.Request
import jp.co.velralio.ssdk.sample.wrapper.common.RequestHeader
import jp.co.velralio.ssdk.sample.wrapper.common.RequestQuery
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.CreateJobRequestBody
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.CreateJobResponseBody
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.FilePathResponseBody
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Job
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.JobSetting

import kotlinx.coroutines.CancellationException

/**
 * A single scan job of an Easy Action: builds the scan request from the parameters of the active scan profile,
 * validates the profile with the server, handles the scanning events (continuing, finishing or canceling the job)
 * and uploads the scanned files to the server when the job completes.
 */
class Scan(internal val session: RicohLoginSession, private val scanListener: ScanListener) : EasyAction {

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this listener
     * exists before init registers it. Each of the three end callbacks (completed, canceled,
     * aborted) calls releaseJobResources and easyScanJobFinished, so the job record is closed on
     * each of those paths.
     */
    private val scanJobListener = object : ScanJobListener {

        /**
         * Submits the scanned files to the server on the I/O thread.
         */
        override fun jobCompleted(event: ScanJobEvent?) {
            Logger.finer("JobCompleted $event in session ${session.id}")

            session.launchIO {
                // The same ScanImage is used both to list the page paths and to delete the stored
                // files afterwards. Deletion therefore targets the job whose pages were just read.
                val scanImg = ScanImage(scanJob)
                try {
                    // filedPageCount is the upper bound for the page loop. With a count of 0 the
                    // loop body never runs, and a form with no file parts is submitted.
                    val fileCount = (scanJob.getJobAttribute(ScanJobFilingInfo::class.java) as ScanJobFilingInfo).filedPageCount
                    val scannedFiles = getScannedFiles(scanImg, fileCount)
                    // The form reads session.activeScanProfile at completion time, not at
                    // construction time. The project id is null when no project was selected.
                    val form = SubmitScanForm(
                        session.activeScanProfile,
                        session.userInfo.user.id,
                        PropManager.getInstance().terminalId,
                        ProjectsManager.getInstance().lastSelectedProject?.id,
                    )
                    // Each path becomes a RicohFileStream part source. The same path list also
                    // builds the RicohMultiPartForm passed to submitScan below.
                    form.addPartSources(scannedFiles.map { RicohFileStream(it) })
                    ServerApi.getInstance().submitScan(session.activeScanProfile.id, form, RicohMultiPartForm(scannedFiles))
                } catch (ex: Exception) {
                    // Failures from page listing, form building or upload are logged and shown to
                    // the user but not rethrown, so the device cleanup below still runs.
                    Logger.error("Exception when submitting scanned files to server in session ${session.id}. Job $event", ex)
                    GuiManager.getInstance().showMessage(Language.Msg(Language.Gui.str("MSG_SCAN_FAILED") + "\n" + ex.message, 3))
                }
                // Delete the scanned files of the job on the device
                try {
                    // This runs after both a successful and a failed upload. Only IOException and
                    // InvalidResponseException are caught here; any other exception type leaves
                    // the coroutine before the two calls below.
                    scanImg.mJob.deleteFile(Request())
                } catch (e: IOException) {
                    Logger.debug("scan:ScanImg:$e")
                } catch (e: InvalidResponseException) {
                    Logger.debug("scan:ScanImg:$e")
                }
                // Resources are released only after the delete request, because that request goes
                // through the job.
                scanJob.releaseJobResources()
                // This pairs with easyScanJobStarted at the end of startJob.
                RicohJobRecordsManager.getInstance().easyScanJobFinished()
            }
        }

        override fun jobCanceled(event: ScanJobEvent?) {
            Logger.finer("JobCanceled $event in session ${session.id}")
            // A cancel releases the job, ends its record and shows no message.
            scanJob.releaseJobResources()
            RicohJobRecordsManager.getInstance().easyScanJobFinished()
        }

        override fun jobAborted(event: ScanJobEvent?) {
            Logger.finer("JobAborted $event in session ${session.id}")
            // The job is released and its record ended before the message is built, so
            // handleAbortedJob only reports to the user.
            scanJob.releaseJobResources()
            RicohJobRecordsManager.getInstance().easyScanJobFinished()
            // Reasons come from ScanJobStateReasons first. When these are missing or empty, the
            // filing state reasons of ScanJobFilingInfo are used instead. When both are empty,
            // null is passed and the message is just the failure text.
            val stateReasons =
                event?.mAttributeSet?.mAttributes?.get(ScanJobStateReasons::class.java) as ScanJobStateReasons?
            val reasons = stateReasons?.reasons?.takeIf {
                it.isNotEmpty()
            } ?: (event?.mAttributeSet?.mAttributes?.get(ScanJobFilingInfo::class.java) as ScanJobFilingInfo?)?.filingStateReasons?.reasons?.takeIf { it.isNotEmpty() }
            handleAbortedJob(reasons)
        }

        // Pending and processing events are only logged and change no state.
        override fun jobPending(event: ScanJobEvent?) {
            Logger.debug("JobPending $event in session ${session.id}")
        }

        override fun jobProcessing(event: ScanJobEvent?) {
            Logger.debug("JobProcessing $event in session ${session.id}")
        }

        override fun jobProcessingStop(event: ScanJobEvent?) {
            Logger.finer("JobProcessingStop $event in session ${session.id}")

            // The scanning info carries both the stop reasons and scannedCount, which
            // handleStoppedJob forwards to the listener callbacks.
            val jobInfo = event?.mAttributeSet?.mAttributes?.get(ScanJobScanningInfo::class.java) as ScanJobScanningInfo

            handleStoppedJob(jobInfo)
        }


        /**
         * Returns the paths of the scanned files on the device, page by page.
         */
        fun getScannedFiles(scanImg: ScanImage, countPage: Int): List<String> {
            // Paths are collected in page order, starting at page 1.
            val scannedFiles = LinkedList<String>()
            // For example, a count of 3 asks for pageNo 1, 2 and 3, unless an earlier page ends
            // the loop.
            for (i in 1..countPage) {
                val query = RequestQuery()
                query.queries["pageNo"] = Integer.toString(i)
                // The device is asked for the local path of the page's file, not for its content.
                query.queries["getMethod"] = "filePath"
                val request = Request()
                request.query = query
                // A failed request yields null, which ends the listing while keeping the pages
                // gathered so far.
                val fileUrl: String? = try {
                    (scanImg.mJob.getFilePath(request).body as FilePathResponseBody).getStringValue("filePath")
                } catch (e: IOException) {
                    Logger.debug("scan:ScanImg:$e")
                    null
                } catch (e: InvalidResponseException) {
                    Logger.debug("scan:ScanImg:$e")
                    null
                }
                if (fileUrl == null) {
                    return scannedFiles
                }
                val file = File(fileUrl)
                // Only paths that exist on the local file system are returned. The first missing
                // file ends the listing.
                if (file.exists()) {
                    scannedFiles.add(fileUrl)

                    // get file name without extension
                    var name = file.name
                    // For example, "file.pdf" becomes "file". A name without a dot is kept as it
                    // is.
                    val pos = name.lastIndexOf(".")
                    if (pos != -1) {
                        name = name.substring(0, pos)
                    }

                    // a file named "file" is the last one
                    if (name == "file") {
                        // The path was already added above, so this file is part of the result.
                        // With a count of 5 and page 1 named file.pdf, the result has one entry.
                        break
                    }
                } else {
                    return scannedFiles
                }
            }
            return scannedFiles
        }
    }

    /**
     * Assigned once in init before any other use, so it is initialized on every constructed Scan.
     */
    internal lateinit var scanJob: ScanJob

    /**
     * Filled by the setters during init. startJob may add AUTO_CORRECT_ON and then copies every
     * attribute into the create-job request body.
     */
    private val requestAttributes: ScanRequestAttributeSet = HashScanRequestAttributeSet()

    /**
     * Scan listener reporting the scan results and errors to the GUI.
     * Extended by [ContinuousScanListener] for continuous scanning.
     */
    open class ScanListener {

        /**
         * The scan whose paper jams are resolved in [onRecoverableError].
         */
        var scan: Scan? = null


        /**
         * Called when the job stopped on an error of the scanner.
         * Default implementation shows the proper message to the user.
         */
        open fun onError(reason: ScanJobStateReason, scannedCount: Int) {
            // Reasons are matched by their ordinal in ScanJobStateReason
            val msgText = when (reason.ordinal) {
                // These ordinals are a wider set than in handleAbortedJob, which maps only 1, 2, 9
                // and 30 to the same message.
                30, 14, 13, 9, 2, 1 -> Language.Gui.str("MSG_ERR_HDD_FULL")
                40 -> Language.Gui.str("MSG_SCANNER_OPEN")
                28 -> Language.Gui.str("MSG_ERR_SCAN_USER_CANCEL")
                else -> Language.Gui.str("ERR_UNKNOWN_ERROR") + ": " + reason
            }
            GuiManager.getInstance().showMessage(Language.Msg(msgText, 3))
        }

        /**
         * Called when the job stopped because the document is missing. This is a basic implementation.
         */
        open fun onOriginalMissing(reason: ScanJobStateReason, scannedCount: Int) {
            // The same text is shown whatever the reason or the scanned count.
            GuiManager.getInstance().showMessage(Language.Msg(Language.Gui.str("MSG_NO_DOCUMENT"), 3))
        }

        /**
         * Called when the job stopped on a recoverable error of the scanner => Paper jam
         */
        open fun onRecoverableError(reason: ScanJobStateReason, scannedCount: Int) {
            // The scan field must be set to this Scan for the jam popup to appear. While it is
            // null, nothing happens here.
            scan?.resolvePaperJam(Language.Gui.str("MSG_MEDIA_JAM"), scannedCount)
        }
    }

    /**
     * Scan listener with support for the continuous scan.
     */
    abstract class ContinuousScanListener : ScanListener() {
        /**
         * Called when the scanner waits for the next batch of originals.
         */
        abstract fun onNextBatch(reason: ScanJobStateReason, scannedCount: Int)
    }

    /**
     * Produces "name:value, " for each attribute, keeping the trailing separator. It is used only
     * for the log line at the end of init.
     */
    private fun attributesToString(attrs: ScanRequestAttributeSet): String {
        val sb = StringBuilder()
        for (a in attrs.list) {
            sb.append(a.name).append(":").append(a.value).append(", ")
        }
        return sb.toString()
    }

    init {
        val job = ScanJob()
        // Registration happens under the list's lock, and the contains check keeps the listener
        // from being added twice.
        synchronized(job.mJobListeners) {
            if (!job.mJobListeners.contains(scanJobListener)) {
                job.mJobListeners.add(scanJobListener)
            }
        }
        scanJob = job

        // With this mode the pages stay on the device after scanning; jobCompleted reads their
        // paths and then deletes them.
        requestAttributes.add(JobMode.SCAN_AND_STORE_TEMPORARY)
        // The profile's parameters are read once here. Later changes of the active profile do not
        // alter the attributes of this job.
        val scanParams = session.activeScanProfile.scanParams

        setRemoveBlankPages(scanParams)
        setResolution(scanParams)
        setSize(scanParams)
        setColor(scanParams)
        setFormat(scanParams)
        setOriginalOrientation(scanParams)
        setDensity(scanParams)
        // setSides and setContinuous both add a ScanDevice value. For a continuous job both values
        // are added, and setContinuous adds its value last.
        setSides(scanParams)
        setContinuous(scanParams)

        Logger.finer("Scan Attributes: ${attributesToString(requestAttributes)} in session ${session.id}")
    }

    /**
     * Resolves a paper jam by opening a popup letting the user continue, finish or cancel the job.
     */
    private fun resolvePaperJam(msg: String, scannedCount: Int) {
        // The popup is opened on the UI coroutine, and each button runs its job call on the I/O
        // coroutine. If no activity is visible, no popup is shown.
        session.launchUI {
            RicohActivity.visibleActivity?.openPopUp(
                msg + "\n" + Language.Gui.str("MSG_ERR_CHECK_INSTRUCTIONS"),
                *arrayOf(
                    AlertActivity.PopUpButton(Language.Gui.str("BTN_CONTINUE")) { session.launchIO { continueJob() } },
                    AlertActivity.PopUpButton(Language.Gui.str("LBL_FINISH")) { session.launchIO { endJob() } },
                    AlertActivity.PopUpButton(Language.Gui.str("BTN_CANCEL")) { session.launchIO { cancelJob() } },
                )
            )
        }
    }

    private fun handleAbortedJob(reasons: Set<ScanJobStateReason>?) {
        var msg = Language.Gui.str("MSG_SCAN_FAILED")
        // One line is appended per reason, in the set's iteration order. For example, ordinals 1
        // and 40 give the failure text, then the full-disk line, then the scanner-open line.
        reasons?.forEach {
            // Reasons are matched by their ordinal in ScanJobStateReason
            msg += "\n" + when (it.ordinal) {
                1, 30, 2, 9 -> Language.Gui.str("MSG_ERR_HDD_FULL")
                40 -> Language.Gui.str("MSG_SCANNER_OPEN")
                else -> Language.Gui.str("ERR_UNKNOWN_ERROR") + ": " + it
            }
        }
        Logger.warning("Scan job ${scanJob.mJobId} aborted in session ${session.id}: $msg")
        GuiManager.getInstance().showMessage(Language.Msg(msg, 3))

    }

    /**
     * Handles a stopped (paused) scan job according to the reasons it stopped for.
     */
    private fun handleStoppedJob(jobInfo: ScanJobScanningInfo) {
        // Null reasons lead to the cancel branch below. An empty set leads to no action at all.
        val reasons = jobInfo.scanningStateReasons?.reasons

        if (reasons != null) {
            // Each reason is handled in turn, so several reasons can trigger several callbacks and
            // several cancelJob calls.
            reasons.forEach { reason ->
                val sl = scanListener //shortcut
                // Reasons are matched by their ordinal in ScanJobStateReason
                when (reason?.ordinal) {
                    // A continuous listener is asked for the next batch. Any other listener only
                    // gets the missing-original message, and the job is not canceled in this
                    // branch.
                    24, 25 -> {
                        if (sl is ContinuousScanListener) {
                            sl.onNextBatch(reason, jobInfo.scannedCount)
                        } else {
                            sl.onOriginalMissing(reason, jobInfo.scannedCount)
                        }
                    }

                    // The default listener answers this with the paper jam popup through
                    // resolvePaperJam.
                    23 -> {
                        sl.onRecoverableError(reason, jobInfo.scannedCount)
                    }

                    // The missing-original message is always shown. After it, a continuous
                    // listener waits for the next batch, and otherwise the job is canceled.
                    29 -> {
                        sl.onOriginalMissing(reason, jobInfo.scannedCount)
                        if (sl is ContinuousScanListener) {
                            sl.onNextBatch(reason, jobInfo.scannedCount)
                        } else {
                            cancelJob()
                        }
                    }
                    else -> {
                        //All other reasons ends the Scan...
                        cancelJob()
                        // The cancel request is sent before the listener shows its error.
                        sl.onError(reason, jobInfo.scannedCount)
                    }
                }
            }
        } else {
            Logger.info("No reasons given; can't handle the failed job properly in session ${session.id}; canceling it: $jobInfo")
            cancelJob()
        }
    }

    // The settings below map the option codes of ScanParams to the scan request attributes
    private fun setColor(settings: ScanParams) {
        // Color code 701 gives GRAYSCALE for format 102, and otherwise a monochrome variant chosen
        // by image. Code 704 always uses setFullColor. For any other color code, format 102 uses
        // setFullColor and other formats use AUTO_COLOR. For example, color 0 with format 102 and
        // image 1002 gives COLOR_GLOSSY_PHOTO.
        when (settings.color) {
            701 -> {
                when (settings.format) {
                    102 -> {
                        requestAttributes.add(ScanColor.GRAYSCALE)
                    }
                    else -> {
                        when (settings.image) {
                            1001 -> {
                                requestAttributes.add(ScanColor.MONOCHROME_TEXT_PHOTO)
                            }
                            1002 -> {
                                requestAttributes.add(ScanColor.MONOCHROME_PHOTO)
                            }
                            1003 -> {
                                requestAttributes.add(ScanColor.MONOCHROME_TEXT)
                            }
                            else -> {
                                requestAttributes.add(ScanColor.MONOCHROME_TEXT_PHOTO)
                            }
                        }

                    }
                }
            }
            702 -> {
                requestAttributes.add(ScanColor.GRAYSCALE)
            }
            704 -> {
                setFullColor(settings)
            }
            else -> {
                when (settings.format) {
                    102 -> {
                        setFullColor(settings)
                    }
                    else -> {
                        requestAttributes.add(ScanColor.AUTO_COLOR)
                    }
                }
            }
        }
    }

    private fun setContinuous(settings: ScanParams) {
        // A continuous job waits indefinitely for more originals. Sides 304 and 305, which
        // setSides maps to SPREAD, use NORMAL scanning; all other sides use BATCH.
        if (settings.isContinuousJob()) {
            requestAttributes.add(WaitTimeForNextOriginal.INFINITE_WAIT)
            requestAttributes.add(ScanDevice.AUTO)

            requestAttributes.add(
                when (settings.sides) {
                    304, 305 -> ScanMethod.NORMAL
                    else -> ScanMethod.BATCH
                },
            )
        } else {
            // A single job does not wait for more originals and always scans with NORMAL.
            requestAttributes.add(WaitTimeForNextOriginal.DO_NOT_WAIT)
            requestAttributes.add(ScanMethod.NORMAL)
        }
    }

    private fun setDensity(settings: ScanParams) {
        // Only code 1201 turns auto density on. Any other value also adds a manual density
        // converted by DeviceCapability.convertDensity.
        if (settings.density == 1201) {
            requestAttributes.add(AutoDensity.ON)
        } else {
            requestAttributes.add(AutoDensity.OFF)
            requestAttributes.add(
                ManualDensity(
                    DeviceCapability.convertDensity(settings.density),
                ),
            )
        }
    }

    private fun setFormat(settings: ScanParams) {
        val fileSetting = FileSetting()
        // Multi-page output is on unless separation is 901. Format 102 below turns it off whatever
        // the separation.
        fileSetting.multiPageFormat = settings.separation != 901
        when (settings.format) {
            102 -> {
                fileSetting.fileFormat = 1
                fileSetting.compressionMethod = 6
                fileSetting.multiPageFormat = false
            }
            103 -> {
                fileSetting.fileFormat = 1
                // For format 103 the compression depends on the color code. Any color other than
                // 701 also adds NoneCompressionStoreTemporary(true).
                if (settings.color == 701) {
                    fileSetting.compressionMethod = 2
                } else {
                    fileSetting.compressionMethod = 1
                    requestAttributes.add(NoneCompressionStoreTemporary(true))
                }
            }
            // Format 105 adds a PdfSetting with high compression besides the file setting.
            105 -> {
                val pdfSetting = PdfSetting()
                fileSetting.fileFormat = 2
                fileSetting.compressionMethod = 6
                fileSetting.compressionLevel = 5
                pdfSetting.highCompressionPdf = true
                requestAttributes.add(pdfSetting)
            }
            else -> {
                // Unknown formats set only the file format and leave compression at the
                // FileSetting defaults.
                fileSetting.fileFormat = 2
            }
        }
        // Added only after all its fields are set.
        requestAttributes.add(fileSetting)
    }

    private fun setFullColor(settings: ScanParams) {
        // Image 1002 selects the glossy photo color; every other image code uses text and photo.
        if (settings.image == 1002) {
            requestAttributes.add(ScanColor.COLOR_GLOSSY_PHOTO)
        } else {
            requestAttributes.add(ScanColor.COLOR_TEXT_PHOTO)
        }
    }

    private fun setOriginalOrientation(settings: ScanParams) {
        // Only 1102 selects UNREADABLE; any other value, including unset ones, gives READABLE.
        if (settings.orientation == 1102) {
            requestAttributes.add(OriginalOrientation.UNREADABLE)
        } else {
            requestAttributes.add(OriginalOrientation.READABLE)
        }
    }

    private fun setRemoveBlankPages(settings: ScanParams) {
        // Only 1801 omits blank pages.
        if (settings.skipBlankPage == 1801) {
            requestAttributes.add(OmitBlankPage.ON)
        } else {
            requestAttributes.add(OmitBlankPage.OFF)
        }
    }

    private fun setResolution(settings: ScanParams) {
        requestAttributes.add(
            when (settings.resolution) {
                // Codes 501 and 507 both give 100 dpi, and 505 and 506 both give 600 dpi. Any
                // other code, for example 502, falls to 200 dpi.
                501, 507 -> {
                    ScanResolution.DPI_100
                }
                503 -> {
                    ScanResolution.DPI_300
                }
                504 -> {
                    ScanResolution.DPI_400
                }
                505, 506 -> {
                    ScanResolution.DPI_600
                }
                else -> {
                    ScanResolution.DPI_200
                }
            },
        )
    }

    private fun setSides(settings: ScanParams) {
        requestAttributes.add(
            when (settings.sides) {
                // Only 302 and 303 select the document feeder. 304 and 305, the codes
                // exceptionHandler treats as booklet, give SPREAD with AUTO device selection.
                302 -> {
                    OriginalSide.TOP_TO_BOTTOM
                }
                303 -> {
                    OriginalSide.TOP_TO_TOP
                }
                304, 305 -> {
                    OriginalSide.SPREAD
                }
                else -> {
                    OriginalSide.ONE_SIDE
                }
            },
        )
        requestAttributes.add(
            when (settings.sides) {
                302, 303 -> {
                    ScanDevice.ADF
                }
                else -> {
                    ScanDevice.AUTO
                }
            },
        )
    }

    private fun setSize(settings: ScanParams) {
        // In mixed mode the size code is ignored. Otherwise DeviceCapability.convertSize turns the
        // size code into an attribute.
        if (settings.mixedSize == 1701) {
            requestAttributes.add(OriginalSize.MIXED)
            requestAttributes.add(MixedSizeMode.RANDOM)
        } else {
            requestAttributes.add(DeviceCapability.convertSize(settings.size))
        }
    }

    /**
     * Validates the scan profile with the server and cancels the scan with an exception if the profile is not ok to scan.
     */
    @Throws(IOException::class)
    private fun validateScanProfile() {
        // A non-null result means the server rejected the profile.
        val validationMsg = ServerApi.getInstance().validateScanProfile(session)
        if (validationMsg != null) {
            // The message is empty and the server text travels as the MyqException cause. As a
            // CancellationException it ends the calling coroutine as a cancellation.
            throw CancellationException("", MyqException(validationMsg.text))
        }
    }

    /**
     * Cancels the current job
     */
    fun cancelJob() {
        try {
            Logger.debug("Canceling scan job ${scanJob.mJobId} in session ${session.id}.")
            // Exceptions are logged and not rethrown, so the stop handling and popup buttons that
            // call this carry on.
            scanJob.cancelScanJob()
        } catch (e: Exception) {
            Logger.error("Exception when trying to cancel the job ${scanJob.mJobId} in session ${session.id}", e)
        }
    }

    /**
     * Continues the current job
     */
    fun continueJob() {
        try {
            Logger.debug("Continuing scan job ${scanJob.mJobId} in session ${session.id}.")
            // Resumes a stopped job, for example after a paper jam or a wait for the next batch.
            scanJob.continueScanJob(null)
        } catch (e: Exception) {
            Logger.error("Exception when trying to continue the job ${scanJob.mJobId} in session ${session.id}", e)
        }
    }

    /**
     * Finishes the current job
     */
    fun endJob() {
        try {
            Logger.debug("Finishing scan job ${scanJob.mJobId} in session ${session.id}.")
            scanJob.endScanJob()
        } catch (e: Exception) {
            Logger.error("Exception when trying to stop the job ${scanJob.mJobId} in session ${session.id}", e)
        }
    }

    /**
     * Shows a specific message when a booklet scan is refused because of the scan device; other exceptions go to the default handler.
     */
    override fun exceptionHandler(scanProfile: ScanProfile, e: Exception) {
        val sides = scanProfile.scanParams.sides
        when {
            // Booklet scan refused by the device because of the scan device
            sides in arrayOf(304, 305) && e is ScanResponseException && e.mErrors["error.cannot_accept_now"] == "scanDevice" -> {
                GuiManager.getInstance().showMessage(Language.Msg(Language.Gui.str("MSG_ERR_SCAN_BOOKLET_GLASS"), 3))
            }

            else -> super.exceptionHandler(scanProfile, e)
        }
    }

    @Throws(IOException::class)
    override suspend fun prepareEasyAction(activity: Activity): Boolean {
        // Validation throws before any folder browsing takes place.
        validateScanProfile()
        val activeScanProfile = session.activeScanProfile
        val folder = activeScanProfile.getBrowsableDestination()
        // Folder browsing is offered only when the profile has a browsable destination and the
        // activity supports it. A false result from browseFolders stops the action.
        if (folder != null && activity is FolderBrowserEnabledActivity) {
            if (!activity.browseFolders(folder))
                return false
        }
        return true
    }

    override fun startAction(profile: ScanProfile, activity: Activity, session: KLoginSession) {
        super.startAction(profile, activity, session)
    }

    /**
     * Configures and starts scanning.
     */
    override fun startJob() {
        Logger.debug("Starting scan job ${scanJob.mJobId} in session ${session.id}.")

        try {
            // Verification failing with ScanException does not stop the scan; AUTO_CORRECT_ON is
            // added to the request instead. Other exception types propagate.
            val result = scanJob.verify(requestAttributes)
            Logger.debug("Scan job ${scanJob.mJobId} verified: $result in session ${session.id}")
        } catch (e: ScanException) {
            requestAttributes.add(AutoCorrectJobSetting.AUTO_CORRECT_ON)
            Logger.finer("Scan job ${scanJob.mJobId} not verified in session ${session.id}; ${e.message}.")
        }
        val attributes = requestAttributes
        val job = scanJob
        // Is it doing a scan?
        val handler: ScanJobMessageDispatcher = job.mHandler
            ?: throw IllegalStateException("Cannot scan after scanning is completed.")
        // A handler that already holds a job refuses a second start, so startJob can create only
        // one job through this handler.
        if (handler.mJob != null) {
            throw ScanException("Can not start scan(), because running scan process.")
        }
        // Subscribe to the job events
        val dispatcher = FunctionMessageDispatcher.mInstance
        // The subscription id is created once and shared by all handlers. A handler joins
        // mAsyncEvHandlers only when an id exists, and all of this happens under one lock.
        val nVal = synchronized(dispatcher.mAsyncEvHandlers) {
            if (dispatcher.mSubscribedId == null) {
                dispatcher.mSubscribedId = dispatcher.mScanAsyncEventReceiver.startReceiveJobEvent()
            }
            val newVal = dispatcher.mSubscribedId
            if (dispatcher.mSubscribedId != null) {
                dispatcher.mAsyncEvHandlers.add(handler)
            }
            newVal
        }

        // Without a subscription the handler is removed again before the exception is thrown.
        if (nVal == null) {
            dispatcher.removeAsyncJobEventListener(handler)
            throw ScanException("Can not start scan(), because SDKService doesn't return a response.")
        }
        // Prepare the request header
        val requestHeader = RequestHeader().apply {
            // The subscription id links the job's events to this subscription, and the application
            // id comes from the product id.
            headers["X-Subscription-Id"] = nVal
            val app_id = SmartSDKApplication.getProductId()
            headers["X-Application-Id"] = app_id
        }
        // Prepare the request body
        val requestBody = CreateJobRequestBody()
        if (attributes != null) {
            // Each attribute's name and value go into the "jobSetting" map, which is created and
            // stored on the body when the first attribute is written.
            for (attr in attributes.collection) {
                (requestBody.getObjectValue("jobSetting") ?: let {
                    LinkedHashMap<String, Any>().apply {
                        requestBody.setObjectValue("jobSetting", this)
                    }
                }).let {
                    JobSetting(it).setValue(
                        attr.name,
                        (attr as ScanRequestAttribute).value,
                    )
                }
            }
        }
        // false asks the device to create the job rather than only check the settings.
        requestBody.setBooleanValue("validateOnly", false)
        // Request to SDKService
        val result = run result@{ var rurn = false
            try {
                val response = handler.mScanner.createJob(
                    Request().apply {
                        header = requestHeader
                        body = requestBody
                    },
                )
                // Only status 201 counts as success. The job id is stored on the job under its
                // lock, then on the handler, before event dispatch for that id starts.
                if (response.response.statusCode == 201) {
                    val wrJobId = (response.body as CreateJobResponseBody).getStringValue("jobId")
                    synchronized(job) {
                        job.mJobId = wrJobId
                    }
                    handler.mJob = Job(wrJobId)
                    handler.startJobEventDispatcher(wrJobId)
                    rurn = true
                }
            } catch (e: IOException) {
                // Every failure path removes the handler from the event listeners before throwing,
                // so the dispatcher does not keep a handler without a job.
                dispatcher.removeAsyncJobEventListener(handler)
                throw ScanException(e)
            } catch (e: InvalidResponseException) {
                // A 400 answer listing "error.exclusive_job_settings" becomes a
                // ScanAttributeException carrying the device message. Every other answer becomes a
                // ScanResponseException, which exceptionHandler can inspect.
                if (e.response.statusCode == HttpURLConnection.HTTP_BAD_REQUEST && e.hasBody()) {
                    val errors: ArrayElement<ErrorResponseBody.Errors> =
                        e.body.errors
                    for (error in errors) {
                        if (error.messageId == "error.exclusive_job_settings") {
                            dispatcher.removeAsyncJobEventListener(handler)
                            throw ScanAttributeException(error.message)
                        }
                    }
                }
                dispatcher.removeAsyncJobEventListener(handler)
                throw ScanResponseException(e)
            }
            // A non-201 status leaves the result false, so the handler is removed here too.
            if (!rurn) {
                dispatcher.removeAsyncJobEventListener(handler)
            }
            rurn
        }
        // A failed creation throws before the job record is started, so easyScanJobStarted runs
        // only for a created job.
        if (!result) {
            throw ScanException("Scan job ${scanJob.mJobId} not started in session ${session.id}")
        }
        // Register the started scan job
        RicohJobRecordsManager.getInstance().easyScanJobStarted(scanJob)
    }

}
