/*
 * Carries whether a job preview is ready, plus its image stream.
 */
package cz.obranix.embedded.core.net.dto.printjobs

import java.io.InputStream

data class JobPreviewImageResponse(
    val previewReady: Boolean = false,
    val imageStream: InputStream? = null
)
