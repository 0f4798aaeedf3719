/*
 * Holds a name and value pair; reading either before assignment throws.
 */
package cz.obranix.embedded.ricoh.job.log.dto

class LogItem {
    lateinit var logName: String
    lateinit var logValue: String
}
