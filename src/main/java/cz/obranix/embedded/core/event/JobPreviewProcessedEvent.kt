/*
 * Mutable data holder for a job preview's outcome, its format and optional dimensions.
 */
package cz.obranix.embedded.core.event

data class JobPreviewProcessedEvent(
    var success: Boolean = false,
    var jobId: Int = 0,
    var format: String? = null,
    var height: Int? = null,
    var width: Int? = null
)
