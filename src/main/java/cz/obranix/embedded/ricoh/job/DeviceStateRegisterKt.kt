/*
 * Retry delay in milliseconds and registration reply codes.
 */
package cz.obranix.embedded.ricoh.job

const val WAIT_TIME = 15000L
const val NO_ERROR = 0;
const val INVALID = 1;
const val TIMEOUT = 2;
const val BUSY = 3;
