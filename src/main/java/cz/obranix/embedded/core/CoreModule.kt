/*
 * Declares eight callbacks, each with an empty default body, so an implementer overrides only
 * those it uses.
 */
package cz.obranix.embedded.core

interface CoreModule {
    fun plug() {
    }
    fun start() {
    }
    fun stop() {
    }
    fun suspend() {
    }
    fun resume() {
    }
    fun restart() {
    }
    fun unplug() {
    }
    fun reconfigure(last: Properties, current: Properties) {
    }
}
