package cz.obranix.embedded.ricoh.device

import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.net.serverlink.ResultCallback

/**
 * Reports the outcome of submitting the scanned files to the server.
 */
class RicohMultiPartForm(private val files: List<String>) : ResultCallback {

    override fun onSuccess() {
        Logger.debug("Scanned files submitted: $files")
    }

    override fun onFailure(ex: Exception) {
        Logger.warning("Submitting scanned files $files failed", ex)
    }
}
