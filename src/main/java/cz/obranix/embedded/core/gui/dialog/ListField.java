package cz.obranix.embedded.core.gui.dialog;

/**
 * Adds index-based access to list items. In DialogListField, getItemsView returns a copy of the
 * array, never null.
 */
public interface ListField extends Field {

	/**
	 * Get count of the items in the list
	 *
	 * @return count of the items
	 */
	public int getItemsCount();

	/**
	 * Return read-only view into the list with all items, or
	 * null
	 *
	 * @return collection of items or null
	 */
	public ListFieldItem[] getItemsView();

	/**
	 * Return index of the selected item, or -1, if none is selected
	 *
	 * @return index of the selected item, on -1 otherwise
	 */
	public int getSelectedItemIndex();

	/**
	 * Select the item identified by the specified index. To deselect specify
	 * -1.
	 *
	 * @param index select the item by the  index, or  deselect, when -1 specified
	 */
	public void selectItem(int index);

}
