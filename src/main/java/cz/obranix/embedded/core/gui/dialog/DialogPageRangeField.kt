/*
 * A dialog field holding an optional page range (first and last page) with optional lower and
 * upper bounds. initialize reads the range from the first object of the JSON "value" array and
 * reads the bounds from the first validator's params. getInvalidMessage checks the range against
 * itself and the bounds. getValue writes the range back as a one-element array. The copy
 * constructor backs duplicate.
 */
package cz.obranix.embedded.core.gui.dialog

import cz.obranix.embedded.core.Language
import org.json.JSONArray
import org.json.JSONObject

class DialogPageRangeField : DialogField {
    var first: Int? = null
    var last: Int? = null
    var min: Int? = null
        private set
    var max: Int? = null
        private set

    /**
     * Checks run in order and return the first failure, so with first=5, last=3 and min=6 the
     * reversed-range message is returned. When everything passes, the superclass decides.
     */
    override fun getInvalidMessage(): String? {
        if (first != null && last != null) {
            if (first!! > last!!) return Language.Gui.str("ERR_PAGE_FROM_MORE_THAN_TO")
        }
        if (first != null && min != null) {
            if (first!! < min!!) return Language.Gui.str(
                "ERR_PAGE_FROM_LESS_THAN_MIN",
                min.toString()
            )
        }
        if (last != null && max != null) {
            if (last!! > max!!) return Language.Gui.str(
                "ERR_PAGE_TO_MORE_THAN_MAX",
                max.toString()
            )
        }
        return super.getInvalidMessage()
    }

    constructor(src: JSONObject) : super() {
        initialize(src)
    }

    override fun initialize(src: JSONObject) {
        super.initialize(src)
        setValue(src.optJSONArray("value"))
        val validators = src.optJSONArray("validators")
        if (validators != null && validators.length() > 0) {
            // Only the first validator's params are read; any later validators are ignored.
            val params = validators.getJSONObject(0).optJSONObject("params")
            if (params != null) {
                // An absent min or max stays null, so that side is not checked.
                min = if (params.has("min")) params.optInt("min") else null
                max = if (params.has("max")) params.optInt("max") else null
            }
        }
    }

    override fun isValueSet(): Boolean =
        first != null || last != null

    /**
     * A non-array or an empty array clears both ends. Otherwise only element 0 is read, and optInt
     * gives 0 for a missing key, so {"first":2} gives first=2, last=0.
     */
    override fun setValue(o: Any?) {
        if (o is JSONArray) {
            if (o.length() > 0) {
                val value = o.getJSONObject(0)
                this.first = value.optInt("first")
                this.last = value.optInt("last")
                return
            }
        }
        first = null
        last = null
    }

    override fun toString(): String {
        return "DialogPageRangeField(first=$first, last=$last, min=$min, max=$max)"
    }

    /**
     * Never returns null. The array is empty when neither end is set. An end that is null is left
     * out of the object, because put with a null value removes the key.
     */
    override fun getValue(): JSONArray? {
        val array = JSONArray()
        if (first != null || last != null) {
            val value = JSONObject()
            value.put("first", first)
            value.put("last", last)
            if (array.length() > 0) {
                array.put(0, value)
            } else if (array.length() == 0) {
                array.put(value)
            } else {
                while (array.length() != 0) {
                    array.put(JSONObject.NULL)
                }
                array.put(value)
            }
        }
        return array
    }

    /**
     * Also copies min and max, which are otherwise set only by initialize.
     */
    constructor(src: DialogPageRangeField) : super(src) {
        first = src.first
        last = src.last
        min = src.min
        max = src.max
    }

    override fun duplicate(dst: Dialog): DialogPageRangeField {
        return DialogPageRangeField(this)
    }
}
