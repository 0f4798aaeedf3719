/*
 * A text input dialog field whose value is its text string. It reads the text, the input type and
 * a regex validator from JSON, and its copy constructor carries over all three along with the base
 * fields.
 */
package cz.obranix.embedded.core.gui.dialog;

import cz.obranix.embedded.core.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogTextField extends DialogField {
	private String text = "";
	private int inputType;
	private String regexValidator;

	public static final int TYPE_GENERIC = 0;
	public static final int TYPE_PASSWORD = 1;
	public static final int TYPE_NUMERIC = 2;

	public DialogTextField(String name) {
		this.name = name;
		this.setType(DialogFieldType.TEXT);
	}

	/**
	 * Creates a copy of the original field
	 *
	 * @param src copied field
	 */
	public DialogTextField(DialogTextField src) {
		super(src);
		this.regexValidator = src.regexValidator;
		this.setText(src.getText());
		this.setInputType(src.getInputType());
	}

	/**
	 * The implicit no-argument super constructor runs, so initialValue is not marked here.
	 */
	public DialogTextField(JSONObject json) {
		this.initialize(json);
	}

	@Override
	public DialogField duplicate(Dialog owner) {

		return new DialogTextField(this);
	}

	public int getInputType() {
		return this.inputType;
	}

	public String getRegexValidator(){
		return this.regexValidator;
	}

	public String getText() {
		return this.text;
	}

	@Override
	public Object getValue() {
		return this.text;
	}

	@Override
	public void initialize(JSONObject json) {
		if (null == json) {
			return;
		}
		super.initialize(json);
		String value = json.optString("value");
		// The "validator" string is read first. It is replaced by params.value from the first
		// entry in "validators" when that entry has a params object.
		this.regexValidator = json.optString("validator");

		JSONArray validatorArray = json.optJSONArray("validators");
		if (validatorArray != null && validatorArray.length() > 0)
		{
			JSONObject params = validatorArray.optJSONObject(0).optJSONObject("params");
			if (params != null) {
				this.regexValidator = params.optString("value");
			}
		}

		// The literal string "null" is stored as empty text.
		this.setText("null".equals(value) ? "" : value);
		// The input type defaults to TYPE_GENERIC when "inputType" is missing.
		this.setInputType(json.optInt("inputType",
				TYPE_GENERIC));
	}

	/**
	 * @see cz.obranix.embedded.core.gui.dialog.Field#isValueSet()
	 */

	@Override
	public boolean isValueSet() {
		// Both null and empty text count as unset.
		return !Utils.isNullOrEmpty(this.text);
	}

	public void setInputType(int inputType) {
		this.inputType = inputType;
	}

	public void setText(String value) {
		this.text = value;
	}

	/**
	 * @see cz.obranix.embedded.core.gui.dialog.Field#setValue(java.lang.Object)
	 */

	@Override
	public void setValue(Object value) {
		// Any value that is not a String, including null, stores null text, which isValueSet
		// reports as unset.
		this.setText(value instanceof String ? (String) value : null);
	}

	public DialogTextField() {
	}
}
