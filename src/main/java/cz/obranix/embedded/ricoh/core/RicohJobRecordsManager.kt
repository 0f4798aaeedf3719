package cz.obranix.embedded.ricoh.core

/**
 * Time-difference threshold used when relating scan job records and mail records.
 */
const val SCAN_JOB_MAIL_TIME_DIFF = 5000
