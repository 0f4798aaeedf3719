/*
 * Message type for the jobList.change topic, whose params are JobListChangeParams.
 */
package cz.obranix.embedded.core.websockets

class JobListChangeMessageData: MessageData<JobListChangeParams>()
