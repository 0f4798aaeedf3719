/*
 * Retry count and the pause between attempts, in milliseconds, used by UDPClient.transmit.
 */
package cz.obranix.embedded.ricoh.core.udp

internal const val REST_PATH_TRANSMISSION = "/rws/udp/transmission"
internal const val MAX_RETRY = 5
internal const val WAIT_TIME: Long = 500
