/*
 * Lists the failure causes that a file job event can report.
 */
package cz.obranix.embedded.core.remotestorage

enum class FileJobError {

    DOWNLOAD_FAILED,

    CORRUPTED_FILE,

    NOT_COMPATIBLE,

    CREDIT_RECHARGE_PENDING,

    CREDIT_QUOTA,

    CREDIT_QUOTA_SPENT

}
