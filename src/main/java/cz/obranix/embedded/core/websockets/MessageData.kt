/*
 * Base of the websocket messages. Jackson reads the topic property, picks the subclass listed
 * under that name, then fills id and params. For example, a message with topic jobList.change
 * becomes a JobListChangeMessageData whose params are a JobListChangeParams.
 */
package cz.obranix.embedded.core.websockets

import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo

@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "topic")
@JsonSubTypes(
    JsonSubTypes.Type(value = JobListChangeMessageData::class, name = "jobList.change"),
    JsonSubTypes.Type(value = RemoteFilesDownloadedMessageData::class, name = "remoteJobs.download.finished"),
    JsonSubTypes.Type(value = JobPreviewProcessedMessageData::class, name = "jobPreview.request.processed")
)
open class MessageData<T: Any> {
    var id: Int = 0
    lateinit var params: T

    override fun toString(): String {
        return "${this::class.java.simpleName}(id=$id, params=$params)"
    }
}
