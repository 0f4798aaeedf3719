/*
 * A list field built only from JSON, which adds nothing to the parsing it inherits from
 * DialogListField.
 */
package cz.obranix.embedded.core.gui.dialog;

import org.json.JSONObject;

public class JobPropertiesListField extends DialogListField {

	public JobPropertiesListField(JSONObject json) {
		super(json);
	}

}
