/*
 * Carries a finished task's numeric id with the ids of its failed files.
 */
package cz.obranix.embedded.core.remotestorage

/**
 * Being a data class, equality and hashing compare both the id and the set.
 */
data class TaskFinishedEvent(val taskId: Int, val failedFileIds: Set<String>?)
