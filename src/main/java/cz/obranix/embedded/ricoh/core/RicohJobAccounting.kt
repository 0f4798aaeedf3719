/*
 * Reconciles a Ricoh job's locally counted print sheets with the machine's job log entry.
 * deductJammedSheets(JobRecord) fetches the last job log through the REST client, picks the
 * machine log that matches the job's billing code label or MyQ billing code prefix, and hands it
 * to the two-argument overload. That overload compares the logged total with the counted
 * impressions and, on a mismatch, works out how many simplex, duplex, mono and color sheets were
 * jammed, then flags that many sheets in the job's own list. replaceProcessedPages instead
 * discards the job's counters and rebuilds them from the log's per-size and per-color page counts.
 * Log paper size names and color modes are turned into the integer codes the sheets use by
 * convertFormat and convertColor.
 */
package cz.obranix.embedded.ricoh.core

import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.session.job.JobRecord
import cz.obranix.embedded.core.session.job.PageInfo
import cz.obranix.embedded.ricoh.backend.RestClientFactory
import cz.obranix.embedded.ricoh.core.session.job.RicohJobRecord
import cz.obranix.embedded.ricoh.job.log.dto.JobLog
import cz.obranix.embedded.ricoh.job.log.dto.MachineLog
import cz.obranix.embedded.ricoh.job.log.dto.SubLogProperty
import kotlinx.coroutines.runBlocking

// Deduct jammed pages for the last job and replace processed pages with job log entry data
class RicohJobAccounting {
    /**
     * Subtracts every counted sheet from the logged counters in place: one color page per side
     * that is not -1 (an empty side) and one sheet per format. Afterwards a negative value means
     * more was counted than logged, and a key missing from the log starts at -1 through decrease.
     * It also returns the counted sheets by kind as [sMono, sColor, dMono, dColor, dMixed]. A
     * front code other than 0 or 1 is logged and left out of every kind, but it is still
     * subtracted.
     */
    private fun calculateJammedSheets(
        sheets: List<JobRecord.SheetCounters.Sheets.Sheet>,
        formatCounts: HashMap<Int, Int>,
        colorCounts: HashMap<Int, Int>
    ): Array<Int> {
        var sMono = 0
        var sColor = 0
        var dMono = 0
        var dColor = 0
        var dMixed = 0

        for (sheet in sheets) {
            var color = sheet.front
            if (color != -1) {
                decrease(colorCounts, color)
            }
            color = sheet.back
            if (color != -1) {
                decrease(colorCounts, color)
            }
            color = sheet.front
            // With front 0, any back other than -1 or 0 counts as mixed; with front 1, any back
            // other than -1 or 0 counts as duplex color.
            if (color == 0) {
                if (sheet.back == -1) sMono++
                else if (sheet.back == 0) dMono++
                else dMixed++
            } else if (color == 1) {
                if (sheet.back == -1) sColor++
                else if (sheet.back == 0) dMixed++
                else dColor++
            } else {
                Logger.error("Unexpected color: " + sheet.front)
            }
            decrease(formatCounts, sheet.format)
        }
        Logger.debug(
            "Sheet counters: sMono: $sMono, sColor: $sColor, dMono: $dMono, dColor: $dColor, dMixed: $dMixed"
        )
        Logger.debug("Jammed counters: $formatCounts, $colorCounts")
        return arrayOf<Int>(sMono, sColor, dMono, dColor, dMixed)
    }

    /**
     * Only codes 0 and 1 are read by the jammed calculation; 3 is folded into 1 by
     * deductJammedSheets, and unknown modes get key 5, which nothing reads.
     */
    private fun convertColor(color: String): Int {
        return when (color) {
            "blackandwhite" -> 0
            "fullcolor" -> 1
            "dichrome" -> 3
            else -> 5
        }
    }

    /**
     * Stores the decremented value, so repeated calls on a missing key give -1, -2 and so on;
     * callers here ignore the returned value.
     */
    private fun decrease(counters: HashMap<Int, Int>, key: Int): Int {
        val count: Int? = counters[key]
        val decrementedValue: Int = if (count != null) count - 1 else -1
        counters.put(key, decrementedValue)
        return decrementedValue
    }

    /**
     * "fullcolor:4" gives (1, 4); a missing or non-numeric count throws inside the try and gives
     * null, so the caller skips the entry. Text after a second colon is ignored.
     */
    private fun parseColor(color: String): Pair<Int, Int>? {
        return try {
            val parts: List<String> = color.split(":")
            Pair<Int, Int>(convertColor(parts[0]), parts[1].toInt())
        } catch (e: Exception) {
            Logger.error("Can't parse color: $color")
            null
        }
    }

    /**
     * Walks the list in order and marks each sheet jammed against the first category that still
     * has budget and matches its sides, stopping once every budget is spent. The parameters are
     * copied into vars so they can count down, and zero or negative budgets select nothing. Budget
     * left over, because the list held too few sheets of that kind, is only logged.
     */
    private fun removeSheets(
        sheets: List<JobRecord.SheetCounters.Sheets.Sheet>,
        sMono: Int, sColor: Int, dMono: Int, dColor: Int, dMixed: Int
    ) {
        var sMono: Int = sMono
        var sColor: Int = sColor
        var dMono: Int = dMono
        var dColor: Int = dColor
        var dMixed: Int = dMixed
        Logger.debug("Removing pages: S mono: $sMono, S color: $sColor, D mono: $dMono, D color: $dColor, D mixed: $dMixed")
        for (sheet in sheets) {
            if (!(sMono > 0 || sColor > 0 || dMono > 0 || dColor > 0 || dMixed > 0)) break
            if (sMono > 0 && sheet.front == 0 && sheet.back == -1) {
                sheet.isJammed = true
                sMono--
                Logger.debug("Removing sMono; remains: $sMono")
                continue
            }
            if (sColor > 0 && sheet.front == 1 && sheet.back == -1) {
                sheet.isJammed = true
                sColor--
                Logger.debug("Removing sColor; remains: $sColor")
                continue
            }
            if (dMono > 0 && sheet.front == 0 && sheet.back == 0) {
                sheet.isJammed = true
                dMono--
                Logger.debug("Removing dMono; remains: $dMono")
                continue
            }
            if (dColor > 0 && sheet.front == 1 && sheet.back == 1) {
                sheet.isJammed = true
                dColor--
                Logger.debug("Removing dColor; remains: $dColor")
                continue
            }
            if (dMixed > 0 && ((sheet.front == 0 && sheet.back == 1) || (sheet.front == 1 && sheet.back == 0))) {
                sheet.isJammed = true
                dMixed--
                Logger.debug("Removing dMixed; remains: $dMixed")
            }
        }
        if (sMono > 0 || sColor > 0 || dMono > 0 || dColor > 0 || dMixed > 0) {
            Logger.error("These pages weren't removed: sMono: $sMono, sColor: $sColor, dMono: $dMono, dColor: $dColor, dMixed: $dMixed")
        }
    }

    /**
     * Unrecognized names fall back to 1, the same code as a4, so their counts share a4's key.
     */
    fun convertFormat(format: String): Int {
        return when (format) {
            "letter" -> 8
            "halfLetter" -> 9
            "a3" -> 0
            "a4" -> 1
            "a5" -> 2
            "b4" -> 3
            "b5" -> 4
            "9x12inch" -> 5
            "doubleLetter" -> 6
            "legal" -> 7
            else -> 1
        }
    }

    // Corrects the job's sheet counters against its job log entry by marking jammed sheets
    fun deductJammedSheets(job: RicohJobRecord, mLog: MachineLog) {
        // The mode check is repeated so that direct calls also do nothing unless advanced
        // accounting is configured.
        if (RicohPropManager.instance.jobAccounting() != JOB_ACCOUNTING_ADVANCED) return
        val destPlot: SubLogProperty? = mLog.getSubLogProperty("destination.plot")
        if (destPlot != null) {
            // A missing value and a non-numeric value both become null.
            val numberOfTotalPrintedPages: Int? = destPlot.getLogValue("plotPrintPages")?.toIntOrNull()
            if (numberOfTotalPrintedPages == null) {
                // No total in the job log; mark all sheets as jammed
                for (sheet in job.sheetCounters.prints.sheets) {
                    sheet.isJammed = true
                }
                Logger.info("There is no number of total printed pages in JobLog of $job; all sheets are set as jammed")
                return
            }
            val totalImpressions: Int = job.sheetCounters.prints.totalImpressions
            if (totalImpressions == numberOfTotalPrintedPages) {
                Logger.finer("No discrepancy; no correction needed for $job; totalImpressions: ${totalImpressions}")
                return
            } else {
                Logger.info("There is discrepancy between counted sheets and JobLog; correcting accounting of $job; should be: $numberOfTotalPrintedPages; is: $totalImpressions")
                // Paper format counters from the job log, e.g. "a4:10"
                val paperStat: HashMap<Int, Int> = HashMap<Int, Int>()
                val plotPaperSizeCounts = destPlot.getLogValues("plotPaperSizeCount")
                val formatsAndCounts: ArrayList<Pair<Int, Int>> = ArrayList<Pair<Int, Int>>()
                for (count in plotPaperSizeCounts) {
                    parseFormat(count)?.let { formatsAndCounts.add(it) }
                }
                for (format in formatsAndCounts) {
                    // put overwrites, so when two entries map to the same code (an unknown name
                    // and a4, for instance), only the last count is kept.
                    paperStat.put(format.first, format.second)
                }

                // colorStat contains color counters from job log
                val colorStat: HashMap<Int, Int> = HashMap<Int, Int>()
                val colorCounts = destPlot.getLogValues("plotColorModeCount")
                val colorsAndCounts: ArrayList<Pair<Int, Int>> = ArrayList<Pair<Int, Int>>()
                for (count in colorCounts) {
                    parseColor(count)?.let { colorsAndCounts.add(it) }
                }
                for (count in colorsAndCounts) {
                    colorStat.put(count.first, count.second)
                }

                // Approximate and additive mapping of dichrome pages to full color
                val dichrome: Int? = colorStat.remove(3)
                if (dichrome != null) {
                    val fullColor: Int? = colorStat.get(1)
                    colorStat.put(1, dichrome + (fullColor ?: 0))
                }
                Logger.info("Counters reported from JobLog: $paperStat, $colorStat")

                // Sanity check: there must be only one paper format
                if (paperStat.size > 1) {
                    Logger.warning("Multiple formats in the job; no correction possible")
                    return
                }

                // Calculate current counters
                val sheets: List<JobRecord.SheetCounters.Sheets.Sheet> = job.sheetCounters.prints.sheets
                // After this call paperStat and colorStat hold logged minus counted values and no
                // longer hold log values.
                val sheetsCounters: Array<Int> = calculateJammedSheets(sheets, paperStat, colorStat)
                var sMono: Int = sheetsCounters[0]
                var sColor: Int = sheetsCounters[1]
                var dMono: Int = sheetsCounters[2]
                var dColor: Int = sheetsCounters[3]
                var dMixed: Int = sheetsCounters[4]

                // Calculate jammed sheets
                var jMono: Int = -(colorStat[0] ?: 0)
                var jColor: Int = -(colorStat[1] ?: 0)
                val jSheet: Int = -paperStat.values.sum()
                val jSimplex: Int = 2 * jSheet - jMono - jColor
                var jDuplex = ((jMono + jColor) - jSimplex) / 2
                Logger.debug("Jammed counters: jMono: $jMono, jColor: $jColor, jSheet: $jSheet, jSimplex: $jSimplex, jDuplex: $jDuplex")
                if (jDuplex * 2 + jSimplex != jMono + jColor) {
                    Logger.error("Jammed counters are not consistent: jMono: $jMono, jColor: $jColor, jSheet: $jSheet, jSimplex: $jSimplex, jDuplex: $jDuplex")
                }
                // When all jammed pages share one color, or none are duplex, the split is fixed
                // directly and no search is needed.
                if (jColor == 0) {
                    removeSheets(sheets, jSimplex, 0, jDuplex, 0, 0)
                    return
                }
                if (jMono == 0) {
                    removeSheets(sheets, 0, jSimplex, 0, jDuplex, 0)
                    return
                }
                if (jDuplex == 0) {
                    removeSheets(sheets, jMono, jColor, 0, 0, 0)
                    return
                }

                // Assume mixed sheets were jammed first; each takes one mono page, one color page
                // and one duplex sheet
                var deductedAllMixed = 0
                // The shortcuts above run first, so mixed sheets are considered only when mono,
                // color and duplex are all nonzero. jSimplex stays unchanged because mixed sheets
                // are duplex.
                if (dMixed > 0) {
                    deductedAllMixed = minOf(jMono, jColor, jDuplex, dMixed)
                    jMono -= deductedAllMixed
                    jColor -= deductedAllMixed
                    jDuplex -= deductedAllMixed
                    Logger.debug("Jammed counters (mixed deducted): jMono: $jMono, jColor: $jColor, jSheet: $jSheet, jSimplex: $jSimplex, jDuplex: $jDuplex")
                }

                // Search for a split of jammed simplex and duplex sheets into mono and color ones
                var remains: Boolean = true
                // Tries each count of jammed mono simplex sheets (dsm) and mono duplex sheets
                // (ddm), with the rest of each being color. The lower bounds keep dsc within
                // sColor and ddc within dColor, and the upper bounds are the counted mono sheets.
                // The first pair that matches the remaining mono and color pages is used. In the
                // example above, dsm runs from 1 to 3 and ddm is only 0; dsm 1 with ddm 0 gives 1
                // mono and 2 color pages, so one mono simplex sheet and one color duplex sheet are
                // marked.
                searchLoop@ for (dsm in maxOf(0, jSimplex - sColor)..sMono) {
                    val dsc = jSimplex - dsm
                    for (ddm in maxOf(0, jDuplex - dColor)..dMono) {
                        val ddc = jDuplex - ddm
                        Logger.debug("dsm: $dsm, dsc: $dsc, ddm: $ddm, ddc: $ddc")
                        if (ddm * 2 + dsm == jMono && ddc * 2 + dsc == jColor) {
                            removeSheets(sheets, dsm, dsc, ddm, ddc, deductedAllMixed)
                            remains = false
                            break@searchLoop
                        }
                    }
                }
                // With no match, no sheet is flagged on this path.
                if (remains) {
                    Logger.error("Can't find a combination of jammed pages: jMono: $jMono, jColor: $jColor, jSheet: $jSheet, jSimplex: $jSimplex, jDuplex: $jDuplex")
                }
            }
        } else {
            Logger.debug("No destination.plot in the JobLog; can't deduct jammed pages")
        }
    }

    // Determines if a given format is "large" based on the printer kind from JobLog
    fun isLarge(format: Int, printerKind: String?): Boolean = when (printerKind) {
        "a3"   -> format == 0 || format == 6
        "a4", "roll" -> true
        else   -> false
    }

    /**
     * Works on the client from RestClientFactory rather than on any job; nothing in this class
     * calls it, so callers decide when the cached log is dropped.
     */
    fun jammedSheetsDeducted() {
        // Clear the cached last job log
        val restClient = RestClientFactory.getRestClient()
        restClient.invalidateLastJobLogCache()
    }

    /**
     * Parses like parseColor but through convertFormat: "a4:10" gives (1, 10), "legal:3" gives (7,
     * 3) and an unknown name such as "x:2" gives (1, 2). Malformed entries are logged and return
     * null.
     */
    fun parseFormat(count: String): Pair<Int, Int>? {
        return try {
            val parts: List<String> = count.split(":")
            Pair<Int, Int>(convertFormat(parts[0]), parts[1].toInt())
        } catch (e: Exception) {
            Logger.error("Can't parse format: $count")
            null
        }
    }

    // Rebuilds the job's print sheet counters from the page counters reported in the job log
    fun replaceProcessedPages(job: RicohJobRecord, mLog: MachineLog) {
        Logger.debug("$job: replacing processed pages with job log entry data")
        // Any failure is only logged
        try {
            val destPlot: SubLogProperty? = mLog.getSubLogProperty("destination.plot")
            if (destPlot != null) {
                // Only the first kind value is used; when it is absent, printerKind stays null and
                // isLarge treats every format as small.
                val printerKind: String? = destPlot.getLogValues("plotPrintCountPlotKind").firstOrNull()

                // monochrome, large formats
                val monoLarge: Int = destPlot.getLogValues("plotPrintCountBKa").firstOrNull()?.toIntOrNull() ?: 0

                // monochrome, small formats
                val monoSmall: Int = destPlot.getLogValues("plotPrintCountBKb").firstOrNull()?.toIntOrNull() ?: 0

                // color, large formats
                var colorLarge: Int =
                    (destPlot.getLogValues("plotPrintCountFCa").firstOrNull()
                        ?.toIntOrNull() ?: 0) +
                    (destPlot.getLogValues("plotPrintCount1Ca").firstOrNull()
                        ?.toIntOrNull() ?: 0) +
                    (destPlot.getLogValues("plotPrintCount2Ca").firstOrNull()?.toIntOrNull() ?: 0)

                // color, small formats
                var colorSmall: Int =
                    (destPlot.getLogValues("plotPrintCountFCb").firstOrNull()
                        ?.toIntOrNull() ?: 0) +
                    (destPlot.getLogValues("plotPrintCount1Cb").firstOrNull()
                        ?.toIntOrNull() ?: 0) +
                    (destPlot.getLogValues("plotPrintCount2Cb").firstOrNull()?.toIntOrNull() ?: 0)
                Logger.debug("$job: printerKind=$printerKind, monoSmall=$monoSmall, monoLarge=$monoLarge, colorSmall=$colorSmall, colorLarge=$colorLarge")

                // Paper sheet counters from the job log, e.g. "a4:10"
                val sheetStat: HashMap<Int, Int> = HashMap<Int, Int>()
                // Duplicate format codes keep only the last count, as in deductJammedSheets.
                val plotPaperSizeCounts = destPlot.getLogValues("plotPaperSizeCount")
                val formatsAndCounts: ArrayList<Pair<Int, Int>> = ArrayList<Pair<Int, Int>>()
                for (count in plotPaperSizeCounts) {
                    parseFormat(count)?.let { formatsAndCounts.add(it) }
                }
                for (format: Pair<Int, Int> in formatsAndCounts) {
                    sheetStat.put(format.first, format.second)
                }

                // Count the number of sheets within large and small categories
                var largeSheets = 0
                var smallSheets = 0
                // Each logged size count is treated as a number of sheets and assigned to the
                // large or small class by isLarge.
                for (entry in sheetStat.entries) {
                    if (isLarge(entry.key, printerKind)) {
                        largeSheets += entry.value
                    } else {
                        smallSheets += entry.value
                    }
                }

                Logger.debug("$job: smallSheets=$smallSheets, largeSheets=$largeSheets")

                // Pages beyond one per sheet are counted as back sides of duplex sheets
                var duplexSmall = monoSmall + colorSmall - smallSheets
                // Example: monoSmall 3 and colorSmall 2 on 3 small sheets give duplexSmall 2, so
                // two sheets get a back page and one stays simplex.
                var duplexLarge = monoLarge + colorLarge - largeSheets

                Logger.debug("$job: simplexSmallSheets=${smallSheets - duplexSmall}, duplexSmallSheets=$duplexSmall, simplexLargeSheets=${largeSheets - duplexLarge}, duplexLargeSheets=$duplexLarge")

                // We have all that we need, let's do the replacement
                job.sheetCounters = job.makeSheetCounters()

                // Pages are dealt out sheet by sheet. A page is color while the color budget of
                // its size class lasts and mono after that, and a sheet gets its second page while
                // duplex budget remains. Continuing the example, sheet 1 gets color front and
                // back, sheet 2 mono front and back, and sheet 3 only a mono front. HashMap
                // iteration order decides which format receives the color and duplex pages first.
                for (entry in sheetStat.entries) {
                    for (i in 0 ..< entry.value) {
                        if (isLarge(entry.key, printerKind)) {
                            var color = 0
                            if (colorLarge > 0) {
                                colorLarge--
                                color = 1
                            }
                            // The third argument is false for a sheet's first page and true for
                            // its second.
                            job.processPrintPage(PageInfo(entry.key, "plain_paper", false, color))
                            // The post-decrement tests the old value, so back pages stop once the
                            // budget is used; a zero or negative budget (pages not exceeding
                            // sheets) adds none.
                            if (duplexLarge-- > 0) {
                                color = 0
                                if (colorLarge > 0) {
                                    colorLarge--
                                    color = 1
                                }
                                job.processPrintPage(PageInfo(entry.key, "plain_paper", true, color))
                            }
                        } else {
                            var color = 0
                            if (colorSmall > 0) {
                                colorSmall--
                                color = 1
                            }
                            job.processPrintPage(PageInfo(entry.key, "plain_paper", false, color))
                            if (duplexSmall-- > 0) {
                                color = 0
                                if (colorSmall > 0) {
                                    colorSmall--
                                    color = 1
                                }
                                job.processPrintPage(PageInfo(entry.key, "plain_paper", true, color))
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // The error is logged together with the exception, and nothing is rethrown to the
            // caller.
            Logger.error("Can't replace processed pages with job log entry data for $job", e)
        }
    }

    // Deducts jammed pages of the job using the last job log from the machine
    fun deductJammedSheets(job: JobRecord) {
        if (RicohPropManager.instance.jobAccounting() != JOB_ACCOUNTING_ADVANCED) return
        // Only print and copy jobs are deducted
        if (!job.isPrint && !job.isCopy) return
        if (!job.isPagesProcessed) {
            Logger.debug("No processed pages; no sense to deduct jammed pages for $job")
            return
        }
        // runBlocking holds the calling thread until the log has been fetched and the deduction
        // has finished.
        runBlocking {
            val restClient = RestClientFactory.getRestClient()
            val log: JobLog? = restClient.getLastJobLog()
            if (log != null) {
                // The cast throws ClassCastException for any other record type. The local val
                // shadows the parameter, so the calls below resolve to the overload that takes
                // RicohJobRecord and MachineLog.
                val job: RicohJobRecord = job as RicohJobRecord
                Logger.debug("Deducting jammed pages for $job")

                // BillingCodeLabel logged by the machine is present for local jobs
                val localJobBillingCode: String? = job.billingCodeLabel
                if (localJobBillingCode != null) {
                    Logger.debug("Local job with billing code label: $localJobBillingCode")
                    val mLogs: Array<MachineLog>? = log.machineLog
                    // Takes the first machine log with an equal label and ignores any later
                    // matches.
                    val mLog: MachineLog? = mLogs?.firstOrNull { it.billingCodeLabel == localJobBillingCode }
                    if (mLog != null) {
                        deductJammedSheets(job, mLog)
                        // return@runBlocking skips the error that is logged when no entry matched.
                        return@runBlocking
                    }
                    Logger.error("Can't find the job log with billing code label: $localJobBillingCode")
                } else {
                    // Non-local MyQ jobs need the job ID and the project ID
                    val uId: Int = job.myqUserId
                    val jId: String? = job.myqJobId
                    val pId: Int? = job.projectId
                    // Matching needs the job ID and project ID; the user ID is a non-nullable Int.
                    if (jId != null && pId != null) {
                        val myqBillingCode = MyqBillingCode(job.myqUserId, job.myqJobId, job.projectId)
                        Logger.debug("MyQ print job with billing code: $myqBillingCode (${myqBillingCode.toString36()})")
                        // BillingCode logged by the machine is present for NON-local jobs
                        val mLogs: Array<MachineLog>? = log.machineLog
                        val mLog: MachineLog? = mLogs?.firstOrNull {
                            // Compares only the start of the logged billing code with prefix36,
                            // ignoring case; entries without a billing code never match.
                            it.billingCode?.startsWith(myqBillingCode.prefix36, ignoreCase = true) == true
                        }
                        if (mLog != null) {
                            deductJammedSheets(job, mLog)
                            return@runBlocking
                        }
                        Logger.error("Can't find the job log with $myqBillingCode")
                    } else {
                        Logger.error("MyQ print $job not correctly set; can't deduct jammed pages ($uId, $jId, $pId)")
                    }
                }
            } else {
                Logger.error("Can't get the last job log; can't deduct jammed pages")
            }
        }
    }
}
