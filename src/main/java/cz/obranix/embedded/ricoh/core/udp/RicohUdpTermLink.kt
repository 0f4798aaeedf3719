/*
 * Runs the UDP terminal link through the device SDK instead of a socket. Outgoing packets become
 * REST calls through UDPClient. Incoming ones arrive as broadcasts that RicohUdpReceiver pushes
 * into msgQueue, where BlockingEndpoint.receive waits for them. setContext must be called before
 * open, because the receiver registration and the SDK command both go through the context and are
 * skipped while it is null.
 */
package cz.obranix.embedded.ricoh.core.udp

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler

import cz.obranix.embedded.core.Base64
import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.net.UdpEndpoint
import cz.obranix.embedded.core.net.UdpPacket
import cz.obranix.embedded.core.net.UdpTermLink

import java.io.IOException
import java.net.InetAddress
import java.util.concurrent.SynchronousQueue

import jp.co.velralio.ssdk.sample.wrapper.common.Request

class RicohUdpTermLink : UdpTermLink() {

    private var packetReceiver : RicohUdpReceiver? = null
    /**
     * A SynchronousQueue has no capacity, so each event passes directly from the broadcast thread
     * to a receiver blocked in take.
     */
    private val msgQueue : SynchronousQueue<UDPEvent> = SynchronousQueue()
    private var context: Context? = null




    init {
        // This is the same port that registerUDP names in its command to the SDK.
        endpoint = BlockingEndpoint(11108, "TermLink")
    }

    override fun open() {
        super.open()
        registerBroadcastReceiver()
        registerUDP(true)
    }

    override fun close() {
        super.close()
        unregisterBroadcastReceiver()
        registerUDP(false)
    }

    fun receiveEvent(event : UDPEvent) {
        msgQueue.add(event)
    }

    fun setContext(context: Context) {
        this.context = context
    }

    private fun registerBroadcastReceiver() {
        // Drops any earlier registration first, so calling open twice does not leave two receivers
        // feeding the queue.
        unregisterBroadcastReceiver()

        val packetReceiver = RicohUdpReceiver()
        synchronized(packetReceiver) {
            Logger.finer("Registering broadcast receiver for UDP packets")
            // Only senders holding the given permission can reach the receiver, and the null
            // Handler makes onReceive run on the main thread.
            context?.registerReceiver(packetReceiver,
                IntentFilter("jp.co.velralio.isdk.sdkservice.net.AsyncUdpEvent.UDP_RECEIVE_EVENT"),
                "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION",
                null as Handler?
            )

            this.packetReceiver = packetReceiver
        }
    }

    private fun unregisterBroadcastReceiver() {
        val packetReceiver = this.packetReceiver
        if (packetReceiver != null) {
            synchronized(packetReceiver) {
                Logger.finer("Unregistering UDP broadcast receiver")
                context?.unregisterReceiver(packetReceiver)
                this.packetReceiver = null
            }
        }
    }

    private fun registerUDP(doReceive: Boolean) {
        Logger.finer("Registering UDP; receive packets: $doReceive")

        // open sends this command with DO_RECEIVE true and close sends it with false; only holders
        // of the command permission receive it.
        context?.sendBroadcast(
            Intent("jp.co.velralio.isdk.sdkservice.net.AsyncUdpEvent.RECEIVE_UDP_EVENT").apply {
                putExtra("PRODUCT_ID", "PRODUCT_ID_PLACEHOLDER")
                putExtra("SEND_METHOD", SEND_BROADCAST)
                putExtra("PORT", 11108)
                putExtra("DO_RECEIVE", doReceive)
            },
            "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION"
        )
    }




    inner class BlockingEndpoint(port: Int, name: String) : UdpEndpoint(port, name) {

        /**
         * Synchronized, so concurrent sends run one at a time; each send builds a fresh client and
         * a JSON body whose payload is the encoded packet in base64, marked by encodeMethod.
         */
        @Synchronized
        override fun send(packet: UdpPacket, broadcast: Boolean): Boolean {

            try {
                val client = UDPClient()
                val request = Request()
                val body = UDPRequestBody().apply {
                    setSendMethod(if (broadcast) SEND_BROADCAST else SEND_UNICAST)
                    setIp(packet.remoteAddr.hostAddress)
                    setPort(packet.remotePort)
                    encodeBase64()
                    setData(Base64.encodeToString(packet.encode(null), false))
                }

                request.body = body
                return client.transmit(request)

            } catch (e: IOException) {
                Logger.error("Error sending UDP", e)
            }

            return false
        }

        override fun receive(packet: UdpPacket): Boolean {
            try {
                // Blocks until the broadcast receiver hands over an event; an interrupt, bad
                // base64 or a bad host string ends in the catch and returns false.
                val event = msgQueue.take()
                packet.data = Base64.decode(event.udpData)
                packet.remoteAddr = InetAddress.getByName( event.hostIp )
                packet.remotePort = event.hostPort
                return true
            } catch (e: Exception) {
                Logger.error("Error parsing UDP packet", e)
            }

            return false
        }
    }

    companion object {
        /**
         * Casts the shared UdpTermLink singleton, so this throws if that singleton is not a
         * RicohUdpTermLink.
         */
        val instance : RicohUdpTermLink get() = UdpTermLink.getInstance() as RicohUdpTermLink
    }
}
