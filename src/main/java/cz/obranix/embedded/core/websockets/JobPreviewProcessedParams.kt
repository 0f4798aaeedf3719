/*
 * Result of a preview request: a success flag and the request it answers, which may be null.
 */
package cz.obranix.embedded.core.websockets

data class JobPreviewProcessedParams(
        var success: Boolean = false,
        var requestParams: JobPreviewRequestParams? = null
)
