/*
 * One entry of a list field: a display name, a value string that DialogListField matches
 * selections against, and a description. It is filled from JSON or from a name and value pair, and
 * duplicate returns a field-by-field copy.
 */
package cz.obranix.embedded.core.gui.dialog;

import cz.obranix.embedded.core.Utils;

import org.json.JSONObject;

public class DialogListFieldItem implements ListFieldItem {

	@Override
	public boolean isSupported() {
		return true;
	}

	@Override
	public boolean isVisible() {
		return true;
	}
	public static final String VAL_INVALID = "";

	/**
	 * A shared instance with default fields. readItems uses it as the previous item before the
	 * first real one.
	 */
	public static final DialogListFieldItem INVALID = new DialogListFieldItem();

	private String name = "";
	private String value = VAL_INVALID;
	private String description = "";

	public DialogListFieldItem() {
	}

	public DialogListFieldItem(DialogListFieldItem src) {
		this.name = src.name;
		this.value = src.value;
		this.description = src.description;
	}

	public DialogListFieldItem(JSONObject json) {
		this.initialize(json);
	}

	public DialogListFieldItem(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * The owner is not used; a plain field copy is returned.
	 */
	public DialogListFieldItem duplicate(DialogListField owner) {
		return new DialogListFieldItem(this);
	}

	@Override
	public String getDescription() {
		return this.description;
	}

	/**
	 * @see cz.obranix.embedded.core.gui.dialog.ListFieldItem#getName()
	 */

	@Override
	public String getName() {
		return this.name;
	}

	/**
	 * @see cz.obranix.embedded.core.gui.dialog.ListFieldItem#getValue()
	 */

	@Override
	public String getValue() {
		return this.value;
	}

	public void initialize(JSONObject json) {

		if (null == json) {
			return;
		}
		this.value = json.optString("value");
		// The name falls back to the value when "name" is absent, so {"value":"A4"} gets the name
		// A4.
		this.name = json.optString("name", this.value);
		this.description = json.optString("description");
	}

	/**
	 * Validity depends only on the name; readItems drops the items that fail this check.
	 */
	public boolean isValid() {
		return !Utils.isNullOrEmpty(this.name);
	}

}
