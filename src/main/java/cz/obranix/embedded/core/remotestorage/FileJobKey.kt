/*
 * Identifies a file job by its task id and file id together.
 */
package cz.obranix.embedded.core.remotestorage

data class FileJobKey(
    val taskId: Int,
    val fileId: String
)
