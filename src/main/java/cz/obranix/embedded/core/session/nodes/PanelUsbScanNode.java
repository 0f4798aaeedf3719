package cz.obranix.embedded.core.session.nodes;

import cz.obranix.embedded.core.device.Device;
import cz.obranix.embedded.core.net.dto.user.Item;
import cz.obranix.embedded.core.session.LoginSession;

/**
 * USB panel shortcut for scanning.
 * It is available if it is available on USB Block panel and terminal can scan.
 */
public class PanelUsbScanNode extends PanelHomeNode {
	
	public PanelUsbScanNode(LoginSession loginSession) {
		super(loginSession);
	}
	
	public PanelUsbScanNode(LoginSession loginSession, Item item) {
		super(loginSession, item);
	}

	/**
	 * The shortcut needs the base panel check to pass and the device to report itself as an MFP.
	 */
	@Override
	public boolean isValid() {
		return super.isValid() && Device.getInstance().isMFP();
	}

}
