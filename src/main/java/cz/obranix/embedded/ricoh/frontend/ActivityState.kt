/*
 * Enumerates activity lifecycle stages, ordered from INIT to DESTROYED.
 */
package cz.obranix.embedded.ricoh.frontend

enum class ActivityState {
    INIT, CREATED, STARTED, RUNNING, PAUSED, STOPPED, DESTROYED
}
