/*
 * Reports progress or failure for one file in a task, with the count of files still remaining.
 */
package cz.obranix.embedded.core.remotestorage

import cz.obranix.embedded.core.net.dto.Resources

data class FileJobEvent(
    val taskId: Int,
    val fileId: String,
    val fileName: String,
    val jobId: Int?,
    val remainingFiles: Int,
    val error: FileJobError?,
    val errorReason: String?,
    val resources: Resources?
) {

    /**
     * Takes the task and file ids from the entry's key, plus its name and current job id. The
     * entry's state is not carried over.
     */
    constructor(
        entry: FileJobEntry,
        remainingFiles: Int,
        error: FileJobError? = null,
        errorReason: String? = null,
        resources: Resources? = null
    )
            : this(
        entry.key.taskId,
        entry.key.fileId,
        entry.fileName,
        entry.jobId,
        remainingFiles,
        error,
        errorReason,
        resources
    )

}
