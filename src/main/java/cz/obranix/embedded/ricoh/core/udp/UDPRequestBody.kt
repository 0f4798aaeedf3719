/*
 * Holds the fields of a UDP transmission request in a map and serializes them to JSON for
 * UDPClient. BlockingEndpoint.send fills in the send method, target IP, port, encoding and
 * payload.
 */
package cz.obranix.embedded.ricoh.core.udp

import cz.obranix.embedded.core.Logger

import java.util.HashMap

import jp.co.velralio.ssdk.sample.wrapper.common.RequestBody
import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils

class UDPRequestBody : WritableElement(HashMap()), RequestBody {

    override fun getContentType(): String = CONTENT_TYPE_JSON

    fun setSendMethod(sendMethod: String) {
        setStringValue(KEY_SEND_METHOD, sendMethod)
    }

    fun encodeBase64() {
        setStringValue(KEY_ENC_METHOD, "base64")
    }

    fun setIp(ip: String) {
        setStringValue(KEY_IP, ip)
    }

    fun setPort(port: Int) {
        setNumberValue(KEY_PORT, port)
    }

    fun setData(data: String) {
        setStringValue(KEY_DATA, data);
    }

    override fun toEntityString(): String {
        // If encoding fails, the request still goes out with an empty JSON object, and the failure
        // is only logged.
        return try {
            JsonUtils.getEncoder().encode(values);
        } catch (e: EncodedException) {
            Logger.error("Error encoding entity",  e)
            "{}"
        }
    }
}
