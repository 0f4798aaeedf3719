/*
 * Hides the on-screen keyboard for this view's window; it does nothing when the input method
 * service is unavailable.
 */
package cz.obranix.embedded.ricoh.frontend

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

internal fun View.hideSoftKeyboard(activity: Activity) {
    (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(windowToken, 0)
}
