/*
 * Returning true marks every touch as consumed, so the view's own touch handling never runs.
 */
package cz.obranix.embedded.ricoh.frontend

import android.view.MotionEvent
import android.view.View

/**
 * Does nothing, returns true.
 */
object LoginTouchListener : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        return true
    }
}
