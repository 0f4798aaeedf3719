package cz.obranix.embedded.core.remotestorage

import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.TreeEntityManager
import cz.obranix.embedded.core.net.http.HttpException
import cz.obranix.embedded.core.session.KLoginSession

/**
 * Manager providing access to printer remote storages.
 *
 * The manager provides ability to browse printer remote storages content. Remote storage presents an internal or external storage
 * of the printer with files for printing.
 * @property session session to be used
 * @property onlyFolders if true than only folders will be returned when browsing storages
 * @property remoteStorages list of internal or external storages to browse
 */
class RemoteStorageManager constructor(
    session: KLoginSession,
    private val remoteStorages: List<RemoteStorageRootItem>,
    private val onlyFolders: Boolean = false,
) : TreeEntityManager<RemoteStorageItem, List<RemoteStorageItem>>(session) {
    /**
     * Contains all content of currently loaded [currentEntity]
     */
    private val itemCache: MutableMap<String, RemoteStorageItem> = HashMap()

    /**
     * Returns a file count in current container. Container can contain other folders and files. This method returns only file count.
     */
    fun currentFilesCount(): Int {
        var filesCount = 0
        for (storageItem in currentContent) {
            if (storageItem.kind == StorageKind.FILE) {
                // Pre-increment, then a sign check: if the count passes Int.MAX_VALUE it wraps to
                // a negative value, so this throws instead of returning a wrong count.
                if (++filesCount < 0) {
                    throw ArithmeticException("Count overflow has happened.")
                }
            }
        }
        return filesCount
    }

    /**
     * Deletes files correspond to input items using references contained by items.
     */
    suspend fun deleteFiles(files: Collection<RemoteStorageItem>): List<RemoteStorageItem> =
        session.withIO {
            Logger.debug("Deleting files $files")
            // Holds only the most recent failure; earlier failures are logged but not rethrown.
            var httpException: HttpException? = null
            // A failed delete does not stop the loop, so the remaining files are still attempted.
            for (file in files) {
                try {
                    session.myqSessionService.deleteFile(file.reference)
                } catch (e: HttpException) {
                    httpException = e
                    Logger.error("Failed to delete file $file", e)
                }
            }
            // The refresh runs before any rethrow, so the cached content reflects the deletions
            // that succeeded even when another one failed.
            val r = refreshContainer()
            httpException?.let { throw it }
            r
        }

    /**
     * Enters specified folder: a parent of the current container, the current container itself (refresh) or a folder
     * in the current container. Throws [IllegalArgumentException] if the reference is not found.
     */
    suspend fun enterFolder(reference: String): List<RemoteStorageItem> {
        val parents = parents
        // The last element of parents is excluded, so a reference matching it falls through to the
        // refresh and sub-folder checks below.
        val folders = parents.filterIndexed { index, it -> index != parents.size - 1 && it?.reference == reference }
        if (folders.isNotEmpty()) {
            // user enters proper parent from a complete path hierarchy, as many levels up as it is
            do goUp() while (this.currentEntity?.reference != reference)
            return currentContent
        }
        val currentEntity = currentEntity
        if (currentEntity?.reference == reference) {
            // refresh current folder
            return refreshContainer()
        }
        val subFolder = currentContent.firstOrNull { (it.kind == StorageKind.DIR || it.kind == StorageKind.STORAGE) && reference == it.reference }
        requireNotNull(subFolder) { "Reference '$reference' not found in current folder, not a parent or is not of kind 'DIR' or 'STORAGE'!" }
        return enterContainer(subFolder)
    }

    /**
     * Returns [RemoteStorageItem] associated with given file reference. It search current cache.
     * Can be null if was not found.
     */
    fun getEntity(reference: String): RemoteStorageItem? {
        return itemCache[reference]
    }

    override fun hasGoUp(): Boolean {
        // one level up for original storage could not be possible, avoid it
        return super.hasGoUp() && currentEntity !is RemoteStorageRootItem
    }

    /**
     * Initialize manager by entering selected remote storage folder.
     *
     * If only 1 folder is present in the list [remoteStorages], it will be set as the current container.
     */
    override suspend fun initManager() {
        rootContent = remoteStorages
        super.initManager()

        // With zero or several storages the manager stays at the root list; exactly one storage is
        // entered directly.
        if (rootContent.size != 1) {
            return
        }
        enterContainer(rootContent[0])
    }

    override suspend fun getContent(container: RemoteStorageItem?): List<RemoteStorageItem> {
        val content = super.getContent(container)
        // The cache holds only the most recently loaded container. If two items share a reference,
        // the later one wins.
        itemCache.clear()
        for (entity in content) {
            itemCache[entity.reference] = entity
        }
        return content
    }

    override fun getName(item: RemoteStorageItem?): String {
        // A null item yields the literal text "null", never a null string.
        return item?.name ?: "null"
    }

    override fun getSize(container: List<RemoteStorageItem>): Int {
        return container.size
    }

    override suspend fun readEntityList(parent: RemoteStorageItem?): List<RemoteStorageItem> {
        // The folder-only filter is sent as a numeric flag, 1 or 0. A null parent sends a null
        // reference.
        val fileSystem = session.myqSessionService.getFileSystem(parent?.reference, if (onlyFolders) 1 else 0)
        return fileSystem.items.map {
            RemoteStorageItem(it.name, it.id, it.trueKind, it.releaseOptions)
        }
    }
}
