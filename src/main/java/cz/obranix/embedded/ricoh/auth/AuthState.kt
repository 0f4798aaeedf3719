/*
 * Models the device's authentication states and keeps the last reported one in a companion-level
 * field. Callers report each transition through invokeListeners, which records the new state and
 * then forwards the previous/current pair to the registered HasChanged listeners. The userLogin
 * and userLogout predicates let a listener classify that pair as the start, success or failure of
 * a login or logout.
 */
package cz.obranix.embedded.ricoh.auth

import cz.obranix.embedded.ricoh.listener.GenericState
import cz.obranix.embedded.ricoh.listener.GenericStateManager

enum class AuthState(val state: String) {
    initial_wait("initial_wait"),
    logout("logout"),
    login_operating("login_operating"),
    login("login"),
    login_cancel("login_cancel"),
    logout_operating("logout_operating"),
    logout_cancel("logout_cancel"),
    login_restrict("login_restrict");

    /**
     * Listener type registered through registerListener and notified from invokeListeners with the
     * previous and current state.
     */
    fun interface HasChanged : GenericState<AuthState>

    companion object {
        /**
         * Holds initial_wait until the first invokeListeners call, and it is not synchronized.
         */
        private var currentState = initial_wait

        @JvmStatic
        fun getCurrentAuthState(): AuthState {
            return currentState
        }

        private val stateManager = GenericStateManager<HasChanged, AuthState>()

        fun invokeListeners(previous: AuthState, current: AuthState) {
            // Updated before the listeners run, so a listener that calls getCurrentAuthState
            // already sees current.
            currentState = current
            stateManager.invokeListeners(previous, current)
        }

        @JvmStatic
        fun registerListener(l: HasChanged) {
            stateManager.registerListener(l)
        }

        @JvmStatic
        fun removeListener(l: HasChanged) {
            stateManager.removeListener(l)
        }

        fun userLoginDone(previous: AuthState, current: AuthState): Boolean {
            return previous == login_operating && current == login
        }

        fun userLoginFail(previous: AuthState, current: AuthState): Boolean {
            // Example: login_operating followed by logout counts as a failed login, not as a
            // logout.
            return previous == login_operating && current == logout
        }

        fun userLoginStart(previous: AuthState, current: AuthState): Boolean {
            return previous == logout && current == login_operating
        }

        @JvmStatic
        fun userLogoutDone(previous: AuthState, current: AuthState): Boolean {
            return previous == logout_operating && current == AuthState.logout
        }

        fun userLogoutFail(previous: AuthState, current: AuthState): Boolean {
            return previous == logout_operating && current == login
        }

        fun userLogoutStart(previous: AuthState, current: AuthState): Boolean {
            return previous == login && current == logout_operating
        }
    }
}
