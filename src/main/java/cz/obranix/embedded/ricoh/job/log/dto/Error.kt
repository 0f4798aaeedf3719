/*
 * Holds one error's message text and message ID, both nullable.
 */
package cz.obranix.embedded.ricoh.job.log.dto

class Error {
    var message: String? = null
    var messageId: String? = null
}
