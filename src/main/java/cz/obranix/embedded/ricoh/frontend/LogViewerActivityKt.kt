/*
 * Upper bound on the log lines kept by LogViewerActivity.
 */
@file:JvmName("LogViewerActivityKt")

package cz.obranix.embedded.ricoh.frontend

const val MAX_LINES = 200
