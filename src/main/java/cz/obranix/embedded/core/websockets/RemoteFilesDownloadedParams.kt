/*
 * Outcome of one remote download task: success, file id and name, user and an optional job id.
 * toString throws until both lateinit file fields are set.
 */
package cz.obranix.embedded.core.websockets

class RemoteFilesDownloadedParams {
    var downloadingTaskId: Int = 0
    var success: Boolean = false
    lateinit var fileId: String
    lateinit var fileName: String
    var jobId: Int? = null
    var userId: Int = 0

    override fun toString(): String {
        return "RemoteFilesDownloadedMessageData(downloadingTaskId=$downloadingTaskId, success=$success, fileId=$fileId, fileName='$fileName', jobId=$jobId, userId=$userId)"
    }
}
