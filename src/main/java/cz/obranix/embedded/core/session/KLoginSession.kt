package cz.obranix.embedded.core.session

import cz.obranix.embedded.core.Language
import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.PropManager
import cz.obranix.embedded.core.edupack.EduPackClassManager
import cz.obranix.embedded.core.gui.GuiTarget
import cz.obranix.embedded.core.net.dto.remotestorage.RemoteStorage
import cz.obranix.embedded.core.net.dto.user.Delegate
import cz.obranix.embedded.core.net.dto.user.UserInfo
import cz.obranix.embedded.core.remotestorage.FilesDownloadManager
import cz.obranix.embedded.core.remotestorage.RemoteStorageManager
import cz.obranix.embedded.core.remotestorage.RemoteStorageRootItem
import cz.obranix.embedded.core.session.job.KJobsHandler
import cz.obranix.embedded.core.session.nodes.MenuNode
import cz.obranix.embedded.core.session.nodes.MenuNodeDescriptor
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Extended version of a [LoginSession] which provides:
 * - [CoroutineScope] with [context] support
 * - [projectsManager] and global job handlers via [jobsHandler]
 * - [remoteStorageManager]
 * - [eduPackClassManager]
 */
open class KLoginSession(
    userInfo: UserInfo?,
    delegates: Array<Delegate?>?,
    flag: Boolean,
) : LoginSession(userInfo, delegates, flag) {

    /**
     * A session created this way has no delegates.
     */
    constructor(userInfo: UserInfo, flag: Boolean) : this(userInfo, arrayOf(), flag)

    var remoteStorageManager: RemoteStorageManager? = null
        private set

    var eduPackClassManager: EduPackClassManager? = null
        private set

    /**
     * Job handler of this session
     */
    override fun createJobsHandler() = KJobsHandler(this)

    /**
     * Library context for session relevant tasks
     *
     * Use [Context.ui] for UI and [Context.io] for IO blocking tasks
     */
    val context: Context by lazy { createCoroutineContext() }

    /**
     * Each context gets its own SupervisorJob, so a failing child does not cancel its siblings or
     * the other context.
     */
    open fun createCoroutineContext() = Context(
        Dispatchers.Main + SupervisorJob(),
        Dispatchers.IO + SupervisorJob()
    )

    /**
     * Scope which can be used by both library and client to launch custom coroutines
     *
     * See also: [context]
     */
    val scope: CoroutineScope by lazy { CoroutineScope(context.ui) }

    /**
     * Remote storage files download manager
     */
    val filesDownloadManager: FilesDownloadManager by lazy { FilesDownloadManager(this) }

    fun initRemoteStorageManager(storages: List<RemoteStorage>, isAnonRemoteStorage: Boolean = false) {
        val remoteStoragesRFSIs = mutableListOf<RemoteStorageRootItem>()

        // Root items keep the order of the given storages.
        storages.forEach {
            remoteStoragesRFSIs.add(
                RemoteStorageRootItem(
                    it.name,
                    it.fileSystemReference,
                    it.browseSubFolders,
                    it.deleteFiles
                )
            )
        }

        @Suppress("LeakingThis")
        remoteStorageManager = RemoteStorageManager(this, remoteStoragesRFSIs, isAnonRemoteStorage)
    }

    /**
     * Project manager
     */
    open val projectsManager: KProjectsManager by lazy { KProjectsManager(this) }

    /**
     * Coroutine contexts of the session: [ui] for UI work and [io] for blocking IO work.
     *
     * See also: [launchUI], [launchIO], [withUI], [withIO]
     */
    inner class Context(val ui: CoroutineContext, val io: CoroutineContext)

    /**
     * Initializes the session and then the projects manager
     *
     * See also: [KProjectsManager.init]
     */
    override fun init() {
        super.init()

        /**
         * Runs after super.init() so that the base session is set up before projects are loaded.
         */
        initProjectsManager()
    }

    /**
     * Blocks the calling thread until the projects manager has been initialised on the UI context.
     * The lazy projectsManager is also first created inside that block, on the UI context.
     */
    open fun initProjectsManager() = runBlocking {
        withUI { projectsManager.init() }
    }

    /**
     * Asynchronous method for edu pack class manager initialization
     *
     */
    suspend fun initEduPackClassManager() {
        val manager = EduPackClassManager(this)
        manager.initManager()
        // The field is assigned only after initManager() returns. If it throws, the previous value
        // is kept, which is null on the first call.
        eduPackClassManager = manager
    }

    /**
     * Launch custom coroutine in [UI thread][context.ui]
     */
    fun launchUI(block: suspend CoroutineScope.() -> Unit) = scope.launch(context.ui) {
        block()
    }

    /**
     * Launch custom coroutine in [IO blocking thread][Dispatchers.IO]
     */
    fun launchIO(block: suspend CoroutineScope.() -> Unit) = scope.launch(context.io) {
        block()
    }

    /**
     * Suspending UI-thread action execution (see: [withContext][withContext])
     */
    suspend fun <T: Any?> withUI(block: suspend CoroutineScope.() -> T): T {
        return withContext(context.ui) { block() }
    }

    /**
     * Suspending IO-thread action execution (see: [withContext][withContext])
     */
    suspend fun <T: Any?> withIO(block: suspend CoroutineScope.() -> T): T {
        return withContext(context.io) { block() }
    }

    override fun close() {
        super.close()

        // If filesDownloadManager was never used, reading the lazy property here creates it just
        // so it can be closed.
        filesDownloadManager.close()
        // The scope's job is the SupervisorJob of context.ui. Cancelling it stops coroutines
        // started with launchUI; launchIO coroutines run under the separate job in context.io,
        // which is cancelled as well.
        scope.cancel(CancellationException("Session closed", null))
        context.io.cancel(CancellationException("Session closed", null))
    }

    /**
     * Blocks the caller until the suspending lookup finishes.
     */
    open fun getGuestScreen(): Int? = runBlocking { getGuestScreenSuspend() }

    /**
     * Returns null outside a guest session. Returns -1 when the guest should go to the top menu,
     * and otherwise the menu action to open.
     */
    open suspend fun getGuestScreenSuspend(): Int? {
        if (!LoginManager.getInstance().isGuestLogin) {
            Logger.finer("Not in a guest session, guest screen not available.")
            return null
        }

        val screen = GuiTarget.panelActionToMenuAction(PropManager.getInstance().getGuestScreen())
        if (screen == -1) {
            return -1
        }
        if (!isImplemented(screen)) {
            Logger.finer("Device does not support guest action " + screen + ", redirecting to top menu.")
            return -1
        }
        if (!menuContainsAction(screen)) {
            Logger.warning("Top menu does not contain guest action " + screen + ", redirecting to top menu.")
            return -1
        }
        if (!accountSessionHandler.isActionAllowed(screen)) {
            Logger.finer("Not enough resources for guest action " + screen + ", redirecting to top menu")
            return -1
        }
        // The project checks run on the UI context, which is where projectsManager is initialised.
        if (withUI {
                projectsManager.isProjectSelectionNeeded(screen) && !projectsManager.hasAccessibleProjects()
            }) {
            Logger.warning("Project selection required, but no projects accessible to guest user, redirecting to top menu.")
            return -1
        }
        return screen
    }

    open fun getMenuNodeDescriptor(node: MenuNode): MenuNodeDescriptor {
        // A disabled node keeps its label, is marked not enabled and shows the no-valid-project
        // message.
        return (projectsManager.isMenuNodeEnabled(node)).let { menuNodeEnabled ->
            if (menuNodeEnabled) accountSessionHandler.getMenuNodeDescriptor(
                this,
                node
            ) else MenuNodeDescriptor(
                node.label,
                false,
                Language.Gui.str("MSG_NO_VALID_PROJECT")
            )
        }
    }
}
