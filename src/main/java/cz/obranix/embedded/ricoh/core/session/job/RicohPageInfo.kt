/*
 * Turns one DetectionEvent into page attributes: events whose count type is not 0, 2 or 4 are
 * taken as scan pages, and the rest as print pages. Scan pages get a size from scanSize and fixed
 * values (unknown media, simplex, face up), so they never enter face-down pairing. Print pages
 * take their size, paper kind, duplex flag and face from the event's strings, and color is parsed
 * the same way for both kinds.
 */
package cz.obranix.embedded.ricoh.core.session.job

import cz.obranix.embedded.core.session.job.PageInfo

import jp.co.velralio.isdk.sdkservice.auth.custom.tracking.DetectionEvent

class RicohPageInfo(event: DetectionEvent): PageInfo() {
    val isScan: Boolean

    val isFaceUp: Boolean
    init {
        if (event.countType != 0 && event.countType != 2 && event.countType != 4) {
            isScan = true
            format = parseScanFormat(event.scanSize)
            mediaType = "unknown"
            isDuplex = false
            isFaceUp = true
        } else {
            isScan = false
            format = parseFormat(event.paperSize)
            mediaType = event.paperKind
            // Only exact lowercase matches count; any other bothSides or duplexMode value, null
            // included, gives simplex or face down respectively.
            isDuplex = "duplex" == event.bothSides
            isFaceUp = "face1" == event.duplexMode
        }
        color = parseColor(event.colorMode)
    }

    /**
     * Stays false unless set after construction; RicohSheets.addPage reads it to restart face-down
     * pairing.
     */
    var resetCounter: Boolean = false

    /**
     * A missing mode gives -1, distinct from 0 for any unrecognized string; "color" and
     * "two_color" share the same code.
     */
    private fun parseColor(colorModeStr: String?): Int {
        return when (colorModeStr) {
            null -> -1
            "color" -> 1
            "two_color" -> 1
            "single_color" -> 5
            else -> 0
        }
    }

    /**
     * Portrait and landscape names map to the same code, ledger shares 6 with size_11x17, and
     * size_9hx11 shares 8 with na_letter; unknown names fall to 10.
     */
    private fun parseFormat(format: String): Int {
        return when {
            "iso_a3" == format       || "iso_a3_landscape" == format     -> 0
            "iso_a4" == format       || "iso_a4_landscape" == format     -> 1
            "iso_a5" == format       || "iso_a5_landscape" == format     -> 2
            "jis_b4" == format       || "jis_b4_landscape" == format     -> 3
            "jis_b5" == format       || "jis_b5_landscape" == format     -> 4
            "size_8x13" == format    || "size_8x13_landscape" == format  -> 5
            "ledger" == format       || "size_11x17" == format           ||
                                        "size_11x17_landscape" == format -> 6
            "na_legal" == format     || "na_legal_landscape" == format   -> 7
            "na_letter" == format    || "na_letter_landscape" == format  ||
                                        "size_9hx11" == format           ||
                                        "size_9hx11_landscape" == format -> 8
            "invoice" == format      || "invoice_landscape" == format    -> 9
            else -> 10
        }
    }

    /**
     * Null or any other value maps to 10, the same fallback parseFormat uses.
     */
    private fun parseScanFormat(scanSize: String?): Int {
        return when (scanSize) {
            "large" -> 0
            "small" -> 1
            else -> 10
        }
    }
}
