/*
 * Sets the icon and background drawables of a top-menu button view from a style key of the form
 * "style<n>". Each of the two lists becomes a map when the decorator is created, keyed "style0" to
 * "style27" by list position, so an entry's place in its list is its style number. decorateButton
 * looks the key up in both maps and uses resource id 0 when a key is missing. It logs any
 * exception from the lookup or the setters and does not rethrow it.
 */
package cz.obranix.embedded.ricoh.frontend.theme

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.ricoh.app.R

/**
 * The context is used only to resolve drawable resource ids.
 */
open class DefaultTopMenuDecorator(val context: Context): TopMenuDecorator {

    // Icon drawables indexed by style number; 0 means no drawable
    private val buttonIcon = listOf(
            0,                                      //  0
            R.drawable.topmenu_btn_icon_folder,     //  1
            R.drawable.topmenu_btn_icon_print_all,  //  2
            R.drawable.topmenu_btn_icon_print,      //  3
            R.drawable.topmenu_btn_icon_copy,       //  4
            R.drawable.topmenu_btn_icon_scan,       //  5
            R.drawable.topmenu_btn_icon_fax,        //  6
            0,                                      //  7
            0,                                      //  8
            R.drawable.topmenu_btn_icon_app,        //  9
            R.drawable.topmenu_btn_icon_app,        // 10
            R.drawable.topmenu_btn_icon_unlock,     // 11
            R.drawable.topmenu_btn_icon_unlock_copy,// 12
            R.drawable.topmenu_btn_icon_unlock_scan,// 13
            R.drawable.topmenu_btn_icon_fax,        // 14
            0,                                      // 15
            R.drawable.topmenu_btn_icon_box,        // 16
            R.drawable.topmenu_btn_icon_usb,        // 17
            R.drawable.topmenu_btn_icon_card,       // 18
            R.drawable.topmenu_btn_icon_report,     // 19
            R.drawable.topmenu_btn_icon_edit,       // 20
            R.drawable.topmenu_btn_icon_credit,     // 21
            0,                                      // 22
            0,                                      // 23
            0,                                      // 24
            0,                                      // 25
            0,                                      // 26
            R.drawable.topmenu_btn_icon_id_card_copy// 27
    ).mapIndexed { index: Int, iconId: Int -> "style$index" to iconId }.toMap()

    // Background drawables indexed by style number; 0 means no drawable
    private val buttonBackground = listOf(
            0,                                          //  0
            R.drawable.topmenu_button_submenu,          //  1
            R.drawable.topmenu_button_printall,         //  2
            R.drawable.topmenu_button_jobs,             //  3
            R.drawable.topmenu_button_qscanprint,       //  4
            R.drawable.topmenu_button_qscansend,        //  5
            R.drawable.topmenu_button_qscanfax,         //  6
            0,                                          //  7
            0,                                          //  8
            R.drawable.topmenu_button_app_list,         //  9
            R.drawable.topmenu_button_app_list,         // 10
            R.drawable.topmenu_button_unlock,           // 11
            R.drawable.topmenu_button_panel_copy,       // 12
            R.drawable.topmenu_button_panel_scan,       // 13
            R.drawable.topmenu_button_panel_fax,        // 14
            0,                                          // 15
            R.drawable.topmenu_button_panel_box,        // 16
            R.drawable.topmenu_button_panel_usb,        // 17
            R.drawable.topmenu_button_idcreg,           // 18
            R.drawable.topmenu_button_report,           // 19
            R.drawable.topmenu_button_editaccount,      // 20
            R.drawable.topmenu_button_credit,           // 21
            0,                                          // 22
            0,                                          // 23
            0,                                          // 24
            0,                                          // 25
            0,                                          // 26
            R.drawable.topmenu_button_color_card_copy   // 27
    ).mapIndexed { index: Int, iconId: Int -> "style$index" to iconId }.toMap()

    /**
     * Keys must match exactly. For example, "style4" gives the copy icon and the qscanprint
     * background. "style7", "Style4" or "style99" all resolve to id 0.
     */
    override fun decorateButton(style: String, layout: View) {
        // Looked up outside the try. If the layout has no view with this id, the null fails on the
        // next call inside the try and is logged there.
        val icon = layout.findViewById<ImageView>(R.id.icon)
        try {
            // Id 0 is not a valid resource, so getDrawable throws Resources.NotFoundException for
            // missing or zero entries. That sends control to the catch before the background is
            // set.
            icon.setImageDrawable( ContextCompat.getDrawable(context, buttonIcon.get(style)
                    ?: 0))
            // Runs only after the icon was set. A failure here leaves the new icon in place with
            // the old background.
            layout.setBackground( ContextCompat.getDrawable(context, buttonBackground.get(style)
                    ?: 0))
        } catch (e: Exception) {
            // The view keeps whatever state it had when the exception occurred. The style is
            // logged so an unmapped or zero entry can be traced.
            Logger.error("Unable to decorate the top menu button for style $style", e)
        }
    }
}
