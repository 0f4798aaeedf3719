/*
 * Wraps a nullable array of Error entries, null until assigned.
 */
package cz.obranix.embedded.ricoh.job.log.dto

class JobLogErrors {
    var errors: Array<Error>? = null
}
