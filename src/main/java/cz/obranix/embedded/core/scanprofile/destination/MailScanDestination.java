/*
 * E-mail scan target whose address, trimmed and lowercased by the base class, is valid only if it
 * passes the mail address check.
 */
package cz.obranix.embedded.core.scanprofile.destination;

import cz.obranix.embedded.core.Utils;

public class MailScanDestination extends ScanDestination {
	
	public MailScanDestination(String to) {
		super(DstType.EMAIL, to);
	}
	
	public MailScanDestination(MailScanDestination mail) {
		super(mail);
	}

	@Override
	public boolean isTargetValid() {
		return Utils.isMailAddrValid(target);
	}

}
