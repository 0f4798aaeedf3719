/*
 * Builds a fax-server e-mail address from a template read under the JSON key "address",
 * substituting the quoted tokens 'num', 'rec' and 'usr'. createFaxAddr does the substitution and
 * validation; the setters and isFaxAddrValid wrap it and turn any failure into an empty address or
 * false, and the built address is what getValue reports.
 */
package cz.obranix.embedded.core.scanprofile.destination;

import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.MyqException;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.gui.dialog.Dialog;
import cz.obranix.embedded.core.gui.dialog.DialogField;
import cz.obranix.embedded.core.scanprofile.field.Destination;

import org.json.JSONObject;

/**
 * Configured FAX scan destination.
 */
public class FaxServerDestination extends Destination {

	/** The maximum length of the fax address template. */
	public static final int MAX_FAX_ADDR_TEMPLATE_LEN = 1024;

	public static final String NUM_TOKEN = "'num'";
	public static final String REC_TOKEN = "'rec'";
	public static final String USR_TOKEN = "'usr'";
	
	private String template = "";
	private String address = "";
	
	public FaxServerDestination() {
	}
	
	/**
	 * The address passes through setAddress, so a copied value is validated again.
	 */
	public FaxServerDestination(FaxServerDestination faxServer)	{
		super(faxServer);
		this.template = faxServer.template;
		setAddress(faxServer.address);
	}

	public FaxServerDestination(JSONObject json) {
		initialize(json);
	}

	public String createFaxAddr(String usedNum, String usedRecipient, String scanUser) throws MyqException {
		String t = template;
		if (null == t || 0 == t.length()) {
			throw new MyqException("Fax address invalid - the address template is empty.");
		}
		if (null == usedNum || 0 == usedNum.length()) {
			throw new MyqException("Fax address invalid - the num field is empty.");
		}
		// Recipient and user are optional and replace their tokens with nothing when null, whereas
		// a missing number is an error.
		String r = null != usedRecipient ? usedRecipient : "";
		String u = null != scanUser ? scanUser : "";
		// Substitution works on a copy, so the template keeps its tokens for the next call; e.g.
		// number 555 with no recipient puts 555 where 'num' stood and removes 'rec'.
		StringBuffer b = new StringBuffer(template);
		Utils.replace(b, NUM_TOKEN, usedNum);
		Utils.replace(b, REC_TOKEN, r);
		Utils.replace(b, USR_TOKEN, u);
		String a = b.toString();
		// The filled-in result must pass the mail address check, otherwise the call throws.
		if (!Utils.isMailAddrValid(a)) {
			throw new MyqException("Fax address invalid - '" + a + "' is not a valid e-mail address."); 
		}
		return a;
	}

	@Override
	public DialogField duplicate(Dialog dialog) {
		return new FaxServerDestination(this);
	}

	public String getAddress() {
		return address;
	}
	
	public String getTemplate() {
		return template;
	}
	
	@Override
	public Object getValue() {
		return getAddress();
	}	

	@Override
	public void initialize(JSONObject json) {
		if (null == json) return;
		super.initialize(json);
		template = json.optString("address");
	}
	
	public boolean isFaxAddrValid(String num, String recipient, String usr) {
		if (Utils.isNullOrEmpty(template)) return false;
		try {
			createFaxAddr(num, recipient, usr);
			return true;
		} catch (Exception e) {
			// Any exception from createFaxAddr, not only MyqException, is logged at debug level
			// and reported as false.
			if (Logger.isDebug()) Logger.debug("Fax address refused.", e);
		}
		return false;
	}
	
	public boolean isFaxRecipientUsed() {
		if (Utils.isNullOrEmpty(template)) return false;
		int ix = template.indexOf(REC_TOKEN);
		return -1 != ix;		
	}

	@Override
	public boolean isValid() {
		if (!super.isValid()) return false;
		// A template without the 'num' token is rejected because the number would never appear in
		// the built address.
		return null != template && template.contains(NUM_TOKEN);
	}

	@Override
	public boolean isValueSet() {
		return !Utils.isNullOrEmpty(address);
	}

	public void setAddress(String address) {	
		// An address that fails the mail check is stored as an empty string, so isValueSet then
		// reports false.
		this.address = !Utils.isMailAddrValid(address) ? "" : address;
	}
	
	public void setAddress(String num, String recipient, String usr) {
		try {
			address = createFaxAddr(num, recipient, usr);
		} catch (MyqException e) {
			address = "";
		}
	}

	@Override
	public void setValue(Object value) {
		if (!(value instanceof String)) {
			address = "";
			return;
		}
		setAddress((String)value);
	}	

} // FaxServerDestination
