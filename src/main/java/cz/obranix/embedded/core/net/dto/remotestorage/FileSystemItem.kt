/*
 * Holds one remote file-system entry and fills typed fields as the raw ones are set. Assigning
 * kind sets trueKind from its uppercased text, and assigning lastModified sets trueLastModified
 * from it.
 */
package cz.obranix.embedded.core.net.dto.remotestorage

import cz.obranix.embedded.core.Utils
import cz.obranix.embedded.core.remotestorage.StorageKind
import java.util.Date

class FileSystemItem {
    lateinit var id: String

    lateinit var name: String

    var kind: String? = null
        set(value) {
            field = value
            // A null kind leaves trueKind unchanged. Text that names no StorageKind constant makes
            // valueOf throw IllegalArgumentException.
            value?.let { this.trueKind = StorageKind.valueOf(it.uppercase()) }
        }

    lateinit var trueKind: StorageKind

    var lastModified: String? = null
        set(value) {
            field = value
            this.trueLastModified = value?.run { Utils.parseIso8601DateTime(this) }
        }

    var trueLastModified: Date? = null

    var size: Int = 0

    var mimeType: String? = null

    var releaseOptions: Map<String, String>? = null

    override fun toString(): String {
        return "FileSystemItem(id=$id, name=$name, kind=$trueKind, lastModified=$trueLastModified, size=$size, mimeType=$mimeType)"
    }
}
