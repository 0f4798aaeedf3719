/*
 * Converts a device's original size names to integer codes, and converts codes on to SDK sizes and
 * density steps. The list constructor works out which codes in 1301..1314 are missing, whether
 * mixed is offered and a default code. confirmInitialized marks an instance ready and raises a
 * core event; NONE and the true constructor call it, but the list constructor does not.
 */
package cz.obranix.embedded.ricoh.app

import cz.obranix.embedded.core.event.CoreEvent
import jp.co.velralio.ssdk.sample.function.attribute.MediaSizeName
import jp.co.velralio.ssdk.sample.function.common.attribute.OriginalSize

class DeviceCapability {

    companion object {
        /**
         * Built on first companion use, so that first use also raises the core event.
         */
        val NONE = DeviceCapability(true)

        /**
         * Portrait and landscape names share one code, e.g. iso_a4_landscape gives 1303; auto
         * gives 1301, and any other string, including mixed, gives 1300.
         */
        fun convertSize(originalSize: String): Int {
            return when {
                originalSize == "iso_a3" -> 1302
                originalSize == "iso_a3_landscape" -> 1302
                originalSize == "iso_a4" -> 1303
                originalSize == "iso_a4_landscape" -> 1303
                originalSize == "iso_a5" -> 1304
                originalSize == "iso_a5_landscape" -> 1304
                originalSize == "iso_a6" -> 1305
                originalSize == "iso_a6_landscape" -> 1305
                originalSize == "jis_b4" -> 1306
                originalSize == "jis_b4_landscape" -> 1306
                originalSize == "jis_b5" -> 1307
                originalSize == "jis_b5_landscape" -> 1307
                originalSize == "jis_b6" -> 1308
                originalSize == "jis_b6_landscape" -> 1308
                originalSize == "size_8hx13" -> 1309
                originalSize == "size_8hx13_landscape" -> 1309
                originalSize == "ledger" -> 1310
                originalSize == "na_letter" -> 1311
                originalSize == "na_letter_landscape" -> 1311
                originalSize == "na_legal" -> 1312
                originalSize == "na_legal_landscape" -> 1312
                originalSize == "invoice" -> 1313
                originalSize == "invoice_landscape" -> 1313
                originalSize == "mexico_oficio" -> 1314
                originalSize == "mexico_oficio_landscape" -> 1314
                originalSize == "auto" -> 1301
                else -> 1300
            }
        }

        /**
         * Maps a code back to a media size, e.g. 1303 gives ISO_A4; 1300, 1301 and any code
         * outside 1302..1314 fall to OriginalSize.AUTO.
         */
        fun convertSize(originalSize: Int): OriginalSize {
            val mediaSizeName = when (originalSize) {
                1302 -> MediaSizeName.ISO_A3_LANDSCAPE
                1303 -> MediaSizeName.ISO_A4
                1304 -> MediaSizeName.ISO_A5
                1305 -> MediaSizeName.ISO_A6
                1306 -> MediaSizeName.JIS_B4_LANDSCAPE
                1307 -> MediaSizeName.JIS_B5
                1308 -> MediaSizeName.JIS_B6
                1309 -> MediaSizeName.SIZE_8HX13
                1310 -> MediaSizeName.LEDGER
                1311 -> MediaSizeName.NA_LETTER
                1312 -> MediaSizeName.NA_LEGAL_LANDSCAPE
                1313 -> MediaSizeName.INVOICE
                1314 -> MediaSizeName.MEXICO_OFICIO_LANDSCAPE
                else -> null
            }
            return if (mediaSizeName != null) OriginalSize(mediaSizeName) else OriginalSize.AUTO
        }

        /**
         * Turns a density code into a signed step, e.g. 1203 gives -2 and 1208 gives 3; 1205 and
         * unlisted codes give 0.
         */
        fun convertDensity(density: Int): Int {
            return when (density) {
                1202 -> -3
                1203 -> -2
                1204 -> -1
                1206 -> 1
                1207 -> 2
                1208 -> 3
                else -> 0
            }
        }

        /**
         * The device's array of names; a missing array gives an empty list.
         */
        fun getArray(array: List<String>?): List<String> = array ?: emptyList()
    }

    /**
     * Kept when no recognized name is found; 1303 is the iso_a4 code.
     */
    var defaultSize: Int = 1303
        private set

    var mixedSizeSupported: Boolean = false
        private set

    var missingSizes = setOf<Int>()
        private set

    var initialized: Boolean = false
        private set

    constructor()

    constructor(skipDetection: Boolean): this() {
        if (skipDetection) confirmInitialized()
    }

    /**
     * Leaves initialized false until the caller runs confirmInitialized.
     */
    constructor(originalSizeList: List<String>): this() {
        val allSizes = (1301..1314).toSet()
        val foundSizes = originalSizeList.map { convertSize(it) }.toSet()
        // The 1300 of unrecognized names lies outside the range, so it never shrinks the result.
        // For example, a list of iso_a4 and mixed leaves 13 missing codes and sets
        // mixedSizeSupported to true.
        missingSizes = allSizes.minus(foundSizes)
        mixedSizeSupported = originalSizeList.contains("mixed")
        // The first recognized name in list order wins; if no name is recognized, the default
        // size is kept.
        defaultSize = originalSizeList.map{ convertSize(it) }.firstOrNull { it != 1300 } ?: defaultSize
    }

    /**
     * Sets the flag before raising the event.
     */
    fun confirmInitialized() {
        initialized = true
        CoreEvent.getInstance().invoke(131072)
    }
}
