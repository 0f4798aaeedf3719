/*
 * Describes a menu entry's name, enabled state and optional disable reason.
 */
package cz.obranix.embedded.core.session.nodes

open class MenuNodeDescriptor(
    val name: String,
    val enabled: Boolean,
    val disableReason: String?,
)
