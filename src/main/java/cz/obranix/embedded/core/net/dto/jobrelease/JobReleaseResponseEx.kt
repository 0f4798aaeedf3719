/*
 * Builds a user message for a partial release: a line with the failed job count, then one line per
 * distinct failing result code.
 */
package cz.obranix.embedded.core.net.dto.jobrelease

import cz.obranix.embedded.core.Language.Gui.str
import cz.obranix.embedded.core.Utils

val JobReleaseResponse.jobResultErrorMessage: String
    get() {
        // jobs must be non-null here, or !! throws.
        val failedJobs = jobs!!
            .filter { !it.isSuccessFul }

        // One message per distinct result code
        val errorMessage = failedJobs.distinctBy { it.result }.joinToString(separator = "\n") {
            it.toErrorMessage()
        }

        // For example, failed results 4, 4 and 6 give a count of 3 followed by two message lines.
        return Utils.formatVocabulary(str("MSG_ERROR_PARTIAL_PRINT"), arrayOf(failedJobs.size.toString())) + "\n" + errorMessage
    }
