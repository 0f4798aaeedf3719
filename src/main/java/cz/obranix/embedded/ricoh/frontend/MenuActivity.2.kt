package cz.obranix.embedded.ricoh.frontend

/**
 * Int.MIN_VALUE serves as the marker for a login that is not a guest login.
 */
internal const val GUEST_SCREEN = "GUEST_SCREEN"
internal const val MAX_TERMINAL_ACTIONS = 18
internal const val NOT_GUEST_LOGIN = Int.MIN_VALUE
internal const val SELECT_CLASS = 3
