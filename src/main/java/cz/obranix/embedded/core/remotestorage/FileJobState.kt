/*
 * Lists the states a file job entry can hold; new entries start at DOWNLOADING.
 */
package cz.obranix.embedded.core.remotestorage

enum class FileJobState {

    DOWNLOADING,

    DOWNLOADED,

    DOWNLOAD_FAILED,

    READY_TO_PRINT,

    CREDIT_RECHARGE_PENDING,

    PRINTED,

    SKIPPED_FAILED

}
