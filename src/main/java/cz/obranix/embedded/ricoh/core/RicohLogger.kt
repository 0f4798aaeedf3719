/*
 * Adds a copy of every forwarded log event to Android Log under the "MyQCore" tag.
 */
package cz.obranix.embedded.ricoh.core

import android.util.Log
import cz.obranix.embedded.core.Logger

class RicohLogger : Logger() {
    override fun forwardMsg(level: Int, eventRecord: Event) {
        super.forwardMsg(level, eventRecord)
        Log.i("MyQCore", "${eventRecord.message} @ ${eventRecord.context} ${eventRecord.stack}")
    }
}
