/*
 * Fax scan target whose number is the destination target; it is valid only when that number is
 * non-empty, so the no-argument form is always invalid.
 */
package cz.obranix.embedded.core.scanprofile.destination;

import cz.obranix.embedded.core.Utils;

/**
 * Configured FAX scan destination.
 */
public class FaxScanDestination extends ScanDestination {
	
	public FaxScanDestination() {
		super(DstType.FAX, "");
	}

	public FaxScanDestination(FaxScanDestination fax) {
		super(fax);
	}
	
	public FaxScanDestination(String to) {
		super(DstType.FAX, to);
	}

	@Override
	public boolean isTargetValid() {
		return !Utils.isNullOrEmpty(target);
	}

}
