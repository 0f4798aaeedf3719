/*
 * Turns SDK broadcast intents that carry received UDP datagrams into UDPEvent objects and hands
 * them to the shared RicohUdpTermLink. Each event arrives as a JSON string under
 * UDP_RECEIVE_EVENT, and its data object holds the base64 payload, the sender port and the sender
 * IP.
 */
package cz.obranix.embedded.ricoh.core.udp

import android.content.Context
import android.content.Intent

import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.ricoh.job.AsyncBroadcastReceiver

import org.json.JSONObject

class RicohUdpReceiver : AsyncBroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        goAsync {
            onReceiveSync(context, intent)
        }
    }

    override fun onReceiveSync(context: Context, intent: Intent) {
        // A missing extras bundle or event string is ignored silently; malformed JSON or a missing
        // data key throws and is only logged.
        try {
            val extras = intent.extras
            if (extras != null) {
                val event = extras.getString(EVENT_STR)
                if (event != null) {
                    val json = JSONObject(event)
                    val data = json.getJSONObject(EVENT_DATA)

                    val udpEvent = UDPEvent(
                            data.getString(EVENT_DATA_UDP),
                            data.getInt(EVENT_DATA_HOST_PORT),
                            data.getString(EVENT_DATA_HOST_IP)
                    )

                    // The link's SynchronousQueue accepts this only while a receive call is
                    // blocked in take; otherwise add throws IllegalStateException, the catch below
                    // logs it, and the datagram is dropped.
                    RicohUdpTermLink.instance.receiveEvent(udpEvent)
                }
            }
        } catch (e: Exception) {
            Logger.error("Error parsing UDP event", e)
        }

    }

    companion object {
        private const val EVENT_STR = "UDP_RECEIVE_EVENT"
        private const val EVENT_DATA = "data"
        private const val EVENT_DATA_UDP = "udpData"
        private const val EVENT_DATA_HOST_PORT = "hostPort"
        private const val EVENT_DATA_HOST_IP = "hostIp"
    }
}
