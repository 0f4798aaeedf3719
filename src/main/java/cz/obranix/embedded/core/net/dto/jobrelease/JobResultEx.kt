/*
 * Turns a job's result code into a localized message by looking up a text key with str.
 */
package cz.obranix.embedded.core.net.dto.jobrelease

import cz.obranix.embedded.core.Language.Gui.str

fun JobResult.toErrorMessage(): String {
    // Each known failure code has its own key. RESULT_OK has no branch of its own, so a successful
    // result also reaches else. For example, code 9 gives the unknown-error text followed by ":
    // 9".
    return when (result) {
        JobResult.RESULT_ERROR_GENERAL -> str("MSG_ERROR_GENERAL")
        JobResult.RESULT_ERROR_INVALID -> str("MSG_ERROR_JOB_INVALID")
        JobResult.RESULT_ERROR_STATE -> str("MSG_ERROR_JOB_STATE")
        JobResult.RESULT_ERROR_RESOURCES -> str("MSG_ERROR_JOB_RESOURCES")
        JobResult.RESULT_ERROR_JOB_FILTERS -> str("MSG_ERROR_JOB_FILTER")
        JobResult.RESULT_ERROR_POLICY -> str("MSG_ERROR_JOB_POLICY")
        JobResult.RESULT_ERROR_ACCESS_RIGHTS -> str("MSG_ERROR_ACCESS_RIGHTS")
        JobResult.RESULT_ERROR_INVALID_PROJECT -> str("MSG_ERROR_INVALID_PROJECT")
        else -> str("ERR_UNKNOWN_ERROR") + ": " + result
    }
}
