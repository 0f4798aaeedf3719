package cz.obranix.embedded.core.gui.dialog;

/**
 * Dialog field holding one on/off value.
 */
public interface CheckField extends Field {

	public boolean isChecked();

	public void setChecked(boolean check);
}
