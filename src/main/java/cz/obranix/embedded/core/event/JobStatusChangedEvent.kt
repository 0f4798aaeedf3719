/*
 * Immutable carrier of one status code that applies to a set of job ids, which may contain null.
 */
package cz.obranix.embedded.core.event

data class JobStatusChangedEvent(
    val jobIds: Set<Int?>,
    val currentStatus: Int
)
