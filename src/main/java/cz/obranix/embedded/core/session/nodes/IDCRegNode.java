/*
 * Menu node tied to the ID card reader. It is valid only when ID card login is enabled in the
 * properties and the reader reports that it is connected and has no error.
 */
package cz.obranix.embedded.core.session.nodes;

import cz.obranix.embedded.core.PropManager;
import cz.obranix.embedded.core.device.IdcReader;
import cz.obranix.embedded.core.net.dto.user.Item;
import cz.obranix.embedded.core.session.LoginSession;

public class IDCRegNode extends MenuNode {
    public IDCRegNode(LoginSession session) {
		super(session);
	}

	@Override
	public String invalidReason() {
		// Prints the three values that isValid tests, followed by MenuNode's reason.
		return "IdcardLoginEnabled: " + PropManager.getInstance().isIDCardLoginEnabled() 
				+ " ReaderConnected: " + IdcReader.getInstance().isConnected() 
				+ " ReaderError: " + IdcReader.getInstance().isError() 
				+ " " + super.invalidReason();
	}

    @Override
    public boolean isValid() {
    	return super.isValid()
    			&& PropManager.getInstance().isIDCardLoginEnabled()
    			&& IdcReader.getInstance().isConnected()
    			&& !IdcReader.getInstance().isError()
    			;
    }

    public IDCRegNode(LoginSession session, Item item) {
		super(session, item);
	}
}
