/*
 * Menu node that adds nothing to MenuNode. Its item-taking constructor fills the action, label,
 * reference and style from the item.
 */
package cz.obranix.embedded.core.session.nodes;

import cz.obranix.embedded.core.net.dto.user.Item;
import cz.obranix.embedded.core.session.LoginSession;

public class AppListNode extends MenuNode {
    public AppListNode(LoginSession session) {
		super(session);
	}

    public AppListNode(LoginSession session, Item item) {
		super(session, item);
	}
}
