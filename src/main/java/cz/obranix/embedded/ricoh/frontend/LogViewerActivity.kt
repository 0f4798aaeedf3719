/*
 * Streams logcat output in raw format on an IO coroutine and keeps only lines matching a timestamp
 * or an arrow pattern, in a rolling buffer of at most MAX_LINES entries. After each kept line it
 * redraws the text view on the main thread. The `lines` buffer is shared between the reader
 * coroutine and the UI thread, so both sides lock on it. The lock toggle freezes the display, and
 * pressing it calls update so unlocking shows the current buffer at once. Reading starts in
 * onResume and stops when the stream ends or isRunning() returns false, and then the logcat
 * process is destroyed.
 */
package cz.obranix.embedded.ricoh.frontend

import android.os.Bundle
import android.view.View

import cz.obranix.embedded.ricoh.app.databinding.ActivityLogViewerBinding

import java.io.BufferedReader
import java.io.InputStreamReader

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LogViewerActivity: RicohActivity()
{
    private lateinit var binding: ActivityLogViewerBinding
    /**
     * Capacity is MAX_LINES + 1 because a new line is added before the oldest is dropped, so the
     * list briefly holds 201 entries.
     */
    private val lines = ArrayList<String>(MAX_LINES + 1)

    private fun readLogs() = CoroutineScope(Dispatchers.IO).launch {
        // Matches eight digits, a space, then hours:minutes:seconds.milliseconds, e.g. "12345678
        // 01:02:03.004", anywhere in the line.
        val timeRegex = Regex("\\d{8} \\d\\d:\\d\\d:\\d\\d\\.\\d{3}")
        // An arrow followed by nine spaces; because contains() is used, longer runs of spaces also
        // match.
        val arrowRegex = Regex("-> {9}")
        var process: Process? = null

        try {
            // MyQ tags at debug level, all other tags at info level
            process = Runtime.getRuntime().exec("logcat -v raw MyQ*:D *:I")
            val reader = BufferedReader(InputStreamReader(process.inputStream))

            do {
                val line = reader.readLine()
                if (line != null && (line.contains(timeRegex) || line.contains(arrowRegex))) {
                    synchronized(lines) {
                        lines.add(line)
                        // With MAX_LINES at 200, adding the 201st line evicts index 0, so the view
                        // always shows the newest 200 lines.
                        if (lines.size > MAX_LINES) {
                            lines.removeAt(0)
                        }
                    }
                    // View changes must run on the main thread; withContext also suspends the
                    // reader until the redraw is done.
                    withContext(Dispatchers.Main) {
                        update()
                    }
                }
            } while (line != null && isRunning())
        }
        finally {
            // Runs on normal end, exception or cancellation; process stays null if exec itself
            // threw.
            process?.destroy()
        }
    }

    private fun update()
    {
        if (!binding.buttonLock.isChecked) {
            // Joining under the lock keeps the reader from changing the list mid-iteration.
            binding.log.text = synchronized(lines) { lines.joinToString(separator = "\n") }
            binding.scrollView.fullScroll(View.FOCUS_DOWN)
        }
    }

    @Suppress("UNUSED_PARAMETER")
    fun backButtonPressed(view: View)
    {
        finish()
    }

    @Suppress("UNUSED_PARAMETER")
    fun lockButtonPressed(view: View)
    {
        // When the button has just become checked, update does nothing; when it has just been
        // unchecked, the view catches up with the buffer.
        update()
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        binding = ActivityLogViewerBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    override fun onResume()
    {
        super.onResume()
        readLogs()
    }
}
