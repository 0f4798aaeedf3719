/*
 * A dialog that builds JSON entries of type 501 as JobPropertiesListField. When given a filter
 * list, it removes every field whose release option appears in that list.
 */
package cz.obranix.embedded.core.gui.dialog

import org.json.JSONObject

class JobProperties : Dialog {
    private var filteredOptions: Array<String>? = null

    constructor(json: JSONObject?) : super(json)

    /**
     * filteredOptions is set before initialize and initFields run. The one-argument constructor
     * leaves it null.
     */
    constructor(json: JSONObject?, filteredOptions: Array<String>?) : super() {
        this.filteredOptions = filteredOptions
        initialize(json)
        initFields(json)
    }

    override fun readField(json: JSONObject?): DialogField {
        if (json == null) {
            return DialogField.INVALID
        }
        if (json.optInt("type") == 501) {
            return JobPropertiesListField(json)
        }
        return super.readField(json)
    }

    override fun validateFields(fields: MutableList<Field>) {
        super.validateFields(fields)
        if (filteredOptions != null) {
            val filterList: MutableList<Field> = ArrayList()
            for (field in fields) {
                if (field is DialogField) {
                    if (filteredOptions!!.contains(field.getReleaseOption())) {
                        filterList.add(field)
                    }
                }
            }
            // Matches are collected first and removed afterwards, so the list is not changed while
            // it is being iterated.
            fields.removeAll(filterList)
        }
    }
}
