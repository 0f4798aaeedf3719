package cz.obranix.embedded.ricoh.frontend

import android.view.View

/**
 * Calls [LoginActivity.clearPinOnLongClick] and consumes the long click.
 */
class LoginLongClickListener(
    private val activity: LoginActivity,
) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        activity.clearPinOnLongClick(view)

        // Returning true consumes the long click, so no regular click follows.
        return true
    }
}
