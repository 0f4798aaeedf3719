/*
 * Lists the applications a user can launch on a Ricoh device. With no GUI session (admin mode) it
 * shows every known app. Otherwise it shows only the configured apps the session user is allowed
 * to use. Tapping a row goes through selectProject: with a session it may first send the user to
 * ProjectListActivity, and `selectedApp` carries the choice across that round trip until
 * onActivityResult calls projectSelected. While AuthState is not login, an idle timer is re-armed
 * on resume and on each interaction, and it is removed on pause.
 */
package cz.obranix.embedded.ricoh.frontend

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import cz.obranix.embedded.core.AppListManager
import cz.obranix.embedded.core.Language
import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.Terminal
import cz.obranix.embedded.core.session.LoginSessionsManager
import cz.obranix.embedded.ricoh.app.databinding.ActivityJobOptionsBinding
import cz.obranix.embedded.ricoh.app.databinding.ProjectlistItemBinding
import cz.obranix.embedded.ricoh.auth.AuthState
import cz.obranix.embedded.ricoh.core.RicohAppListManager
import cz.obranix.embedded.ricoh.core.RicohAppListManager.RicohApp
import cz.obranix.embedded.ricoh.core.RicohLoginSession
import cz.obranix.embedded.ricoh.core.RicohPropManager

class AppListActivity : RicohActivity() {

    // Session of the logged-in user; null in admin mode
    private var session : RicohLoginSession? = null
    private val adminMode: Boolean
        get() = session == null
    private val noUserLoggedIn: Boolean
        get() = AuthState.getCurrentAuthState() != AuthState.login

    /**
     * When the countdown expires, the terminal leaves admin mode and the activity closes; the
     * timer is only armed while noUserLoggedIn holds.
     */
    private val idleTimer: IdleTimer = IdleTimer(this) {
        Logger.debug("Time is up; leaving admin mode")
        Terminal.getInstance().leaveAdminMode()
        finish()
    }

    private var binding: ActivityJobOptionsBinding? = null
    private lateinit var installedApplications: List<RicohApp>
    private var selectedApp : RicohApp? = null

    private val adapter = object : BaseAdapter() {
        override fun getCount(): Int = installedApplications.size
        override fun getItem(i: Int): RicohApp = installedApplications[i]
        override fun getItemId(i: Int): Long = i.toLong()

        override fun getView(i: Int, view: View?, group: ViewGroup?): View {
            // Reuses the binding kept in a recycled row's tag; if there is no view or the tag is
            // not a binding, inflates a new row without attaching it to the group.
            val aBinder = view?.run { getTag() as? ProjectlistItemBinding } ?:
                ProjectlistItemBinding.inflate(layoutInflater, group, false)

            val app = getItem(i)
            aBinder.projectName.apply {
                setText(app.name)
                // The app is stored as the tag so that selectProject and updateFavorites can read
                // it back from the clicked view.
                setTag(app)
            }
            // The app's ref is shown only for admins.
            if (adminMode) {
                aBinder.projectCode.text = app.ref
            }
            aBinder.projectFavorite.apply {
                buttonDrawable = app.getDrawable(context)
                setPadding(0, 0, 8, 0)
                tag = app
            }

            return aBinder.getRoot().apply {
                setTag(aBinder)
            }
        }
    }

    private fun projectSelected() {
        // The native panel callback starts the app stored earlier by the suspend selectProject;
        // the activity finishes without waiting for that callback.
        session?.prepareNativePanel { selectedApp?.startApplication() }
        finish()
    }

    public fun backButtonPressed(view: View) {
        finish()
    }


    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Returning from ProjectListActivity
        if (requestCode == PROJECT_SELECTED && resultCode == RESULT_OK)
            projectSelected()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null session switches the activity into admin mode for its whole lifetime, because
        // adminMode is derived from this field.
        session = LoginSessionsManager.getInstance().guiSession as RicohLoginSession?

        installedApplications = if (adminMode) {
            RicohAppListManager.instance.ricohApps.values.toList()
        } else {
            // Configured applications that the session user is allowed to use
            val appNamesInProp = RicohPropManager.instance.applicationList
                .split(",", "\n")
            // Names are split on commas and newlines, then trimmed before lookup, so "scan,
            // copy\nprint" looks up "scan", "copy" and "print" in that order. Names missing from
            // the current app list or not allowed for the session are dropped.
            appNamesInProp.mapNotNull { appName ->
                AppListManager.getInstance().getCurrentAppList().apps[appName.trim()]?.let { app ->
                    val ricohApp = app as RicohApp
                    ricohApp.takeIf { it.isAllowed(session) }
                }
            }
        }

        // This must run after installedApplications is assigned, because the adapter's getCount
        // reads that lateinit list.
        binding = ActivityJobOptionsBinding.inflate(layoutInflater).also {
            it.dialogTitle.setText(Language.Gui.str("LBL_APPLICATIONS"))
            it.dialogOptions.setAdapter(adapter)
            setContentView(it.root)
        }
    }

    public override fun onPause() {
        super.onPause()
        // The idle check is removed while another screen, such as ProjectListActivity, is in
        // front, and onResume restarts it.
        if (noUserLoggedIn) {
            idleTimer.removeIdleCheck()
        }
    }

    public override fun onResume() {
        super.onResume()
        if (noUserLoggedIn) {
            idleTimer.restartIdleCheck()
        }
    }

    public override fun onUserInteraction() {
        super.onUserInteraction()
        if (noUserLoggedIn) {
            idleTimer.restartIdleCheck()
        }
    }

    public fun selectProject(view: View) {
        val app = view.getTag() as RicohApp
        session?.let { activeSession ->
            activeSession.sessionProjects.initProjects()
            // A non-null result from launchIO means project selection continues asynchronously, so
            // the method returns here; otherwise it falls through and starts the app directly.
            activeSession.launchIO { selectProject(activeSession, app) }?.let { return }
        }
        app.startApplication()
        finish()
    }

    public fun updateFavorites(view: View) {
        // The favorite control shares the launch path, so tapping it starts the app.
        this.selectProject(view)
    }

    private suspend fun selectProject(session: RicohLoginSession, selectedApp: RicohApp) {
        this.selectedApp = selectedApp
        val sessionProjects = session.sessionProjects
        // If the session needs a project for this app type, the project list opens and waits for a
        // PROJECT_SELECTED result; otherwise launch proceeds immediately.
        if (sessionProjects.shouldSelectProject(selectedApp.type.convert())) {
            val listActivity = Intent(baseContext, ProjectListActivity::class.java)
            listActivity.putExtra("MENU_ACTION", LIST_PROJECTS)
            startActivityForResult(listActivity, PROJECT_SELECTED)
        } else projectSelected()
    }

    private companion object {
        const val LIST_PROJECTS = 10
        const val PROJECT_SELECTED = 1
    }
}
