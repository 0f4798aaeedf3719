package cz.obranix.embedded.ricoh.frontend.theme

import android.view.View

/**
 * The style string tells the implementation which theme style to apply.
 */
internal interface TopMenuDecorator {
    /**
     * Change background color and icon of a top menu button specified by `style`
     */
    fun decorateButton(style: String, layout: View)
}
