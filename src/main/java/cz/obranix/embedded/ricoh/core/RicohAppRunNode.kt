/*
 * Checks whether an app node may run: the base checks must pass, the app must be launchable or
 * have a machine shortcut, and the current app list must allow it.
 */
package cz.obranix.embedded.ricoh.core

import android.content.Context

import cz.obranix.embedded.core.AppListManager
import cz.obranix.embedded.core.net.dto.user.Item
import cz.obranix.embedded.core.session.LoginSession
import cz.obranix.embedded.core.session.nodes.AppRunNode
import cz.obranix.embedded.ricoh.legacy.MachineShortcutInstallReceiver

class RicohAppRunNode(session: LoginSession, node: Item, val context: Context) : AppRunNode(session, node) {

    /**
     * A missing app list, or no entry for appName, counts as allowed, so only the launch or
     * shortcut test applies.
     */
    override fun isValid(): Boolean = super.isValid() && with(context.packageManager) {
        (getLaunchIntentForPackage(appName) != null ||
                MachineShortcutInstallReceiver.shortcuts.containsKey(appName)) &&
                RicohAppListManager.instance.currentAppList?.apps?.get(appName)?.isAllowed(session) ?: true
    }

}
