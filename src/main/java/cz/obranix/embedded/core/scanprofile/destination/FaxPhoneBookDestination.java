/*
 * Fax recipient whose number is chosen from a list stored on the device: the list field id comes
 * from JSON, processFields later claims the matching dataset field from a shared map, and setValue
 * reads the chosen number under that id.
 */
package cz.obranix.embedded.core.scanprofile.destination;

import cz.obranix.embedded.core.gui.dialog.Dialog;
import cz.obranix.embedded.core.gui.dialog.DialogDatasetField;
import cz.obranix.embedded.core.gui.dialog.DialogField;

import java.util.Map;

import org.json.JSONObject;

/**
 * Defines a destination from a list of FAX numbers/names stored on device.
 */
public class FaxPhoneBookDestination extends FaxRecipientDestination {
	
	private long listFieldId;
	private DialogDatasetField listField;

	public FaxPhoneBookDestination() {
	}
	
	public FaxPhoneBookDestination(FaxPhoneBookDestination faxPhoneBook)	{
		super(faxPhoneBook);
		this.listFieldId = faxPhoneBook.listFieldId;
		this.listField = new DialogDatasetField(faxPhoneBook.listField);
	}

	/**
	 * The parent constructor calls initialize, which dispatches to the override below, so
	 * listFieldId is already set when this constructor returns.
	 */
	public FaxPhoneBookDestination(JSONObject json) {
		super(json);
	}

	@Override
	public DialogField duplicate(Dialog dialog) {
		return new FaxPhoneBookDestination(this);
	}
	
	public DialogDatasetField getListField() {
		return listField;
	}

	@Override
	public ScanDestination[] getScanDestinations() {
		return new ScanDestination[] { new FaxScanDestination(getRecNumber()) };
	}
	
	@Override
	public void initialize(JSONObject json) {
		if (null == json) return;
		super.initialize(json);
		listFieldId = json.optLong("listFieldId");
	}		
	
	public boolean isListAvailable() {
		return null != listField;
	}

	@Override
	public boolean isPostProcessingRequired() {
		return true;
	}

	/**
	 * Attaches data set fields to this instance.
	 * 
	 * @param fields Map of unused data set fields.
	 */	
	@Override
	public void processFields(Map fields) {
		// optLong yields 0 when the key is missing, so no field is claimed and isListAvailable
		// stays false; removing the entry keeps it from being attached to another destination.
		if (0 < listFieldId) {			
			listField = (DialogDatasetField)fields.remove(listFieldId);
		}
	}

	@Override
	public void setValue(Object value) {
		JSONObject list = (JSONObject)value;
		// The id is used as a string key: listFieldId 42 reads key "42", and a missing key gives
		// an empty number.
		recipientNumber = list.optString(String.valueOf(listFieldId));
	}
	
} // FaxPhoneBookDestination
