package cz.obranix.embedded.core.gui.dialog;

/**
 * Contract shared by dialog fields; the name is the key under which the value is sent.
 */
public interface Field {


	/**
	 * Get field name to access it as a member of the key-value map
	 * in resulting 'melody' sent to server.
	 *
	 * @return field name
	 */
	public String getName();

	/**
	 * Get current value of this field
	 *
	 * @return field value
	 */
	public Object getValue();

	/**
	 * Indicate, if field may be set to empty ('none' value)
	 *
	 * @return true, if empty values are allowed, false otherwise
	 */
	public boolean isEmptyAllowed();

	/**
	 * For lists without two or less items: determine, if  list
	 * widget shall be disabled, or not. For other fields: determine, if  list
	 * widget shall be disabled, or not.
	 *
	 * @return true, if list shall be  disabled even with two items, false otherwise
	 */
	public boolean isReadOnly();

	/**
	 * Indicate, if field has been set
	 *
	 * @return true, if field has been set, false otherwise
	 */
	public boolean isValueSet();

	/**
	 * Set value to this field
	 *
	 * @param value field value to set
	 */
	public void setValue(Object value);
}
