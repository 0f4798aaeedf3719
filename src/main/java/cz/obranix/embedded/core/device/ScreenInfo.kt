/*
 * Immutable screen size, effective size and dpi, each null unless supplied.
 */
package cz.obranix.embedded.core.device

data class ScreenInfo(
    val width: Int? = null,
    val height: Int? = null,
    val effectiveWidth: Int? = null,
    val effectiveHeight: Int? = null,
    val dpi: Int? = null
)
