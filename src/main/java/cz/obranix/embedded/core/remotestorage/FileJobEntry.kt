/*
 * Tracks one file within a task: its key and name, its current state, and the job id and print job
 * once known. State starts at DOWNLOADING.
 */
package cz.obranix.embedded.core.remotestorage

import cz.obranix.embedded.core.session.job.PrintJob

class FileJobEntry(
    val key: FileJobKey,
    val fileName: String,
    var state: FileJobState = FileJobState.DOWNLOADING,
    var jobId: Int? = null,
    var printJob: PrintJob? = null
) {

    /**
     * An entry waiting on a credit recharge still counts as printable.
     */
    val isPrintable get() = (this.state == FileJobState.READY_TO_PRINT) || (this.state == FileJobState.CREDIT_RECHARGE_PENDING)

    override fun toString(): String {
        return "FileJobEntry(fileName='$fileName', state=$state, jobId=$jobId, printJob=$printJob)"
    }


}
