/*
 * Copy menu entry built on AppCopyNode, so it already needs the scan profile, an MFP device and
 * the copy policy. Its own isValid tests the MFP and copy checks again on top of those.
 */
package cz.obranix.embedded.core.session.nodes;

import cz.obranix.embedded.core.device.Device;
import cz.obranix.embedded.core.net.dto.user.Item;
import cz.obranix.embedded.core.session.LoginSession;

public class IDCardCopyNode extends AppCopyNode {
    public IDCardCopyNode(LoginSession session) {
		super(session);
	}

    @Override
    public boolean isValid() {
    	return super.isValid()
    			&& Device.getInstance().isMFP()
    			&& getSession().getUserInfo().getPrinterData().getPolicies().isCopy();
    }

    public IDCardCopyNode(LoginSession session, Item item) {
		super(session, item);
	}
}
