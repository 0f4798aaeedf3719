/*
 * Copy panel entry. It is valid when the action is known and not marked invalid, the device is an
 * MFP and the user's policies allow copying.
 */
package cz.obranix.embedded.core.session.nodes;

import cz.obranix.embedded.core.device.Device;
import cz.obranix.embedded.core.net.dto.user.Item;
import cz.obranix.embedded.core.session.LoginSession;

public class PanelCopyNode extends PanelNode {
    public PanelCopyNode(LoginSession session) {
		super(session);
	}

    @Override
    public boolean isValid() {
    	return super.isValid()
    			&& Device.getInstance().isMFP()
    			&& getSession().getUserInfo().getPrinterData().getPolicies().isCopy();
    }

    public PanelCopyNode(LoginSession session, Item item) {
		super(session, item);
	}
}
