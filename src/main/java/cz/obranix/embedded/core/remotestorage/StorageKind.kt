package cz.obranix.embedded.core.remotestorage

/**
 * Kind of an item in remote storage browser. [STORAGE] items are remote root folders, typically represent an external
 * or internal storages. Typically, should be shown by unique icon in lists. [DIR] items represent normal folders.
 * Typically, shown in lists with a folder icon. [FILE] items represent printable files. Should be shown with files
 * icon or with file thumbnail or with file extension icon on the UI.
 */
enum class StorageKind { FILE, DIR, STORAGE }
