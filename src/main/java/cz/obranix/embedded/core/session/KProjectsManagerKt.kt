package cz.obranix.embedded.core.session

/**
 * Maximum projects that will be fetched from the server.
 */
internal const val MAX_FETCHED_PROJECTS = 50
