/*
 * Outcome of releasing one job: the job id and a result code, where 0 (RESULT_OK) means success
 * and the companion's other codes name failures.
 */
package cz.obranix.embedded.core.net.dto.jobrelease

class JobResult {
    var jobId = 0
    var result = 0

    val isSuccessFul: Boolean
        get() = result == RESULT_OK

    companion object {
        // Job Release user facing error codes
        const val RESULT_OK = 0x0000
        /**
         * The failure codes run from 1 to 8. JobResultEx maps each to a message key, and any other
         * value falls back to an unknown-error text.
         */
        const val RESULT_ERROR_GENERAL = 0x0001
        const val RESULT_ERROR_INVALID = 0x0002
        const val RESULT_ERROR_STATE = 0x0003
        const val RESULT_ERROR_RESOURCES = 0x0004
        const val RESULT_ERROR_JOB_FILTERS = 0x0005
        const val RESULT_ERROR_POLICY = 0x0006
        const val RESULT_ERROR_ACCESS_RIGHTS = 0x0007
        const val RESULT_ERROR_INVALID_PROJECT = 0x0008
    }
}
