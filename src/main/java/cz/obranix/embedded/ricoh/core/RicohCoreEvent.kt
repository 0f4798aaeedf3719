/*
 * Singleton CoreEvent extension adding event codes for IDC reader state changes and device
 * initialization.
 */
package cz.obranix.embedded.ricoh.core

import cz.obranix.embedded.core.event.CoreEvent

//
// CoreEvent rozsireni ...
//
object RicohCoreEvent : CoreEvent() {

    const val IDC_READER_STATE_CHANGED = 0x10000
    const val DEVICE_INITIALIZED = 0x20000

}
