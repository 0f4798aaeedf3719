/*
 * Accepts TCP connections on a fixed port while the LogService reports running, and hands each
 * accepted socket to a LogService.Sender run through Utils.runAsync, so the accept loop never
 * waits on a client.
 */
package cz.obranix.embedded.ricoh.app

import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.Utils

import java.io.IOException
import java.net.ServerSocket

class LogServiceRunnable(private val service: LogService) : Utils.AsyncRunnable {
    override fun payload() {
        try {
            Logger.debug("Starting log sender")
            val serverSocket = ServerSocket(55109)
            // running is checked only after accept returns, so a stop takes effect once the next
            // connection or error arrives.
            while(service.running) {
                try {
                    val socket = serverSocket.accept()
                    Utils.runAsync(LogService.Sender(socket), "Sender")
                } catch (ex: IOException) {
                    Logger.error("Error R/W LogService socket", ex)
                }
            }
            serverSocket.close()
        } catch (ex: IOException) {
            Logger.error("Error creating socket server", ex)
        }
    }
}
