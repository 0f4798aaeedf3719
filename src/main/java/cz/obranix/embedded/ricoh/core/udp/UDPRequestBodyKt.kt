/*
 * JSON keys of the UDP request body, plus the send-method values used both in that body and in the
 * SDK command broadcast.
 */
package cz.obranix.embedded.ricoh.core.udp

internal const val CONTENT_TYPE_JSON = "application/json; charset=utf-8"
internal const val KEY_SEND_METHOD = "sendMethod"
internal const val KEY_ENC_METHOD = "encodeMethod"
internal const val KEY_IP = "ip"
internal const val KEY_PORT = "port"
internal const val KEY_DATA = "data"
const val SEND_BROADCAST = "broadcast"
const val SEND_MULTICAST = "multicast"
const val SEND_UNICAST = "unicast"
