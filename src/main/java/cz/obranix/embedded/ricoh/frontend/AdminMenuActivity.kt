package cz.obranix.embedded.ricoh.frontend

private const val SERVER_ADDRESS = 0

private const val SERVER_PORT = 1

private const val NATIVE_PANEL = 2

private const val STORE_LOGS = 3

private const val VIEW_LOGS = 4

private const val APP_LIST = 5

private const val RESET_APP = 6

private const val SERVER_PORT_MIN = 0

/**
 * Bounds match the 16-bit TCP/UDP port range.
 */
private const val SERVER_PORT_MAX = 65535
