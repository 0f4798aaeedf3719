package cz.obranix.embedded.ricoh.frontend

/**
 * SELECT_CLASS in this package is 3; this value differs from it.
 */
internal const val SELECT_PROJECT = 1
