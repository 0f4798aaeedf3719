package cz.obranix.embedded.core.net.dto.remotestorage.download

/**
 * Both fields are lateinit and must be set before reading.
 */
class RemoteFileRequest {

    /** File system reference. */
    lateinit var id: String

    /** File name. */
    lateinit var name: String

}
