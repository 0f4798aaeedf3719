package cz.obranix.embedded.core.remotestorage

/**
 * Root item represents a remote storage on the device providing files for printing.
 * [name] Is a name of the remote storage, it is gather from device, should be shown as printing source source to the
 * user. [reference] is unique identifier of the remote storage, it should not be shown to an user.
 * See [RemoteStorageManager].
 *
 * @property browseSubFolders if folder browsing allowed
 * @property deleteFiles if files deletion allowed
 */
class RemoteStorageRootItem
/**
 * @param name name of the remote storage
 * @param reference technical identifier of the remote storage
 */(name: String, reference: String, val browseSubFolders: Boolean, val deleteFiles: Boolean) : RemoteStorageItem(name, reference, StorageKind.STORAGE) {

    override fun toString(): String {
        // Puts the two permission flags before the base description, e.g.
        // "RemoteStorageRootItem(browseSubFolders=true, deleteFiles=false) " followed by the base
        // text.
        return "RemoteStorageRootItem(browseSubFolders=$browseSubFolders, deleteFiles=$deleteFiles) ${super.toString()}"
    }
}
