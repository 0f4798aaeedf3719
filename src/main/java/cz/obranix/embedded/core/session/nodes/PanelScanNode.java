/*
 * Scan panel entry. It is valid when MenuNode's action checks pass, the device is an MFP and the
 * user's policies allow scanning.
 */
package cz.obranix.embedded.core.session.nodes;

import cz.obranix.embedded.core.device.Device;
import cz.obranix.embedded.core.net.dto.user.Item;
import cz.obranix.embedded.core.session.LoginSession;

public class PanelScanNode extends PanelNode {
    public PanelScanNode(LoginSession session) {
		super(session);
	}

    @Override
    public boolean isValid() {
    	return super.isValid()
    			&& Device.getInstance().isMFP()
    			&& getSession().getUserInfo().getPrinterData().getPolicies().isScan();
    }

    public PanelScanNode(LoginSession session, Item item) {
		super(session, item);
	}
}
