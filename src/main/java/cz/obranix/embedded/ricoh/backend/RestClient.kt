package cz.obranix.embedded.ricoh.backend

internal const val MYQ_APP_ID = "1662844929"

internal const val MIN_RETRIES = 3L
internal const val WAIT_TIME = 10000L
internal const val MAX_RETRIES = 5L
