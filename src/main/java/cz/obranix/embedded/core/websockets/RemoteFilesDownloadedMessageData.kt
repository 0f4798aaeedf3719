/*
 * Message type for the remoteJobs.download.finished topic, carrying RemoteFilesDownloadedParams.
 */
package cz.obranix.embedded.core.websockets

class RemoteFilesDownloadedMessageData: MessageData<RemoteFilesDownloadedParams>()
