/*
 * Holds one sub-log's ids, type and name/value items, with lookups of item values by name.
 */
package cz.obranix.embedded.ricoh.job.log.dto

class SubLogProperty {
    lateinit var logItem: Array<LogItem>
    lateinit var parentLogId: String
    lateinit var subLogId: String
    lateinit var subLogType: String


    /**
     * Returns the first match in array order, or null when nothing matches; getLogValues returns
     * every match instead.
     */
    fun getLogValue(logName: String): String? {
        logItem.forEach {
            if (logName == it.logName) {
                return  it.logValue
            }
        }
        return null
    }

    fun getLogValues(logName: String): List<String> {
        return logItem
                .filter { logName == it.logName }
                .map { it.logValue }
    }
}
