/*
 * Shows a tree of menu nodes as a grid of up to 18 buttons and turns each click into a multi-step
 * action. Each node gets one cached Action, chosen by its menu action code. Running an action can
 * pass through class selection, credit recharge and project selection before the action itself
 * runs. Steps that open another screen store the node with rememberNode, and the matching callback
 * (onActivityResult, creditRecharged, projectSelected) picks the flow up again. A guest login can
 * pass in a pending action, which the auth listener runs once the user login completes. Core and
 * auth listeners are added in onResume and removed in onPause.
 */
package cz.obranix.embedded.ricoh.frontend

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible

import cz.obranix.embedded.core.Language
import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.PropManager
import cz.obranix.embedded.core.Utils
import cz.obranix.embedded.core.event.CoreEvent
import cz.obranix.embedded.core.gui.GuiState
import cz.obranix.embedded.core.session.MenuAction
import cz.obranix.embedded.core.session.ProjectsManager
import cz.obranix.embedded.core.session.nodes.AppCopyNode
import cz.obranix.embedded.core.session.nodes.AppCopyScanNode
import cz.obranix.embedded.core.session.nodes.AppFaxNode
import cz.obranix.embedded.core.session.nodes.AppRunNode
import cz.obranix.embedded.core.session.nodes.AppScanNode
import cz.obranix.embedded.core.session.nodes.EasyPrintNode
import cz.obranix.embedded.core.session.nodes.IDCardCopyNode
import cz.obranix.embedded.core.session.nodes.MenuNode
import cz.obranix.embedded.core.session.nodes.PrintAllMenuNodeDescriptor
import cz.obranix.embedded.ricoh.app.R
import cz.obranix.embedded.ricoh.app.databinding.ActivityMenuBinding
import cz.obranix.embedded.ricoh.auth.AuthState
import cz.obranix.embedded.ricoh.auth.CustomAuthProvider
import cz.obranix.embedded.ricoh.core.EduPackRicohCopyProfile
import cz.obranix.embedded.ricoh.core.RicohAppListManager
import cz.obranix.embedded.ricoh.core.RicohAppListManager.AppType
import cz.obranix.embedded.ricoh.core.RicohAppListManager.RicohApp
import cz.obranix.embedded.ricoh.core.RicohIdCardCopyScanProfile
import cz.obranix.embedded.ricoh.core.RicohLoginManager
import cz.obranix.embedded.ricoh.core.RicohPropManager
import cz.obranix.embedded.ricoh.core.RicohThemesManager
import cz.obranix.embedded.ricoh.core.SessionProjects
import cz.obranix.embedded.ricoh.core.session.job.isMenuActionAllowed
import cz.obranix.embedded.ricoh.core.session.job.startEasyAction
import cz.obranix.embedded.ricoh.frontend.theme.TopMenuDecorator

import java.io.IOException

import kotlin.reflect.KClass

import kotlinx.coroutines.runBlocking

/**
 * Intent extra key for a pending guest menu action; initGuestLogin reads the same literal string.
 */
internal const val GUEST_SCREEN = "GUEST_SCREEN"
/**
 * Number of top menu button slots; updateMenu stops after this many children, using the literal
 * 18.
 */
internal const val MAX_TERMINAL_ACTIONS = 18
/**
 * Same value initGuestLogin uses as the default, meaning the guest extra was absent.
 */
internal const val NOT_GUEST_LOGIN = Int.MIN_VALUE
/**
 * Request code of the class selection screen; onActivityResult acts only on RESULT_OK with this
 * code.
 */
internal const val SELECT_CLASS = 3

class MenuActivity : AccountSessionActivity() {

    /**
     * Node whose children are shown as buttons. setupMenu must set it before updateMenu, findNode
     * or backButtonPressed run, or the lateinit access throws.
     */
    private lateinit var displayedNode: MenuNode
    /**
     * Set by updateMenu when a child has the PRINT_ALL action; updatePrintAllButton redraws that
     * child's button.
     */
    private var printAllNode: MenuNode? = null
    /**
     * setupMenu clears this when the displayed node changes, so updatePrintAllButton does nothing
     * until a new PRINT_ALL child is laid out.
     */
    private var printAllButton: ConstraintLayout? = null

    /**
     * Pending guest action code, or null when there is none. The value -1 keeps the menu visible
     * and runs nothing. Any other value hides the menu until login.
     */
    private var guestMenuAction: Int? = null
    /**
     * Node whose action waits for another screen to return. rememberNode sets it, and
     * classSelected, creditRecharged and projectSelected consume and clear it.
     */
    private var rememberedNode: MenuNode? = null
    private lateinit var binding: ActivityMenuBinding
    /** Refreshes the print all button and the menu on core events. */
    private val coreEventListener = CoreEvent.CoreEventListenerBase { event ->
        if (Utils.isAnyFlagSet(event, 4)) {
            updatePrintAllButton()
        }

        if (Utils.isAnyFlagSet(event, 131328)) {
            // updateMenu touches views, so it runs through launchUI. Passing false keeps the click
            // listeners already set.
            session.launchUI {
                updateMenu(false)
            }
        }
    }

    /**
     * Holds one Action per node, so its lazily parsed reference and cached project code last
     * between clicks. getAction stores only non-null actions.
     */
    private val cachedActions: MutableMap<MenuNode, Action?> = mutableMapOf<MenuNode, Action?>()

    private var decorator: TopMenuDecorator? = null

    /**
     * Both caption views receive the account status.
     */
    override fun getAccountStatusView(): Array<TextView?> =
        arrayOf(binding.caption, binding.caption2)

    /**
     * The menu is shown only when no guest action is pending. onResume clears the pending action
     * first if the user is already logged in.
     */
    private fun showMenuUnlessGuestLoginTopAction() {
        if (guestMenuAction == null) {
            binding.layoutMenu.isVisible = true
        }
    }

    /** Listens to changes in authentication state.
     * After the user login it shows the logout button and runs the pending guest menu action.
     */
    private val authStateListener: AuthState.HasChanged =
        AuthState.HasChanged { previousState, currentState ->
            if (AuthState.userLoginDone(previousState, currentState)) {

                binding.buttonLogout.isVisible = true

                // A code of -1 has nothing to run. If the code is not among the displayed node's
                // children, the menu is shown so the screen is not left empty. When the node is
                // found, the menu stays hidden while its action runs.
                if (null != guestMenuAction && guestMenuAction != -1) {
                    // guestMenuAction is a mutable property, so it is copied to a local before
                    // lookup.
                    var guestRxAction: Int = guestMenuAction!!
                    var guestAction: MenuNode? = findNode(guestRxAction)
                    if (null != guestAction) {
                        var action: MenuActivity.Action? = getAction(guestAction)
                        if (null != action) {
                            action.execute()
                        }
                    } else {
                        binding.layoutMenu.isVisible = true
                    }
                }

                // Cleared after every completed user login, so a later login does not replay the
                // guest action.
                guestMenuAction = null
            }
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code or result is ignored here and left to the base class.
        if (Activity.RESULT_OK == resultCode && SELECT_CLASS == requestCode) {
            classSelected()
        }
    }

    /**
     * Resumes the remembered node's action after class selection, which continues with the credit
     * check.
     */
    private fun classSelected() {
        if (null != rememberedNode) {
            val action = getAction(rememberedNode!!)
            if (null != action) {
                action.classSelected()
            }
            rememberedNode = null
        } else {
            Logger.error("Remembered node null when selecting class in session ${session.id}")
        }
    }

    /**
     * Callback after the credit recharge screen; the remembered action continues with project
     * resolution and selection.
     */
    override fun creditRecharged(resultCode: Int) {
        if (null != rememberedNode) {
            val action = getAction(rememberedNode!!)
            if (null != action) {
                action.creditRecharged()
            }
            rememberedNode = null
        } else {
            Logger.error("Remembered node null when recharging credit; there is nowhere to go next $resultCode in session ${session.id}")
        }
    }

    /**
     * The default Action.projectSelected ignores projectId and runs doAction directly.
     */
    override fun projectSelected(resultCode: Int, projectId: Int) {
        if (null != rememberedNode) {
            val action = getAction(rememberedNode!!)
            if (null != action) {
                action.projectSelected(projectId)
            }
            rememberedNode = null
        } else {
            Logger.error("Remembered node null when selecting project; there is nowhere to go next $resultCode in session ${session.id}")
        }
    }

    /**
     * Sets up the screen from the session's menu root, or finishes when there is no root.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The base class may already have decided to finish, for example without a valid session.
        // In that case no views are built.
        if (isFinishing) {
            return
        }

        // The binding must exist before initGuestLogin, which hides binding.layoutMenu.
        binding = ActivityMenuBinding.inflate(layoutInflater)
        
        initGuestLogin()

        decorator = RicohThemesManager.getInstance().themeDecorator

        setContentView(binding.root)

        handleCreditAccount()

        session.menuRoot?.let {
            setupMenu(it);

            // Print All after login
            if (null == guestMenuAction && RicohPropManager.instance.isPrintAllAfterLoginActive) {
                printAllReady()
            }
            // Returning here skips the error log and finish below.
            return
        }
        Logger.error("Menu Root node null; can't create the Top Menu in session ${session.id}")
        finish()
    }

    /**
     * The codes in the first branch never need a project. Codes 5 and 13 need one only when
     * scanning without projects is disabled, and every other code needs one. For example, 13 with
     * scan-without-projects enabled gives false. creditRecharged uses this to stop the flow when
     * no project is available.
     */
    fun needsValidProject(action: Int): Boolean {
        when (action) {
            1, 3, 9, 10,
            18, 19, 20, 21 -> {
                return false
            }
            5, 13 -> {
                return !PropManager.getInstance().isScanWithoutProjectsEnabled
            }
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        // Listeners live only between onResume and onPause, so no events reach a paused screen.
        CoreEvent.getInstance().addEventListener(coreEventListener)
        AuthState.registerListener(authStateListener)

        // A user already logged in drops any pending guest action, so the menu is shown below.
        if (AuthState.getCurrentAuthState() == AuthState.login) {
            binding.buttonLogout.isVisible = true
            guestMenuAction = null
        }

        showMenuUnlessGuestLoginTopAction()

        // Only refreshes texts and enabled states; setupMenu attached the listeners.
        updateMenu(false)

        // Shows the pending cancel message once when returning from the native panel.
        backFromNativePanel()
    }

    override fun onPause() {
        super.onPause()
        CoreEvent.getInstance().removeEventListener(coreEventListener)
        AuthState.removeListener(authStateListener)
    }

    /**
     * Maps a node's action code to an Action subclass. The casts assume the node class matches the
     * action, so a mismatch throws ClassCastException. Unknown codes log an error and give null.
     * getAction then does not cache them, so each click logs again.
     */
    private fun createAction(node: MenuNode): Action? {
        return when (node.action) {
            MenuAction.SUBMENU -> NodeAction(node)
            MenuAction.PRINT_ALL -> PrintAllAction(node)
            MenuAction.PRINT_JOBS -> StartActivityAction(node, JobListActivity::class)
            MenuAction.SCAN_TO_PRINT -> EasyAction(node as AppCopyNode)
            MenuAction.SCAN_TO_SEND -> EasyAction(node as AppScanNode)
            MenuAction.SCAN_TO_FAX -> EasyAction(node as AppFaxNode)
            MenuAction.EDIT_ACCOUNT -> StartActivityAction(node, EditAccountActivity::class)
            MenuAction.RECHARGE_CREDIT -> StartActivityAction(node, CreditRechargeActivity::class)
            MenuAction.APPLICATION -> AppRedirectAction(node as AppRunNode)
            MenuAction.APP_LIST -> AppListAction(node)
            MenuAction.PANEL_UNLOCK -> PanelUnlockAction(node)
            MenuAction.PANEL_COPY -> PanelAction(node, AppType.COPY)
            MenuAction.IDCARD_REG -> IDCardRegistrationAction(node)
            MenuAction.PANEL_SCAN -> PanelAction(node, AppType.SCAN)
            MenuAction.IDCARD_COPY -> IdCardCopyAction(node as IDCardCopyNode)
            MenuAction.PANEL_FAX -> PanelAction(node, AppType.FAX)
            MenuAction.PANEL_BOX -> PanelAction(node, AppType.BOX)
            MenuAction.PANEL_USB -> PanelAction(node, AppType.USB)
            MenuAction.EASY_PRINT -> StartEasyPrintActivityAction(node as EasyPrintNode)
            else -> {
                Logger.error("There is no handler for action ${node.action} in session ${session.id}")
                return null
            }
        }
    }

    /**
     * Flow of a click: execute, then optional class selection, classSelected, optional credit
     * recharge, creditRecharged, project code resolution, optional project selection, and finally
     * doAction. Each step that opens another screen first calls rememberNode, so the activity
     * callback can find this action again through the cache.
     */
    abstract inner class Action(open val menuNode: MenuNode) {
        /**
         * The node reference split at commas and trimmed; a null reference gives an empty list.
         * For example, "edu, project:ABC" gives ["edu", "project:ABC"].
         */
        private val parsedReference: List<String> by lazy {
            menuNode.reference?.split(",")?.map {
                it.trim()
            } ?: emptyList<String>()
        }

        /**
         * Whole-item match ignoring case: "edu" matches, but "education" does not.
         */
        private val containsEdu: Boolean by lazy {
            parsedReference.map {
                it.uppercase()
            }.contains("EDU")
        }

        /**
         * Null means not resolved yet. An empty string means there is no code or the code matched
         * no project. Any other value is a code that was selected.
         */
        private var cachedProjectCode: String? = null

        /**
         * Runs at most once per action. A code that selectProject cannot find is cached as "".
         * shouldSelectProject then treats it as having no code and may ask the user instead. For
         * example, "project:ABC" stays "ABC" only when a project ABC exists.
         */
        private suspend fun resolveProjectCode() {
            if (null == cachedProjectCode) {
                val reference = parseProjectCode() ?: ""
                cachedProjectCode = reference
                if (reference.isNotEmpty()) {
                    Logger.debug("Project code '$reference' found in action ${menuNode.action} in session ${session.id}")
                    if (null == sessionProjects.selectProject(reference)) {
                        Logger.warning("No project with code '$reference' found")
                        cachedProjectCode = ""
                    }
                }
            }
        }

        abstract fun doAction()

        /**
         * The base action never asks for a project, so creditRecharged goes straight to doAction.
         */
        open suspend fun shouldSelectProject(): Boolean {
            return false
        }

        open fun shouldRechargeCredit(): Boolean {
            return false
        }

        fun shouldSelectClass(): Boolean {
            return PropManager.getInstance().isEduPack && containsEdu
        }

        open fun projectSelected(projectId: Int) {
            doAction()
        }

        /**
         * Second step: opens credit recharge when the action needs it, otherwise continues as if
         * credit had been recharged.
         */
        fun classSelected() {
            if (shouldRechargeCredit()) {
                rememberNode(menuNode)
                rechargeCredit(menuNode.action)
            } else {
                creditRecharged()
            }
        }

        /**
         * Runs in a UI coroutine. The project code is resolved first because shouldSelectProject
         * overrides read projectCode. If no project exists and the action needs one, only the menu
         * is refreshed and the action does not run.
         */
        fun creditRecharged() {
            session.launchUI {
                resolveProjectCode()
                if (shouldSelectProject()) {
                    if (sessionProjects.noProjectWhenNeeded() &&
                        needsValidProject(menuNode.action)
                    ) {
                        updateMenu(false)
                        return@launchUI
                    }
                    rememberNode(menuNode)
                    selectProject(menuNode.action)
                } else {
                    doAction()
                }
            }
        }

        /**
         * Takes the first item starting with "project", ignoring case, and returns the text
         * between the first and second colon, trimmed. For example, "Project: X " gives "X" and
         * "project:A:B" gives "A". An item without a colon gives null.
         */
        fun parseProjectCode(): String? {
            val filtered = parsedReference.filter {
                it.startsWith("project", ignoreCase = true)
            }
            return filtered.firstOrNull()?.split(":")?.getOrNull(1)?.trim()
        }

        /**
         * When the code is not resolved yet, the calling thread blocks in runBlocking until it is.
         * After resolveProjectCode the cache is never null, so the !! holds.
         */
        val projectCode: String
            get() {
                if (null == cachedProjectCode) {
                    runBlocking { resolveProjectCode() }
                }
                return cachedProjectCode!!
            }

        /**
         * Entry point of a click. It clears the class manager's student selection so an earlier
         * class choice does not carry into this action.
         */
        fun execute() {
            session.eduPackClassManager?.clearStudentsSelection()

            if (shouldSelectClass()) {
                rememberNode(menuNode)
                selectClass()
            } else {
                classSelected()
            }
        }
    }

    // just start the Panel activity
    open inner class PanelUnlockAction(menuNode: MenuNode) : Action(menuNode) {
        /**
         * Codes 5 and 13 count as scanning for project rules; all others are OTHER.
         */
        private fun menuActionToType(): SessionProjects.ActionType {
            return when (menuNode.action) {
                5, 13 -> SessionProjects.ActionType.SCAN
                else -> SessionProjects.ActionType.OTHER
            }
        }

        /**
         * Asks for a project only when the reference gave no usable code. The projects manager
         * then decides by action type.
         */
        override suspend fun shouldSelectProject(): Boolean {
            val manager = sessionProjects
            val projectCode = this.projectCode
            return projectCode.isEmpty() &&
                    manager.shouldSelectProject(menuActionToType())
        }

        /**
         * The launcher starts only in the permissions callback, after the native panel is
         * prepared.
         */
        override fun doAction() {
            session.prepareNativePanel(CustomAuthProvider.PermissionsObtained{
                startDefaultLauncher()
            })
        }
    }

    /**
     * Inherits the credit check with print-all resources from PrintAllAction and the project rules
     * from PanelUnlockAction. Only the panel app of the given type is started.
     */
    open inner class PanelAction(menuNode: MenuNode, val app: AppType) :
            PrintAllAction(menuNode) {

        override fun doAction() {
            session.prepareNativePanel(CustomAuthProvider.PermissionsObtained{
                RicohAppListManager.instance.startPanelApp(app)
            })
        }
    }

    open inner class PrintAllAction(menuNode: MenuNode) : PanelUnlockAction(menuNode) {

        /**
         * Recharge is needed when the session does not allow this action with the resources needed
         * to print all ready jobs.
         */
        override fun shouldRechargeCredit(): Boolean {
            return !session.isMenuActionAllowed(
                menuNode.action,
                session.jobsHandler.printAllResources)
        }

        /**
         * Prints ready jobs under the last selected project, on the IO side.
         */
        override fun doAction() {
            val project = ProjectsManager.getInstance().lastSelectedProject
            session.launchIO {
                session.jobsHandler.printAllReady(project)
            }
        }
    }

    /**
     * Opens the given activity class with no extras after the common checks.
     */
    open inner class StartActivityAction(
        menuNode: MenuNode,
        val activity: KClass<*>
    ) :
        Action(menuNode) {

        override fun doAction() {
            startActivity(Intent(baseContext, activity.java))
        }
    }

    /**
     * The app is looked up by name in the app list when the panel is ready. An unknown name starts
     * nothing.
     */
    inner class AppRedirectAction(private val node: AppRunNode) : PanelUnlockAction(node) {
        override fun doAction() {
            session.prepareNativePanel(CustomAuthProvider.PermissionsObtained{
                val ricohApp = RicohAppListManager.instance.ricohApps[node.appName] as RicohApp?
                ricohApp?.startApplication()
            })
        }

        /**
         * The project rule uses the app's type, or OTHER when the app or its type is unknown.
         */
        override suspend fun shouldSelectProject(): Boolean {
            val manager = sessionProjects
            val projectCode = this.projectCode
            return projectCode.isEmpty() &&
                    manager.shouldSelectProject(
                        RicohAppListManager.instance.ricohApps[node.appName]?.type?.convert()
                            ?: SessionProjects.ActionType.OTHER
                    )
        }
    }

    /**
     * Only switches the GUI state. It keeps the base defaults of no credit or project step.
     */
    inner class IDCardRegistrationAction(menuNode: MenuNode) : Action(menuNode) {
        override fun doAction() {
            GuiState.setIfValid(GuiState.IDC_REGISTRATION)
        }
    }

    /**
     * Uses a fixed ID card profile instead of the node's profile, and always opens the ID card
     * copy screen. Class-based copy counts are not applied here.
     */
    inner class IdCardCopyAction(node: AppCopyScanNode) : EasyAction(node) {

        override fun selectScanProfile() {
            session.selectScanProfile(RicohIdCardCopyScanProfile(), menuNode.action)
                .setName(menuNode.label)
        }

        override fun startAction() {
            startActivity(Intent(baseContext, IdCardCopyActivity::class.java))
        }
    }

    /**
     * Grants the user only the copy or scan permissions matching the action, then selects a
     * profile and starts the job.
     */
    open inner class EasyAction(menuNode: AppCopyScanNode) : PanelUnlockAction(menuNode) {

        override fun doAction() {

            // Copy (4) and ID card copy (27) may copy in black and colour. Scan (5) and fax (6) may
            // scan.
            CustomAuthProvider.setUserPermissions(
                baseContext,
                copyBlack = menuNode.action == MenuAction.SCAN_TO_PRINT ||
                        menuNode.action == MenuAction.IDCARD_COPY,
                copyColor = menuNode.action == MenuAction.SCAN_TO_PRINT ||
                        menuNode.action == MenuAction.IDCARD_COPY,
                printerBlack = false,
                printerColor = false,
                scan = menuNode.action == MenuAction.SCAN_TO_SEND ||
                        menuNode.action == MenuAction.SCAN_TO_FAX,
                userId = "MyQUser"
            )

            // The profile is selected before startAction because startAction reads the active scan
            // profile.
            session.launchIO {
                selectScanProfile()
                startAction()
            }
        }

        /**
         * Unlike PrintAllAction, the check uses the action alone, without print-all resources.
         */
        override fun shouldRechargeCredit(): Boolean {
            return !session.isMenuActionAllowed(menuNode.action)
        }

        /**
         * A read-only profile starts at once; an editable one opens the profile screen first.
         */
        open fun startAction() {
            if (session.activeScanProfile.isReadOnly) {
                session.startEasyAction(this@MenuActivity)
            } else {
                startActivity(Intent(baseContext, ScanProfileActivity::class.java))
            }
        }

        /**
         * With class selection active, the profile is wrapped so each student gets a copy. For
         * example, 25 students give 25 copies. Without a class manager the count is 0.
         */
        open fun selectScanProfile() {
            session.selectScanProfile((menuNode as AppCopyScanNode).profileInfo, menuNode.action)
                .setName(menuNode.label)
            if (shouldSelectClass()) {
                val scanProfile = session.activeScanProfile
                val profile = EduPackRicohCopyProfile(scanProfile)
                session.setActiveScanProfile(profile)

                val students = session.eduPackClassManager?.students ?: emptyArray()
                profile.numCopies = students.size
            }
        }
    }

    /**
     * Opens the app list screen once the native panel is prepared.
     */
    inner class AppListAction(menuNode: MenuNode) : Action(menuNode) {
        override fun doAction() {
            session.prepareNativePanel(CustomAuthProvider.PermissionsObtained{
                startActivity(Intent(baseContext, AppListActivity::class.java))
            })
        }
    }

    /**
     * Submenu: redraws the buttons for this node's children.
     */
    inner class NodeAction(menuNode: MenuNode) : Action(menuNode) {
        override fun doAction() {
            setupMenu(menuNode)
        }
    }

    /**
     * Iterates from the displayed node's first child with Utils.TreeIterator and returns the first
     * node with the given action code.
     */
    private fun findNode(action: Int): MenuNode? {
        Utils.TreeIterator(displayedNode.fstChild).forEach {
            val node = it as MenuNode
            if (node.action == action) {
                return node
            }
        }

        Logger.debug("Action ${MenuAction.toString(action)} not found")
        return null
    }

    /**
     * Returns the cached action or creates one. A null result from createAction is not cached.
     */
    private fun getAction(node: MenuNode): Action? {
        return cachedActions[node] ?: createAction(node)?.let {
            cachedActions[node] = it
            it
        }
    }

    fun logoutUser(v: View) {
        RicohLoginManager.getInstance().logout(true)
    }

    /**
     * Logs the click, then runs the node's action if it has a handler.
     */
    private fun actionButtonClicked(node: MenuNode) {
        Logger.info(
            "Clicking ${MenuAction.toString(node.action)} labeled as ${node.label} in session ${session.id}")

        getAction(node)?.execute()
    }

    fun rememberNode(node: MenuNode) {
        rememberedNode = node
    }

    /**
     * A missing extra leaves guestMenuAction null. The value -1 is stored but keeps the menu
     * visible, and any other value hides it.
     */
    private fun initGuestLogin() {
        val action = intent.getIntExtra("GUEST_SCREEN", Int.MIN_VALUE)
        if (action != Int.MIN_VALUE) {
            guestMenuAction = action
        }
        guestMenuAction?.let {
            // hide screen menu in background , if it's not top action
            if (it != -1) {
                binding.layoutMenu.isVisible = false
            }
        }
    }

    /**
     * The flag is reset before showing the message, so it appears once.
     */
    private fun backFromNativePanel() {
        if (session.cancelMessagePending) {
            session.cancelMessagePending = false
            handler.showErrorMessage()
        }
    }

    /**
     * With a credit account whose free amount is zero or less, asks to recharge when recharging is
     * enabled, otherwise shows the handler's error.
     */
    private fun handleCreditAccount() {
        creditHandler?.let { handler ->
            updateAccountStatus()
            if (handler.getFree() <= 0) {
                Logger.info(
                    "Not enough credit ${handler.getFree()} in session ${session.id}")
                if (handler.isRechargeEnabled) {
                    askToRecharge()
                } else {
                    handler.showErrorMessage()
                }
            }
        }
    }

    /**
     * The top menu is the root node. Its header shows the user's full name, plus " • " and the
     * account name when there is one. A submenu shows its label and a back button instead.
     */
    private fun setupMenu(node: MenuNode) {
        displayedNode = node

        val topMenu = displayedNode == displayedNode.root
        var fullname = displayedNode.session.userInfo.user.fullname
        handler.account?.name?.let { accName ->
            fullname += " • $accName"
        }
        binding.username.text = if (topMenu) fullname else displayedNode.label
        binding.actionBack.isVisible = !topMenu
        binding.topmenuHead.isVisible = topMenu
        // The old print all slot may now hold another node, so its count text is hidden and the
        // button re-enabled.
        printAllButton?.let { button ->
            button.findViewById<TextView>(R.id.extra_text).isVisible = false
            button.isEnabled = true
            printAllButton = null
        }

        // update the top menu buttons
        val buttonCount = updateMenu(true)

        // hide any other top menu button
        val resources = resources
        var buttonId: Int
        var idx = buttonCount
        // Hides topmenu_button ids from the first unused index upward until getIdentifier returns
        // 0 for a missing id. For example, 5 children hide topmenu_button5, topmenu_button6 and so
        // on.
        while (resources.getIdentifier("topmenu_button$idx", "id", packageName)
                .also { buttonId = it } != 0
        ) {
            binding.root.findViewById<View>(buttonId).isVisible = false
            ++idx
        }
    }

    /**
     * The icon is set separately so it shows the same enabled state as the button.
     */
    private fun enableButton(button: View, enabled: Boolean) {
        button.isEnabled = enabled
        button.findViewById<View>(R.id.icon).isEnabled = enabled
    }

    private fun setVisibleText(textView: TextView, text: String) {
        textView.isVisible = true
        textView.text = text
    }

    /**
     * A print all button shows the ready job count in its extra text. Its label is the name unless
     * it is disabled and has a reason. A cost adds a formatted credit line above it, for example
     * the credit, a newline and "No credit". Other buttons show their name, or when disabled the
     * reason, falling back to the name.
     */
    private fun updateButton(button: View, node: MenuNode): TextView {
        val descriptor = session.getMenuNodeDescriptor(node)
        var text: String? = if (descriptor is PrintAllMenuNodeDescriptor) {
            val displayedCountTv = button.findViewById<View>(R.id.extra_text) as TextView
            setVisibleText(displayedCountTv, descriptor.readyJobs.toString())

            val label = if ((descriptor.enabled) || (null == descriptor.disableReason)) {
                descriptor.name
            } else {
                descriptor.disableReason
            }

            descriptor.cost?.let {
                "${Language.getInstance().formatCredit(it.toDouble())}${Language.Gui.NL}${label}"

            } ?: label
        } else if (descriptor.enabled) {
            descriptor.name
        } else {
            descriptor.disableReason ?: descriptor.name
        }

        enableButton(button, descriptor.enabled)

        // A button layout without a title view fails loudly rather than showing no text.
        val title = button.findViewById<TextView>(R.id.title) ?: throw IllegalStateException("title not found")

        title.text = text
        return title
    }

    /**
     * Walks the displayed node's children through next, placing the i-th child in topmenu_buttonN
     * with N = i, and stops after 18. With true it also styles each button and sets its click
     * listener; with false it only refreshes texts. Returns how many buttons it filled.
     */
    fun updateMenu(setListeners: Boolean): Int {
        var idx = 0
        var buttonId: Int
        var child = displayedNode.fstChild as MenuNode?
        while (null != child) {
            if (idx >= 18) {
                break
            }
            buttonId = resources.getIdentifier("topmenu_button$idx", "id", packageName)
            val menuButton =
                binding.root.findViewById<View>(buttonId) as ConstraintLayout
            menuButton.isVisible = true

            updateButton(menuButton, child)
            if (child.action == MenuAction.PRINT_ALL) {
                printAllButton = menuButton
                printAllNode = child;
                updatePrintAllButton()
            }

            if (setListeners) {
                decorator?.decorateButton(child.style, menuButton)
                // Copied to a val because child changes each loop; the lambda must keep this
                // iteration's node.
                val node = child
                menuButton.setOnClickListener { actionButtonClicked(node) }
            }

            ++idx
            child = child.next as MenuNode?
        }
        return idx
    }

    /**
     * Refreshes the session on the IO side, then redraws the button. An IOException is logged and
     * the button still shows the descriptor's current data. Multi-line text leaves room for the
     * cost line.
     */
    private fun updatePrintAllButton() {
        printAllButton?.let {
            session.launchUI {
                session.withIO {
                    try {
                        session.update()
                    } catch (e: IOException) {
                        Logger.error("Can't update number of ready jobs for session ${session.id}", e)
                    }
                }
                val textView = updateButton(it, printAllNode!!)
                textView.setSingleLine(false)
            }
        }
    }

    /**
     * OK starts a credit recharge; Cancel only closes the popup.
     */
    private fun askToRecharge() {
        openPopUp(
        Language.Gui.str("MSG_LOW_CREDIT_RECHARGE"),
            *arrayOf<AlertActivity.PopUpButton>(
                AlertActivity.PopUpButton(
                    Language.Gui.str("BTN_OK"),
                    View.OnClickListener { rechargeCredit() }),
                AlertActivity.PopUpButton(
                    Language.Gui.str("BTN_CANCEL"),
                    View.OnClickListener {})
            )
        )
    }

    /**
     * Runs only when print all is allowed. When print all needs a project, it prints only if
     * exactly one project exists, otherwise it prints nothing. Without that need it prints with no
     * project.
     */
    private fun printAllReady() {
        if (session.isMenuActionAllowed(MenuAction.PRINT_ALL, session.jobsHandler.printAllResources)) {
            try {
                session.launchIO {
                    if (sessionProjects.printAllNeedsProject()) {
                        val project = sessionProjects.getSingleProject()
                        if (project == null) {
                            Logger.finer("PrintAllReady: multiple projects configured on server; nothing to be printed in session ${session.id}")
                            return@launchIO
                        } else {
                            session.jobsHandler.printAllReady(project)
                        }
                    } else {
                        session.jobsHandler.printAllReady(null)
                    }
                }
            } catch (e: Exception) {
                Logger.error("Can't print all ready jobs in session ${session.id}", e)
            }
        }
    }

    /**
     * Creates the class manager on first use; a failure shows the error and stops the flow. The
     * result comes back through onActivityResult to classSelected.
     */
    fun selectClass() {
        session.launchUI {
            if (session.eduPackClassManager == null) {
                try {
                    session.initEduPackClassManager()
                } catch (e: Exception) {
                    showMessage(
                        Language.Msg(
                        "Error: ${e.message ?: e.toString()}",
                        3))
                    return@launchUI
                }
            }

            startActivityForResult(Intent(baseContext, EduPackClassSelectionActivity::class.java),
                SELECT_CLASS)
        }
    }

    /**
     * Builds an HTML message: the account name, then each balance name and its messages. Error
     * messages are red (#EE0000) and the others black. Without account info nothing is shown.
     */
    fun showCreditQuota(v: View) {
        accountInfo?.let {

            var message = ""
            it.name?.let {
                message+="<br/><p->${it.ellipsize()}</p>"
            }

            for (balance in it.balances) {
                balance.name?.let {
                    message+="<br/><p>${it.ellipsize()}</p>"
                }
                balance.messages.forEach { m ->
                    message+="<p><font color='${
                        if (m.isError) { "#EE0000" } else { "#000000" }
                    }'>${m.text}</font></p>"
                }
            }
            showMessage(Language.Msg(message), true)
        }

    }

    /**
     * setupMenu hides the back button on the top menu, so this runs from a submenu.
     */
    fun backButtonPressed(v: View) {
        val parent = displayedNode.parent
        setupMenu(parent as MenuNode)
    }

    /**
     * Sets up the node's remote storages, then passes the action id and the raw reference project
     * code. That code is null when absent and is not checked against the server's projects.
     */
    inner class StartEasyPrintActivityAction(override val menuNode: EasyPrintNode) :
        StartActivityAction(menuNode, EasyPrintActivity::class) {

        override fun doAction() {
            session.initRemoteStorageManager(menuNode.remoteStorages)
            val intent = Intent(baseContext, activity.java)
            intent.putExtra("actionId", menuNode.actionId)
            intent.putExtra("PROJECT_CODE", parseProjectCode())
            startActivity(intent)
        }
    }

}
