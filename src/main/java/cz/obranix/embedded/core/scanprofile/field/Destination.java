/*
 * Abstract dialog field for a scan-profile destination, created empty, from JSON, or as a copy of
 * another field. INVALID is one shared placeholder: its value is always null and never counts as
 * set, its setValue ignores input, and its duplicate returns itself rather than a copy.
 */
package cz.obranix.embedded.core.scanprofile.field;

import cz.obranix.embedded.core.gui.dialog.Dialog;
import cz.obranix.embedded.core.gui.dialog.DialogField;
import cz.obranix.embedded.core.scanprofile.ProfileFieldType;
import cz.obranix.embedded.core.scanprofile.destination.FTPScanDestination;
import cz.obranix.embedded.core.scanprofile.destination.ScanDestination;

import org.json.JSONObject;

public abstract class Destination extends DialogField {

    public static final Destination INVALID = new Destination() {

        @Override
        public DialogField duplicate(Dialog owner) {
            return this;
        }

        @Override
        public Object getValue() {
            return null;
        }

        @Override
        public boolean isValueSet() {
            return false;
        }

        @Override
        public void setValue(Object value) {
        }
    };

    public Destination() {
    }

    public Destination(JSONObject json) {
        initialize(json);
    }

    public Destination(Destination source) {
        super(source);
    }

    /**
     * Builds a new one-element array holding a new FTPScanDestination on every call.
     */
    public ScanDestination[] getScanDestinations() {
        return new ScanDestination[]{new FTPScanDestination()};
    }

    @Override
    public void initialize(JSONObject json) {
        // A null json leaves the field as constructed, so passing null to the JSON constructor is
        // allowed.
        if (null == json) {
            return;
        }
        super.initialize(json);
    }

    @Override
    public boolean isValid() {
        return super.isValid()
                && ProfileFieldType.isDestination(getType());
    }
}
