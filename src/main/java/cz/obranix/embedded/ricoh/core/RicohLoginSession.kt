/*
 * Builds the device-specific login session: it decides which menu actions are offered, based on
 * device capabilities and registered panel apps, and marks capability-bound menu items with an
 * initializing or not-available hint. It also pushes the user's copy, print and scan permissions
 * to the auth provider. prepareNativePanel clears the pending cancel flag and then grants the
 * permissions, and each permission combines the user's server policy with the account handler's
 * allowance. makeNode checks items through isImplemented before building nodes, so an unsupported
 * action becomes a NotImplementedNode instead of a working node.
 */
package cz.obranix.embedded.ricoh.core

import cz.obranix.embedded.core.Language
import cz.obranix.embedded.core.PropManager
import cz.obranix.embedded.core.net.dto.user.Delegate
import cz.obranix.embedded.core.net.dto.user.Item
import cz.obranix.embedded.core.net.dto.user.UserInfo
import cz.obranix.embedded.core.session.KLoginSession
import cz.obranix.embedded.core.session.MenuAction
import cz.obranix.embedded.core.session.nodes.MenuNode
import cz.obranix.embedded.core.session.nodes.MenuNodeDescriptor
import cz.obranix.embedded.core.session.nodes.NotImplementedNode
import cz.obranix.embedded.ricoh.app.DeviceCapability
import cz.obranix.embedded.ricoh.app.DeviceColorType
import cz.obranix.embedded.ricoh.auth.CustomAuthProvider

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class RicohLoginSession(
    info: UserInfo?,
    delegates: Array<Delegate?>?,
    forceRemoteInit: Boolean,
    val baseContext: android.content.Context
) : KLoginSession(info, delegates, forceRemoteInit) {

    /**
     * Created together with this session; the sessions manager calls initProjects on it when the
     * GUI session logs in.
     */
    val sessionProjects: SessionProjects = SessionProjects(this)
    /**
     * Reset to false on every permissions push.
     */
    var cancelMessagePending = false
    fun prepareNativePanel(callback: CustomAuthProvider.PermissionsObtained?) {
        cancelMessagePending = false
        setUserPermissions(callback)
    }

    private fun setUserPermissions(callback: CustomAuthProvider.PermissionsObtained?) {
        val policies = userInfo.printerData.policies
        cancelMessagePending = false

        // A permission is granted only when both the server policy and the account session handler
        // allow it. Color box print is also refused when the policy forces black and white.
        CustomAuthProvider.setUserPermissions(
            baseContext,
            policies.isCopy && accountSessionHandler.isCopyMonoAllowed,
            policies.isCopyColor && accountSessionHandler.isCopyColorAllowed,
            policies.isPrint && accountSessionHandler.isBoxPrintMonoAllowed,
            !policies.isForceBW && policies.isPrint && accountSessionHandler.isBoxPrintColorAllowed,
            policies.isScan && accountSessionHandler.isScanAllowed,
            APP_USER_LOGIN_NAME,
            callback
        )
    }

    // maps a menu action to the device capability whose state is shown on the menu item
    private fun getInitializedText(action: Int): String? = when (action) {
        // Any other action gets null, and so does a capability that is ready, so the item keeps
        // the descriptor the base class builds.
        4,
        12, 27 ->
            getInitText(RicohDevice.instance.deviceInfo?.copy)
        5, 13 -> getInitText(RicohDevice.instance.deviceInfo?.scan)
        6, 14 -> getInitText(RicohDevice.instance.deviceInfo?.fax)
        2, 3, 16 -> getInitText(RicohDevice.instance.deviceInfo?.printer)
        17 -> getInitText(RicohDevice.instance.deviceInfo?.scan)
        else -> null
    }

    /**
     * There are three outcomes. A null or uninitialized capability reads as initializing, an
     * initialized NONE reads as not available, and any other initialized capability gives null.
     * For example, while deviceInfo is still null the text is MSG_INITIALIZING.
     */
    private fun getInitText(deviceCapability: DeviceCapability?): String? = when {
        deviceCapability != null &&
        deviceCapability.initialized ->
            if (deviceCapability == DeviceCapability.NONE) Language.Gui.str("LBL_NOT_AVAILABLE") else null
        else -> Language.Gui.str("MSG_INITIALIZING")
    }

    /**
     * When a hint text exists, the descriptor is built from the label, false and the hint;
     * otherwise the base class builds it.
     */
    override fun getMenuNodeDescriptor(node: MenuNode): MenuNodeDescriptor =
            getInitializedText(node.action)?.let {
                MenuNodeDescriptor(node.label, false, it)
            }
            ?: super.getMenuNodeDescriptor(node)

    /**
     * The fixed actions always pass. Scan, fax and panel actions depend on device info or on a
     * primary panel app being registered, and every unlisted action is reported as unimplemented.
     */
    override fun isImplemented(action: Int): Boolean = when (action) {
        MenuAction.SUBMENU,
        MenuAction.PRINT_ALL,
        MenuAction.PRINT_JOBS,
        MenuAction.APPLICATION,
        MenuAction.APP_LIST,
        MenuAction.PANEL_UNLOCK,
        MenuAction.IDCARD_REG,
        MenuAction.EDIT_ACCOUNT,
        MenuAction.RECHARGE_CREDIT,
        MenuAction.IDCARD_COPY,
        MenuAction.EASY_PRINT -> true
        // A null deviceInfo makes this comparison true, so scan actions count as implemented
        // before device info arrives; the same holds for scan-to-fax below.
        MenuAction.SCAN_TO_PRINT, MenuAction.SCAN_TO_SEND -> RicohDevice.instance.deviceInfo?.scanner != DeviceColorType.NONE
        MenuAction.SCAN_TO_FAX -> RicohDevice.instance.deviceInfo?.fax != DeviceCapability.NONE
        MenuAction.PANEL_COPY -> RicohAppListManager.instance.getPrimaryPanelApp(RicohAppListManager.AppType.COPY) != null
        MenuAction.PANEL_SCAN -> RicohAppListManager.instance.getPrimaryPanelApp(RicohAppListManager.AppType.SCAN) != null
        // Panel fax needs both a primary fax app and a fax capability other than NONE.
        MenuAction.PANEL_FAX -> RicohAppListManager.instance.getPrimaryPanelApp(RicohAppListManager.AppType.FAX) != null &&
                RicohDevice.instance.deviceInfo?.fax != DeviceCapability.NONE
        MenuAction.PANEL_BOX -> RicohAppListManager.instance.getPrimaryPanelApp(RicohAppListManager.AppType.BOX) != null
        MenuAction.PANEL_USB -> RicohAppListManager.instance.getPrimaryPanelApp(RicohAppListManager.AppType.USB) != null
        MenuAction.REPORT -> PropManager.getInstance().isReportProblemEnabled
        else -> false
    }

    /**
     * A null item maps to the shared invalid node. Application items get a device-specific node
     * that holds the Android context.
     */
    override fun makeNode(item: Item?): MenuNode = if (item == null) {
        MenuNode.INVALID_MENU_NODE
    } else when {
        !isImplemented(item.action) -> NotImplementedNode(item.action)
        item.action == MenuAction.APPLICATION -> RicohAppRunNode(this, item, baseContext)
        else -> super.makeNode(item)
    }

    /**
     * UI work runs on Main and background work on IO, each with its own SupervisorJob, so one
     * failed child does not cancel its siblings.
     */
    override fun createCoroutineContext(): KLoginSession.Context =
            Context(Dispatchers.Main + SupervisorJob(), Dispatchers.IO + SupervisorJob())
}
