package cz.obranix.embedded.ricoh.frontend.dialog

import android.view.MotionEvent
import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A touch listener that can be set on any view (e.g. a Button).
 * While the view is held down, it repeatedly calls [changeNumberProperty] on the main thread,
 * emulating keyboard-like behaviour. The first repeat comes 800 ms after the press, the next
 * ones after an interval that starts at 50 ms and slowly shrinks. Releasing or cancelling the
 * touch calls [changeNumberProperty] once more.

 * Interval is scheduled after the call completes, so it has to run fast.
 * If it runs slow, it does not generate skipped calls.
 */
abstract class RepeatListener() : View.OnTouchListener {


    /**
     * Written from the touch callback and read by the repeat loop on an IO thread, so writes must
     * be visible across threads.
     */
    @Volatile
    private var keepRunning: Boolean = false

    private var repeatJob: Job? = null

    abstract fun changeNumberProperty()

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                keepRunning = true
                repeatJob?.cancel()
                repeatJob = CoroutineScope(Dispatchers.IO).launch {

                    Thread.sleep(800)
                    var interval: Long = 50
                    // The loop also ends once the view is disabled, even while still held.
                    while (keepRunning && v.isEnabled && isActive) {
                        withContext(Dispatchers.Main) {
                            changeNumberProperty()
                        }
                        // Integer division drops the interval by 1 ms per repeat (50 → 49 → 48 …)
                        // rather than by 0.01 %.
                        interval = interval * 9999 / 10000
                        // At 2 ms the formula would give 1, so the interval stays at 2.
                        if (interval < 2) interval = 2
                        Thread.sleep(interval)
                    }
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                CoroutineScope(Dispatchers.IO).launch {
                    withContext(Dispatchers.Main) {
                        changeNumberProperty()
                    }
                }
                // The flag is cleared after the final call is queued; a running loop stops at its
                // next check.
                keepRunning = false
            }
        }
        // The touch is not consumed, so the view's own press and click handling still runs.
        return false
    }

}
