/*
 * Wraps one machine log entry and exposes named values from its main log property or from typed
 * sub log properties. The plain getters read the main property directly. The others pass a sub log
 * type to getLogValue, which searches matching subs first and falls back to the main property.
 */
package cz.obranix.embedded.ricoh.job.log.dto

class MachineLog {
    lateinit var logProperty: LogProperty
    lateinit var subLogProperty: Array<SubLogProperty>

    /**
     * Returns the first sub log whose type matches, or null.
     */
    fun getSubLogProperty(logType: String) =
        subLogProperty.find { it.subLogType == logType }

    val id: String
        get() = logProperty.logId
    val originalType: String?
        get() = logProperty.getLogValue("originalType")
    val billingCode: String?
        get() = logProperty.getLogValue("billingCode")
    val billingCodeLabel: String?
        get() = logProperty.getLogValue("extBillingCode")
    val finishState: String?
        get() = logProperty.getLogValue("finishState")
    val specialMention: String?
        get() = logProperty.getLogValue("specialMention")
    val plotSubStatusDetail: String?
        get() = getLogValue("destination.plot", "plotSubStatusDetail")
    val pdlJobDocumentName: String?
        get() = getLogValue("source.pdl", "pdlJobDocumentName")
    val pdlSubStatusDetail: String?
        get() = getLogValue("source.pdl", "pdlSubStatusDetail")
    val scanEndTime: String?
        get() = getLogValue("source.scan", "scanEndTime")

    // First non-null value from the matching sub log properties, otherwise from the main log property
    fun getLogValue(subLogType: String?, logName: String): String? {
        // A null subLogType skips the sub search. For example, plotSubStatusDetail falls back to
        // the main property when no destination.plot sub exists or every matching sub returns
        // null.
        subLogType?.let {
            subLogProperty.filter {
                it.subLogType == subLogType
            }.forEach {
                it.getLogValue(logName)?.also { return it }
            }
        }
        return logProperty.getLogValue(logName)
    }

    override fun toString(): String {
        return "$id: " +
                "$billingCode:" +
                "$billingCodeLabel" +
                " $pdlJobDocumentName" +
                ": $specialMention" +
                ": $pdlSubStatusDetail: $plotSubStatusDetail"
    }
}
