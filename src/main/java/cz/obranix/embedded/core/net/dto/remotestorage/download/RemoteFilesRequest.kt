package cz.obranix.embedded.core.net.dto.remotestorage.download

/**
 * files must be assigned before reading; projectId and releaseOptions are optional.
 */
class RemoteFilesRequest {

    /** Files */
    lateinit var files: Array<RemoteFileRequest>

    /** Project id */
    var projectId: Int? = null

    /** Print files release options. */
    var releaseOptions: Map<String, Any>? = null

}
