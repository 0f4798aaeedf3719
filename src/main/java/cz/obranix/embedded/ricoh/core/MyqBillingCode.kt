/*
 * Billing code with a job id and an optional project id. toString prints the decimal parts and
 * toString36 the base-36 ones; for example, jobId 100 and userId 35 give 2s and z.
 */
package cz.obranix.embedded.ricoh.core

open class MyqBillingCode(userId: Int, val jobId: String, val projectId: Int?) : BillingCode(userId) {

    private fun getJobId36(): String {
        // A jobId that is not a decimal long, such as L5, is kept as is.
        return jobId.toLongOrNull()?.toString(radix = 36) ?: jobId
    }

    val prefix36: String
        get() = "${MAGIC_STRING}$DELIMITER${getJobId36()}"

    override fun toString(): String {
        return "${MAGIC_STRING}$DELIMITER$jobId$DELIMITER$userId$DELIMITER$projectId"
    }

    fun toString36(): String {
        return "$prefix36$DELIMITER${userId.toString(radix = 36)}$DELIMITER${projectId?.toString(radix = 36)}"
    }
}
