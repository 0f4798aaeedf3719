package cz.obranix.embedded.core

/**
 * A const val is inlined where it is used; internal limits it to this module.
 */
internal const val MAX_CACHE_SIZE = 100
