/*
 * Dialog destination holding a single fax number, which it turns into one FaxScanDestination when
 * the profile's scan destinations are requested.
 */
package cz.obranix.embedded.core.scanprofile.destination;

import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.gui.dialog.Dialog;
import cz.obranix.embedded.core.gui.dialog.DialogField;
import cz.obranix.embedded.core.scanprofile.field.Destination;

import org.json.JSONObject;

/**
 * Configured FAX scan destination.
 */
public class FaxRecipientDestination extends Destination {
	
	/**
	 * Public, and written directly by FaxPhoneBookDestination.setValue.
	 */
	public String recipientNumber;

	public FaxRecipientDestination() {
	}
	
	public FaxRecipientDestination(FaxRecipientDestination faxRecipient)	{
		super(faxRecipient);
		this.recipientNumber = faxRecipient.recipientNumber;
	}

	public FaxRecipientDestination(JSONObject json) {
		initialize(json);
	}

	@Override
	public DialogField duplicate(Dialog dialog) {
		return new FaxRecipientDestination(this);
	}
	
	public String getRecNumber() {
		return recipientNumber;
	}
	
	@Override
	public ScanDestination[] getScanDestinations() {
		// The number is trimmed and lowercased by the ScanDestination constructor.
		return new ScanDestination[] { new FaxScanDestination(getRecNumber()) };
	}

	@Override
	public Object getValue() {
		return recipientNumber;
	}

	@Override
	public boolean isValueSet() {
		// Null and empty numbers both count as unset.
		return !Utils.isNullOrEmpty(recipientNumber); 
	}
	
	public void setRecNumber(String recipientNumber) {
		this.recipientNumber = recipientNumber;
	}

	@Override
	public void setValue(Object value) {
		// Any value that is not a JSONObject, including null, clears the number; otherwise the
		// "num" key is read, with an empty string when it is absent.
		if (!(value instanceof JSONObject)) {
			recipientNumber = "";
			return;
		}		
		recipientNumber = ((JSONObject)value).optString("num", "");
	}	

} // FaxRecipientDestination
