/*
 * Bound service that streams filtered logcat output to socket clients. Each start command
 * schedules a LogServiceRunnable, and bound clients reach the instance through
 * LogBinder.getService. Sender serves one connected socket: it runs logcat and forwards only
 * matching lines. It stops when logcat's output ends or a write to the client fails, and it closes
 * the socket in every case.
 */
package cz.obranix.embedded.ricoh.app

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.Utils
import java.util.regex.Pattern

open class LogService : Service() {
	/**
	 * Starts true and is set false by stopService.
	 */
	internal var running = true

	override fun onBind(intent: Intent?): IBinder? {
		return LogBinder()
	}

	open inner class LogBinder: Binder() {
		fun getService(): LogService = this@LogService
	}

	override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
		val result: Int = super.onStartCommand(intent, flags, startId)
		// Every start command launches another LogServiceRunnable.
		Utils.runAsync(LogServiceRunnable(this), "Log")
		Logger.debug("LogService started")
		return result
	}

	override fun stopService(intent: Intent?): Boolean {
		running = false
		return super.stopService(intent)
	}

	open class Sender(socket: java.net.Socket) : Utils.AsyncRunnable {
		var process : Process? = null
		private val socket: java.net.Socket

		init {
			this.socket = socket
		}

		override fun payload() {
			try {
				val out = java.io.PrintWriter(socket.getOutputStream())
				// Raw format prints only the message text; the filter keeps debug and above for
				// the first tag pattern and info and above for all other tags.
				process = Runtime.getRuntime().exec("logcat -v raw MyQ*:D *:I")
				val reader = java.io.BufferedReader(java.io.InputStreamReader(process!!.inputStream))

				do {
					val line = reader.readLine() ?: break

					val patternTime = Pattern.compile("\\d{8} \\d\\d:\\d\\d:\\d\\d\\.\\d{3}")
					val patternWifi = Pattern.compile("-> {9}")
					// A line is forwarded only if it contains eight digits, a space and an
					// hh:mm:ss.mmm time, or an arrow followed by nine spaces; each match is sent
					// with CRLF and flushed at once.
					if (patternTime.matcher(line).find() || patternWifi.matcher(line).find()){
						out.write(line)
						out.print("\r\n")
						out.flush()
						// PrintWriter does not throw on write errors, so checkError is how a
						// disconnected client is noticed; the thrown exception leads to the catch
						// that destroys logcat.
						if (out.checkError()) throw java.io.IOException("Log client disconnected")
					}
				} while (true)

			} catch (e: java.io.IOException) {
				process?.destroy()
			} finally {
				try {
					socket.close()
				} catch (e: java.io.IOException) {
					Logger.error("Can't close socket", e)
				}
			}
		}
	}
}
