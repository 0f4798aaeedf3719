/*
 * A list field that holds an array of ListFieldItem and the index of the selected one, and whose
 * value is the selected item's value string. initialize reads the items from JSON first, skipping
 * invalid items and adjacent repeats, and then selects the item whose value matches the JSON
 * "value". setValue and selectItem(String) select items by that same value string. The copy
 * constructor duplicates each item into a new array.
 */
package cz.obranix.embedded.core.gui.dialog;

import cz.obranix.embedded.core.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogListField extends DialogField implements ListField {
	public ListFieldItem[] items = new ListFieldItem[0];

	/**
	 * -1 means nothing is selected. getSelectedItem only checks for -1, so any other value must be
	 * a valid index into items.
	 */
	public int selectedIndex = -1;
	private int style = STYLE_LIST;

	public static final int STYLE_START = 0;
	public static final int STYLE_LIST = 0;
	public static final int STYLE_TILES = 1;
	public static final int STYLE_END = 2;

	public DialogListField(String name, ListFieldItem[] items) {
		this.setType(DialogFieldType.LIST);
		this.name = name;
		this.items = items;

		// A null or empty array leaves selectedIndex at -1, so getValue returns null.
		if (!Utils.isNullOrEmpty(items)) {
			this.selectedIndex = 0;
		}
	}

	/**
	 * Replaces each element of dest with its own duplicate, overwriting the array it is given and
	 * returning that same array.
	 */
	private DialogListFieldItem[] duplicateInPlace(DialogListFieldItem[] dest) {

		for (int i = 0; i < dest.length; i++) {
			dest[i] = dest[i].duplicate(this);
		}
		return dest;
	}

	/**
	 * Does a linear search on item value. Null or empty input never matches and maps to -1, which
	 * means no selection.
	 */
	private int getItemIndex(String valueStr) {

		if (Utils.isNullOrEmpty(valueStr)) {
			return -1;
		}
		for (int i = 0; i < this.items.length; i++) {
			if (valueStr.equals(this.items[i].getValue())) {
				return i;
			}
		}
		return -1;
	}

	private void setItems(ListFieldItem[] items) {
		// Null becomes an empty array, so the length checks elsewhere still work.
		this.items = (null == items ? new DialogListFieldItem[0] : items);
	}

	/**
	 * @see cz.obranix.embedded.core.gui.dialog.DialogField#duplicate(cz.obranix.embedded.core.gui.dialog.Dialog)
	 */
	@Override
	public DialogField duplicate(Dialog owner) {

		// The owner is not used; the copy constructor does the whole copy.
		return new DialogListField(this);
	}

	public ListFieldItem getItem(String itemValue) {

		int index = this.getItemIndex(itemValue);
		return (-1 == index ? null : this.items[index]);
	}

	public ListFieldItem[] getItems() {
		return this.items;
	}

	@Override
	public int getItemsCount() {
		return this.items.length;
	}

	@Override
	public ListFieldItem[] getItemsView() {
		return this.items.clone();
	}

	public int getSelectedIndex() {
		return this.selectedIndex;
	}

	public ListFieldItem getSelectedItem() {
		return (-1 == this.selectedIndex ? null : this.items[this.selectedIndex]);
	}

	@Override
	public int getSelectedItemIndex() {
		return this.selectedIndex;
	}

	/**
	 * @see cz.obranix.embedded.core.gui.dialog.DialogField#getValue()
	 */

	@Override
	public Object getValue() {
		// Returns the selected item's value string, or null when nothing is selected.
		return (this.isItemSelected() ? this.getSelectedItem().getValue()
				: null);
	}

	public boolean hasItem(String itemValue) {

		return (-1 != this.getItemIndex(itemValue));
	}

	/**
	 * @see cz.obranix.embedded.core.gui.dialog.DialogField#initialize(org.json.JSONObject)
	 */
	@Override
	public void initialize(JSONObject json) {

		if (null == json) {
			return;
		}
		super.initialize(json);
		// The items must be read before the selection, because getItemIndex searches the new
		// array. A missing "value" defaults to "" and so leaves nothing selected.
		this.items = this.readItems(json.optJSONArray("items"));
		this.selectedIndex =
				this.getItemIndex(json.optString("value", ""));
		this.style = json.optInt("style");
	}

	public boolean isItemSelected() {
		return (-1 != this.selectedIndex);
	}

	@Override
	public boolean isReadOnly() {
		// A list with at most one item, which already has a selection and cannot be emptied,
		// offers no choice. For example, one item that is selected, with emptyAllowed false, gives
		// true.
		return super.isReadOnly()
				|| ((this.items.length < 2) && this.isItemSelected() && !this.isEmptyAllowed());
	}

	public boolean isValid() {
		return super.isValid() && (null != this.items) && (0 < this.items.length);
	}

	/**
	 * @see cz.obranix.embedded.core.gui.dialog.Field#isValueSet()
	 */

	@Override
	public boolean isValueSet() {
		return this.isItemSelected();
	}

	public DialogListFieldItem readItem(JSONObject itemJson) {

		return new DialogListFieldItem(itemJson);
	}

	public DialogListFieldItem[] readItems(JSONArray json) {

		if (null == json) {
			return new DialogListFieldItem[0];
		}
		int count = json.length();
		DialogListFieldItem item;
		ArrayList<DialogListFieldItem> items = new ArrayList <DialogListFieldItem>(count);
		// Only adjacent repeats are dropped: the values a, a, b, a keep a, b, a. A skipped invalid
		// item does not replace prevItem.
		DialogListFieldItem prevItem = DialogListFieldItem.INVALID;

		for (int i = 0; i < count; i++) {
			item = this.readItem(json.optJSONObject(i));
			// To avoid blocks of two or more identical items in list
			if (item.isValid() && !Objects.equals(item.getValue(), prevItem.getValue())) {
				items.add(item);
				prevItem = item;
			}
		}
		return this.toArray(items);
	}

	public void selectItem(String value) {

		this.selectedIndex = this.getItemIndex(value);
	}

	@Override
	public void selectItem(int i) {
		// Values below -1 deselect, and values at or past the end clamp to the last index. With 3
		// items, 7 selects index 2. With no items, any i of 0 or more gives -1.
		if (-1 > i) {
			this.selectedIndex = -1;
		} else if (this.items.length <= i) {
			this.selectedIndex = this.items.length - 1;
		} else {
			this.selectedIndex = i;
		}
	}

	/**
	 * With two items, index 0 becomes 1, 1 becomes 0, and -1 becomes 0, since (-1+1)%2 is 0. With
	 * one or no items the selection is unchanged and is returned. With more than two items it
	 * returns null and leaves the selection as it is.
	 */
	public ListFieldItem selectTheOtherValue() {

		if (this.getItemsCount() > 2) {
			return null;
		}
		if (this.getItemsCount() == 2) {
			this.selectedIndex = (this.selectedIndex + 1) % 2;
		}
		return this.getSelectedItem();
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	/**
	 * @see cz.obranix.embedded.core.gui.dialog.Field#setValue(java.lang.Object)
	 */

	@Override
	public void setValue(Object value) {
		// Null maps to "", which getItemIndex never matches, so it deselects. Any other object is
		// matched by its toString.
		this.selectItem(null != value ? value.toString() : "");
	}

	public DialogListFieldItem[] toArray(ArrayList<DialogListFieldItem> items) {

		return items.toArray(new DialogListFieldItem[items.size()]);
	}

	public DialogListField() {
	}

	/**
	 * Creates a copy of the original field
	 *
	 * @param src copied field
	 */
	public DialogListField(DialogListField src) {
		super(src);
		// getItemsView returns a clone, so duplicateInPlace overwrites that clone and never
		// touches src's array.
		ListFieldItem[] srcItems = src.getItemsView();
		// A DialogListFieldItem[] (or a subtype such as Setting[]) keeps its runtime type.
		this.setItems(this.duplicateInPlace(srcItems instanceof DialogListFieldItem[] ? (DialogListFieldItem[]) srcItems
				: Arrays.copyOf(srcItems, srcItems.length, DialogListFieldItem[].class)));
		// The index stays aligned because the duplicated items keep their order.
		this.selectedIndex = src.selectedIndex;
		this.style = src.style;
	}

	public DialogListField(JSONObject json) {
		// The implicit no-argument super constructor runs here, so markInitialValue is not called
		// and initialValue stays null.
		this.initialize(json);
	}


}
