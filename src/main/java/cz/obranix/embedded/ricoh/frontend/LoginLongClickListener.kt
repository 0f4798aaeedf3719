package cz.obranix.embedded.ricoh.frontend

import android.view.View

/**
 * Calls [LoginActivity.handleLongClick] and consumes the long click.
 */
class LoginLongClickListener(
    private val activity: LoginActivity,
) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        activity.handleLongClick(view)

        // Returning true consumes the long click, so no regular click follows.
        return true
    }
}
