package cz.obranix.embedded.core.gui.dialog;

/**
 * getName is what the list shows, and getValue is what is matched and returned as the field value.
 */
public interface ListFieldItem {

	public String getDescription();

	/**
	 * Get item name, string, shown in list
	 *
	 * @return item name
	 */
	public String getName();

	/**
	 * Get item value
	 *
	 * @return item value
	 */
	public String getValue();

	/**
	 * Determine, if item is supported, or not
	 *
	 * @return true, if item is supported, false otherwise
	 */
	public boolean isSupported();

	/**
	 * Indicate, if this item is a validly initialized item
	 *
	 * @return true, if item is valid, false otherwise
	 */
	public boolean isValid();

	/**
	 * DialogListFieldItem always returns true here and from isSupported.
	 */
	public boolean isVisible();

}
