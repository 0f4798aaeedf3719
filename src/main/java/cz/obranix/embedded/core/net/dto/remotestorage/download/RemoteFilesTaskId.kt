/*
 * Holds a task id, which is zero if none is given.
 */
package cz.obranix.embedded.core.net.dto.remotestorage.download

class RemoteFilesTaskId(
    var taskId: Int = 0
)
