/*
 * Describes a remote storage: its file-system reference and name, and whether subfolder browsing
 * and file deletion are enabled.
 */
package cz.obranix.embedded.core.net.dto.remotestorage

class RemoteStorage {
    lateinit var fileSystemReference: String

    var browseSubFolders: Boolean = false

    var deleteFiles: Boolean = false

    lateinit var name: String

    override fun toString(): String {
        return "RemoteStorage(fileSystemReference='$fileSystemReference', browseSubFolders=$browseSubFolders, deleteFiles=$deleteFiles, name='$name')"
    }
}
