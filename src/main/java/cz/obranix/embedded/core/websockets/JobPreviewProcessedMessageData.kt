/*
 * Message type for the jobPreview.request.processed topic, carrying JobPreviewProcessedParams.
 */
package cz.obranix.embedded.core.websockets

class JobPreviewProcessedMessageData: MessageData<JobPreviewProcessedParams>() {
}
