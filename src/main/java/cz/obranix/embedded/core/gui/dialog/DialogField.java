package cz.obranix.embedded.core.gui.dialog;

import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Base for dialog fields. It holds the id, name, type and flags read from JSON, while each
 * subclass supplies the value through getValue and setValue.
 */
public abstract class DialogField implements Field {
	
	
	

	private boolean	emptyAllowed;
	private String	releaseOption;
	private int		type;
	private int		version;
	/**
	 * Defaults to true, and initialize keeps it true when "readOnly" is absent.
	 */
	private boolean	readOnly = true;

	/**
	 * Special IDs
	 */
	public static final int ID_INVALID = 0;
	public static final int ID_DST_STATIC = -1000001;

	/**
	 * Special values of DialogField
	 */
	public static final DialogField INVALID = new DialogField() {

		@Override
		public DialogField duplicate(Dialog owner) {
			// The sentinel is shared, never copied; its id stays 0, so isValid is false.
			return this;
		}

		@Override
		public Object getValue() {
			return "";
		}

		@Override
		public boolean  isValueSet() {
			return false;
		}

		@Override
		public void setValue(Object value) {
		}

	};

	public String name = "";
	public long id;
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	private boolean locked;
	
	private Object unlockedValue;
	private Object initialValue;

	/**
	 * Return initial value of this field
	 *
	 * @return
	 */
	public Object getInitialValue() {
		return this.initialValue;
	}

	public DialogField() {
		this.readOnly = true;
	}

	/**
	 * Shallow copy: initialValue and unlockedValue are copied as references, not cloned.
	 */
	public DialogField(DialogField src) {
		this.id = src.id;
		this.version = src.version;
		this.name = src.name;
		this.type = src.type;
		this.readOnly = src.readOnly;
		this.emptyAllowed = src.emptyAllowed;
		this.locked = src.locked;
		this.unlockedValue = src.unlockedValue;
		this.releaseOption = src.releaseOption;
		this.initialValue = src.initialValue;
	}

	/**
	 * initialize runs before markInitialValue so that the baseline for isModified is the value
	 * just read from JSON.
	 */
	public DialogField(JSONObject json) {
		this.initialize(json);
		this.markInitialValue();
	}

	public void cleanUp() {
	}

	/**
	 * Create and return duplicated field as a part of specified dialog.
	 *
	 * @param owner The parent dialog
	 *
	 * @return Duplicated field
	 */
	public abstract DialogField duplicate(Dialog owner);

	/**
	 * Get invalid value message
	 *
	 * @return Invalid value message
	 */
	public String getInvalidMessage() {
		return null;
	}

	/**
	 * @see cz.obranix.embedded.core.gui.dialog.Field#getName()
	 */
	@Override
	public String getName() {
		return this.name;
	}

	public String getReleaseOption() {
		return this.releaseOption;
	}

	public int getType() {
		return this.type;
	}

	public int getVersion() {
		return this.version;
	}

	/**
	 * Null json leaves every field unchanged. Missing keys give 0 or "". A flag is true only when
	 * its value is exactly 1, so readOnly defaults to true and emptyAllowed to false.
	 */
	public void initialize(JSONObject json) {

		if (null == json) {
			return;
		}
		this.id = json.optLong("id");
		this.version = json.optInt("version");
		this.name = json.optString("name");
		this.type = json.optInt("type");
		this.readOnly = (1 == json.optInt("readOnly", 1));
		this.emptyAllowed = (1 == json.optInt("emptyAllowed"));
		this.releaseOption = json.optString("releaseOption");
	}

	public boolean isEmptyAllowed() {
		return this.emptyAllowed;
	}

	public boolean isLocked() {
		return this.locked;
	}

	/**
	 * Indicate, if field has been modified
	 * against its initial value.
	 *
	 * @return true, if field has been modified, false otherwise
	 */
	public boolean isModified() {
		// Null-safe: a null initial value and a null current value count as unmodified.
		return !Objects.equals(this.initialValue, this.getValue());
	}

	/**
	 * @see cz.obranix.embedded.core.gui.dialog.Field#isReadOnly()
	 */
	@Override
	public boolean isReadOnly() {
		// A locked field is read-only whatever the readOnly flag says.
		return this.readOnly || this.isLocked();
	}

	public boolean isValid() {
		// A field without an "id" key in JSON gets id 0 and so is invalid.
		return (ID_INVALID != this.id);
	}

	/**
	 * Saves the current value for unlock; a repeated lock keeps the first saved value.
	 */
	public void lock() {
		if (this.locked) {
			return;
		}
		this.unlockedValue = this.getValue();
		this.locked = true;
	}

	public void markInitialValue() {
		this.initialValue = this.getValue();
	}

	/**
	 * Post-processing is required, when dialog has been sent and the
	 * answer is expected
	 *
	 * @return true if post-processing is required by this field
	 */
	public boolean isPostProcessingRequired() {
		return false;
	}

	public void processFields(Map fields) {
	}

	public void setEmptyAllowed(boolean emptyAllowed) {
		this.emptyAllowed = emptyAllowed;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * Restores the value saved by lock, discarding any change made while locked.
	 */
	public void unlock() {
		if (!this.locked) {
			return;
		}
		this.locked = false;
		this.setValue(this.unlockedValue);
		this.unlockedValue = null;
	}

}
