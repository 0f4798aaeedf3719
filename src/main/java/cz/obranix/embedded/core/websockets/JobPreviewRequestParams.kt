/*
 * Preview request for one job, with an output format and a target width and height.
 */
package cz.obranix.embedded.core.websockets

data class JobPreviewRequestParams(
        var jobId: Int = 0,
        var format: String? = null,
        var width: Int = 0,
        var height: Int = 0
)
