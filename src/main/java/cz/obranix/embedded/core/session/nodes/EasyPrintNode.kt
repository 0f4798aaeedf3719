/*
 * Menu node that offers printing to remote storages. It reads the print policy from the session
 * once at construction, takes the storage list and action id from the item in initialize, and is
 * valid only when the base check passes, at least one storage exists and printing is allowed.
 */
package cz.obranix.embedded.core.session.nodes

import cz.obranix.embedded.core.net.dto.remotestorage.RemoteStorage
import cz.obranix.embedded.core.net.dto.user.Item
import cz.obranix.embedded.core.session.LoginSession

class EasyPrintNode(
    session: LoginSession?,
    item: Item?
) :
    MenuNode(session, item) {

    lateinit var remoteStorages: List<RemoteStorage>
        private set
    var actionId = item?.id ?: 0
        private set
    private val printPolicy: Boolean

    init {
        val policies = session?.userInfo?.printerData?.policies
        // A missing session, user info, printer data or policy set all count as printing not
        // allowed.
        printPolicy = policies?.isPrint ?: false
    }

    override fun isValid(): Boolean {
        return super.isValid() && !remoteStorages.isEmpty() && printPolicy
    }

    override fun initialize(item: Item?) {
        if (item != null) {
            super.initialize(item)

            val sl = item.storages
            // Every branch builds a new list, so later changes to the item's storages do not reach
            // this node.
            remoteStorages = when (sl.size) {
                0 -> listOf()
                1 -> {
                    val list = listOf(sl[0])
                    list
                }
                else -> {
                    val list = sl.toList()
                    list
                }
            }

            actionId = item.id
        }
    }

    override fun invalidReason(): String {

        // Empty storages are reported first; otherwise the message shows the policy value, e.g.
        // "Print policy: false".
        return if (remoteStorages.isEmpty()) "Storages empty" else "Print policy: $printPolicy"
    }
}
