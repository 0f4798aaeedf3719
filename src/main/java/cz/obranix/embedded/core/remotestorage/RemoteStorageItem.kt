/*
 * Represents a remote storage entry whose identity rests on its reference alone.
 */
package cz.obranix.embedded.core.remotestorage

open class RemoteStorageItem(
    val name: String,
    val reference: String,
    val kind: StorageKind,
    val releaseOptions: Map<String, String>? = null
) {

    /**
     * Two items are equal only if they have the same runtime class and equal references. Name,
     * kind and options are ignored, so items that differ only by name are equal.
     */
    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            javaClass != other?.javaClass -> false
            else -> reference == (other as RemoteStorageItem).reference
        }
    }

    override fun hashCode(): Int {
        return reference.hashCode()
    }

    override fun toString(): String {
        return "RemoteStorageItem(name='$name', reference='$reference', kind=$kind, releaseOptions=$releaseOptions)"
    }

}
