/*
 * Immutable name-and-version pair compared by value; either part may be null.
 */
package cz.obranix.embedded.core.device

data class NamedVersion(
        val name: String? = null,
        val version: String? = null)
