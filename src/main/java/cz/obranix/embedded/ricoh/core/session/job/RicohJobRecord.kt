/*
 * Records one job's type and flags and counts its pages into sheets, pairing face-down pages with
 * earlier face-up sheets when job accounting is not basic. The record returns RicohSheetCounters,
 * whose makeSheets supplies RicohSheets, so the addPage and lastSheet below take the place of the
 * inherited sheet logic. RicohSheets keeps nextFaceDownIndex as the next sheet that can take a
 * back side, so pages must reach addPage in print order for the pairing to match.
 */
package cz.obranix.embedded.ricoh.core.session.job

import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.session.job.JobRecord
import cz.obranix.embedded.core.session.job.PageInfo
import cz.obranix.embedded.ricoh.core.JOB_ACCOUNTING_BASIC
import cz.obranix.embedded.ricoh.core.RicohPropManager

class RicohJobRecord: JobRecord {

    var isCancelled: Boolean = false

    var jobType : Int = 0
    override fun getType(): Int {
        return jobType
    }

    override fun makeSheetCounters(): RicohSheetCounters {
        return RicohSheetCounters()
    }

    constructor()

    /**
     * A job counts as a panel job whenever the inherited myqJobId is null.
     */
    val isPanelJob: Boolean
        get() = myqJobId == null

    /**
     * Routes scan pages to the inherited scan handler and every other page to the print handler,
     * based on the flag fixed when the RicohPageInfo was built.
     */
    fun processPage(pageInfo: RicohPageInfo) {
        if (pageInfo.isScan) {
            processScanPage(pageInfo)
        } else {
            processPrintPage(pageInfo)
        }
    }

    var scheduledToFinish: Boolean = false

    /**
     * Each assignment, null included, is logged at debug level before it is stored.
     */
    var billingCodeLabel: String? = null
        set(billingCodeLabel) {
            Logger.debug("Setting billing code for $this = $billingCodeLabel");
            field = billingCodeLabel
        }

    var lastPageProcessedAt: Long = 0

    var isLegacy: Boolean = false

    var resetCounter = false

    /**
     * The id goes to the JobRecord constructor; the no-argument constructor leaves jobType at 0.
     */
    constructor(jobType:Int, id:String): super(id) {
        this.jobType = jobType
    }

    class RicohSheets: JobRecord.SheetCounters.Sheets() {

        override fun lastSheet() : JobRecord.SheetCounters.Sheets.Sheet {
            // The accounting mode is read on every call, so the basic path and the pairing path
            // can both occur within one job if the setting changes between pages.
            if (RicohPropManager.instance.jobAccounting() == JOB_ACCOUNTING_BASIC) {
                return super.lastSheet()
            } else {
                // Skips forward past sheets whose isDuplex() is false, stopping at the last index;
                // e.g. sheets [simplex, duplex] with index 0 stop at 1. If no later sheet is
                // duplex, the last sheet is returned anyway after the error log below.
                while (!sheets[nextFaceDownIndex].isDuplex() && nextFaceDownIndex < (sheets.size - 1)) {
                    nextFaceDownIndex++
                }
                if (nextFaceDownIndex == (sheets.size - 1) && !sheets[nextFaceDownIndex].isDuplex()) {
                    Logger.error("Can't add face down page. This is a bug. Please report. $nextFaceDownIndex, ${sheets.size}, ${sheets[nextFaceDownIndex].isDuplex()}")
                }
                return sheets[nextFaceDownIndex]
            }
        }

        private var nextFaceDownIndex = 0


        override fun addPage(pageInfo: PageInfo) {
            if (RicohPropManager.instance.jobAccounting() == JOB_ACCOUNTING_BASIC) {
                super.addPage(pageInfo)
                return
            }
            // Non-basic accounting requires a RicohPageInfo; any other PageInfo subtype fails this
            // cast.
            pageInfo as RicohPageInfo
            // A face-up page with resetCounter moves the pairing start past all existing sheets,
            // so later face-down pages can only land on sheets added from here on.
            if (pageInfo.resetCounter) {
                if (!pageInfo.isFaceUp) {
                    Logger.error("Face down page coming before face up page: $nextFaceDownIndex, ${sheets.size}")
                } else {
                    nextFaceDownIndex = sheets.size;
                }
            }
            val sheet: JobRecord.SheetCounters.Sheets.Sheet
            // Example: reset face-up A and face-up B add sheets 0 and 1 with index 0; face-down C
            // then writes its color as the back of sheet 0 (if that sheet reports duplex) and the
            // index becomes 1, and face-down D fills sheet 1. A face-down page with no sheet left
            // at or after the index starts a new sheet instead.
            if (!pageInfo.isFaceUp && nextFaceDownIndex < sheets.size) {
                sheet = lastSheet()
                sheet.back = pageInfo.color
                nextFaceDownIndex++
                if (nextFaceDownIndex > sheets.size) {
                    Logger.error("Face down page got behind the array size. This is a bug. Please report. $nextFaceDownIndex >= ${sheets.size}")
                }
            } else {
                sheet = addNewSheet(pageInfo)
            }
            // The sheet's duplex flag follows the latest page put on it, so a face-down page
            // overwrites the value set by its front.
            sheet.duplex = pageInfo.isDuplex
        }

        fun getNextFaceDownIndex(): Int {
            return nextFaceDownIndex
        }
    }


    class RicohSheetCounters: JobRecord.SheetCounters() {
        override fun makeSheets(): RicohSheets {
            return RicohSheets()
        }
    }


}
