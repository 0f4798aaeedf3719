/*
 * Holds the Ricoh settings with defaults from the RicohPropertiesKt constants. Values come in
 * through parseJson, the copy constructor or reset, and go out through toJson under the same JSON
 * keys; applicationList uses the key "appList". Each of these paths except reset calls a normalize
 * method, and normalize(json) trims applicationList after the base normalization.
 */
package cz.obranix.embedded.ricoh.core

import cz.obranix.embedded.core.Properties
import cz.obranix.embedded.core.optStringOrNull
import org.json.JSONObject

class RicohProperties : Properties {

    var applicationList: String = ""
    var rejectUnauthorizedJobs: Boolean = true
    var deviceIdleFinishDelay: Long = DEVICE_IDLE_FINISH_DELAY
    var pageProcessedFinishDelay: Long = PAGE_PROCESSED_FINISH_DELAY
    var jobAccounting: Int = JOB_ACCOUNTING_STANDARD


    constructor() : super() {
        normalize()
    }

    override fun normalize(json: JSONObject?) {
        super.normalize(json)
        applicationList = applicationList.trim()
    }

    override fun parseJson(src: JSONObject) {
        super.parseJson(src)

        // currency and logoUrl keep their current values when the key is absent, unlike the two
        // license fields below, which are assigned on every parse.
        if (src.has("currency")) currency = src.optStringOrNull("currency")
        if (src.has("logoUrl")) logoUrl = src.optStringOrNull("logoUrl")
        licenseWarning = src.optStringOrNull("licenseWarning")
        licenseSpecialEdition = src.optStringOrNull("licenseSpecialEdition")

        // org.json optString gives an empty string when "appList" is missing, so a previous list
        // is cleared rather than kept.
        applicationList = src.optString("appList")
        rejectUnauthorizedJobs = src.optBoolean("rejectUnauthorizedJobs", true)
        jobAccounting = src.optInt("jobAccounting", JOB_ACCOUNTING_STANDARD)
        deviceIdleFinishDelay = src.optLong("deviceIdleFinishDelay", DEVICE_IDLE_FINISH_DELAY)
        pageProcessedFinishDelay = src.optLong("pageProcessedFinishDelay", PAGE_PROCESSED_FINISH_DELAY)

        // Runs after all fields are assigned so the trim sees the parsed value, e.g. " a,b "
        // becomes "a,b".
        normalize(src)
    }

    /**
     * Restores the same defaults as the field initializers and the null-source copy constructor.
     */
    override fun reset() {
        super.reset()

        applicationList = ""
        rejectUnauthorizedJobs = true
        jobAccounting = JOB_ACCOUNTING_STANDARD
        deviceIdleFinishDelay = DEVICE_IDLE_FINISH_DELAY
        pageProcessedFinishDelay = PAGE_PROCESSED_FINISH_DELAY
    }

    override fun toJson(maskPrivate: Boolean): JSONObject {
        // Normalizes first so the serialized applicationList is already trimmed.
        normalize()

        return super.toJson(maskPrivate).also {

            it.put("appList", applicationList)
            it.put("rejectUnauthorizedJobs", rejectUnauthorizedJobs)
            it.put("jobAccounting", jobAccounting)
            it.put("deviceIdleFinishDelay", deviceIdleFinishDelay)
            it.put("pageProcessedFinishDelay", pageProcessedFinishDelay)
        }
    }

    /**
     * A null source yields the same defaults as reset.
     */
    constructor(src: RicohProperties?) : super(src) {
        applicationList = src?.applicationList ?: ""
        rejectUnauthorizedJobs = src?.rejectUnauthorizedJobs ?: true
        deviceIdleFinishDelay = src?.deviceIdleFinishDelay ?: DEVICE_IDLE_FINISH_DELAY
        pageProcessedFinishDelay = src?.pageProcessedFinishDelay ?: PAGE_PROCESSED_FINISH_DELAY
        jobAccounting = src?.jobAccounting ?: JOB_ACCOUNTING_STANDARD
        normalize()
    }

}
