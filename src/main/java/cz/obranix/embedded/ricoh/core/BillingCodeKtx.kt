package cz.obranix.embedded.ricoh.core

import cz.obranix.embedded.core.Logger

const val MAGIC_STRING = "MyQ"
const val MAGIC_STRING_INDEX = 0
const val JOB_ID_INDEX = 1
const val USER_ID_INDEX = 2
const val PROJECT_ID_INDEX = 3
const val NUM_TOKENS = PROJECT_ID_INDEX + 1
const val DELIMITER = "_"
const val UNAUTHENTICATED_USER_ID = 99999999
const val UNAUTHENTICATED_USER_ID_STRING = "99999999"

private fun getJobId(base36: String): String {
    // Parses base 36. A negative value is written with an "L" prefix, so "-z" becomes "L35".
    val longId = base36.toLong(36)
    return if (longId < 0) "L${-longId}" else longId.toString()
}

/**
 * Converts a [String] to a [BillingCode] created from a MyQ BillingCode created from the [String] if
 * possible or to a [BillingCode] created from the [String] using [String.toIntOrNull] and
 * [BillingCode.BillingCode]  instead. Returns null if the [String] cannot be converted to an [Int].
 */
fun String.toBillingCode(): BillingCode? {
    // A string in MyQ format takes priority; otherwise a plain decimal user ID is accepted.
    return this.toMyqBillingCode()
            ?: this.toIntOrNull()?.let { BillingCode(it) }
}

/**
 * Converts a [String] to a [MyqBillingCode] if possible or returns null otherwise.
 */
fun String.toMyqBillingCode(): MyqBillingCode? {
    val start = "${MAGIC_STRING}$DELIMITER"
    try {
        if (this.startsWith(start, ignoreCase = true)) {
            // The prefix match ignores case, but the split is on "_" exactly. For example,
            // "MyQ_1a_2s_33" gives job 46, user 100 and project 111.
            val parts = this.split(DELIMITER)

            // if any of the mandatory parts is missing or invalid, this throws
            val userId = parts[USER_ID_INDEX].toInt(radix = 36)
            val jobId = getJobId(parts[JOB_ID_INDEX])
            // The project is optional; a missing or invalid project becomes null instead of
            // failing.
            val projectId = parts.getOrNull(PROJECT_ID_INDEX)?.toIntOrNull(radix = 36)

            return MyqBillingCode(userId, jobId, projectId)
        }
    } catch (e: Exception) {
        // Missing parts, bad digits and overflow all end here and return null.
        Logger.debug("Cannot parse billing code $this", e)
    }
    return null
}
