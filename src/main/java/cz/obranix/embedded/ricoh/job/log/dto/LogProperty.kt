/*
 * Holds a log's ID, version and items; getLogValue returns the first item matching by name,
 * otherwise null.
 */
package cz.obranix.embedded.ricoh.job.log.dto

class LogProperty {
    // instance properties
    lateinit var logId: String
    lateinit var logVersion: String
    var subPropNum = 0

    fun getLogValue(logName: String) = generalLogItem.find { item ->
        logName == item.logName
    }?.logValue

    lateinit var generalLogItem: Array<GeneralLogItem>
}
