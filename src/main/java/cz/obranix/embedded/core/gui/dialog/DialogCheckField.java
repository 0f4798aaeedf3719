/*
 * A boolean check-box field; isValueSet always reports true, so getAutoEntryField never picks it
 * as the one unfilled field.
 */
package cz.obranix.embedded.core.gui.dialog;

import org.json.JSONObject;

public class DialogCheckField extends DialogField implements CheckField {
    private boolean check;

    public DialogCheckField() {
        super();
    }

    public DialogCheckField(final DialogCheckField original) {
        super(original);
        check = original.check;
    }

    public DialogCheckField(JSONObject json) {
        super();
        initialize(json);
    }

    @Override
    public DialogField duplicate(Dialog owner) {
        return new DialogCheckField(this);
    }

    @Override
    public Object getValue() {
        return new Boolean(check);
    }

    @Override
    public void initialize(JSONObject json) {
        if (json == null) {
            return;
        }
        super.initialize(json);
        // Accepts a JSON boolean or the text "true"/"false". Otherwise the default applies, which
        // is true only when the value reads as the number 1, so 1 gives true and 0 or a missing
        // key gives false.
        check =  json.optBoolean("value", (1 == json.optInt("value")));
    }

    @Override
    public boolean isChecked() {
        return check;
    }

    @Override
    public boolean isValueSet() {
        return true;
    }

    @Override
    public void setChecked(boolean check) {
        this.check = check;
    }

    @Override
    public void setValue(Object value) {
        if (value instanceof Boolean) {
            setChecked((Boolean) value);
        } else if (value instanceof String) {
            String v = ((String) value).trim();
            // Text is trimmed and compared with "true" ignoring case, so " TRUE " and "1" check
            // the box; any other text, and any value that is neither String nor Boolean, including
            // null, clears it.
            setChecked(("true".equalsIgnoreCase(v) || "1".equals(v)));
        } else {
            setChecked(false);
        }
    }
}
