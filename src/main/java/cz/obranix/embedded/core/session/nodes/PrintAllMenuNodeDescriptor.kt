/*
 * Adds an optional cost and a count of ready jobs to a menu entry description.
 */
package cz.obranix.embedded.core.session.nodes

open class PrintAllMenuNodeDescriptor(
    name: String,
    enabled: Boolean,
    disableReason: String?,
    val cost: Double?,
    val readyJobs: Int,
) : MenuNodeDescriptor(name, enabled, disableReason)
