/*
 * Scan profile destination field that holds a text value. It is browsable when it has a non-empty
 * file system reference and sub-folder browsing is enabled. A browsable field needs a value before
 * it counts as set, and it can describe its reference as a RemoteStorage. Fields are loaded from
 * JSON or copied from another field.
 */
package cz.obranix.embedded.core.session.scanprofile.destination

import cz.obranix.embedded.core.Utils
import cz.obranix.embedded.core.gui.dialog.Dialog
import cz.obranix.embedded.core.gui.dialog.DialogField
import cz.obranix.embedded.core.net.dto.remotestorage.RemoteStorage
import cz.obranix.embedded.core.scanprofile.field.Destination
import org.json.JSONObject

class StaticDestination : Destination {
    var value: String? = null
    var fileSystemReference: String? = null
    var browseSubFolders: Boolean

    constructor(src: JSONObject) : super() {
        browseSubFolders = false
        initialize(src)
    }

    constructor(src: StaticDestination) : super(src) {
        fileSystemReference = src.fileSystemReference
        browseSubFolders = src.browseSubFolders
    }

    override fun duplicate(dst: Dialog): DialogField {
        return StaticDestination(this)
    }

    override fun initialize(json: JSONObject?) {
        // A null object leaves every field unchanged, including the base class state.
        if (json == null) return
        super.initialize(json)
        fileSystemReference = json.optString("fileSystemReference")
        browseSubFolders = json.optBoolean("browseSubFolders", false)
    }

    val isBrowsable: Boolean
        get() = !fileSystemReference.isNullOrEmpty() && browseSubFolders

    override fun setValue(o: Any?) {
        value = o?.toString()
    }

    override fun getValue(): Any? = value

    /**
     * Non-browsable fields always count as set; a browsable field needs a non-empty value.
     */
    override fun isValueSet(): Boolean =
        !(isBrowsable && value.isNullOrEmpty())

    override fun isValid(): Boolean =
        super.isValid() && !Utils.isNullOrEmpty(name)

    val remoteStorage: RemoteStorage?
        get() {
            var result: RemoteStorage? = null
            // Null unless browsable; being browsable guarantees that fileSystemReference is
            // non-null, so the assertion below holds.
            if (isBrowsable) {
                result = RemoteStorage()
                result.fileSystemReference = fileSystemReference!!
                result.browseSubFolders = browseSubFolders
                result.name = name
            }
            return result
        }
}
