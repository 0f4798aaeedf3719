/*
 * Menu node that adds nothing to MenuNode. It is valid whenever its action is known and it has not
 * been marked invalid.
 */
package cz.obranix.embedded.core.session.nodes;

import cz.obranix.embedded.core.net.dto.user.Item;
import cz.obranix.embedded.core.session.LoginSession;

public class EditAccountNode extends MenuNode {
    public EditAccountNode(LoginSession session) {
		super(session);
	}

    public EditAccountNode(LoginSession session, Item item) {
		super(session, item);
	}
}
