/*
 * Builds the intent from the status activity's base context, sets the boolean ADMIN_MODE extra to
 * true, and starts LoginActivity from the status activity.
 */
package cz.obranix.embedded.ricoh.frontend

import android.content.Intent
import android.view.View

/**
 * Starts [LoginActivity] in admin mode.
 */
class StartLoginAdminClickListener(
    private val activity: StatusActivity,
) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.startActivity(Intent(activity.baseContext, LoginActivity::class.java).putExtra("ADMIN_MODE", true))
    }
}
