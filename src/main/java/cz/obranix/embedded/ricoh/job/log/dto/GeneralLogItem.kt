/*
 * Holds one name and value pair, matched by name in LogProperty.
 */
package cz.obranix.embedded.ricoh.job.log.dto

class GeneralLogItem {
    var logName: String? = null
    var logValue: String? = null
}
