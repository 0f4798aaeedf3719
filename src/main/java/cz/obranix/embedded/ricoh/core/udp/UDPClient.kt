/*
 * Sends one outgoing UDP datagram as a PUT to the device's REST transmission path. It retries up
 * to MAX_RETRY times, pausing WAIT_TIME after each attempt that does not succeed, and throws an
 * exception built from the last error response.
 */
package cz.obranix.embedded.ricoh.core.udp

import cz.obranix.embedded.core.Logger

import java.net.HttpURLConnection

import jp.co.velralio.ssdk.sample.function.common.SmartSDKApplication
import jp.co.velralio.ssdk.sample.wrapper.client.RestResponse
import jp.co.velralio.ssdk.sample.wrapper.common.ApiClient
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException
import jp.co.velralio.ssdk.sample.wrapper.common.Request
import jp.co.velralio.ssdk.sample.wrapper.common.RequestHeader
import jp.co.velralio.ssdk.sample.wrapper.common.Utils
import jp.co.velralio.ssdk.sample.wrapper.json.GenericJsonDecoder

class UDPClient : ApiClient() {

    /**
     * Transmits UDP data to device TermLink
     *
     * @param request The request object
     * @return true if successful, false otherwise
     * @throws InvalidResponseException
     */
    fun transmit(request: Request): Boolean {
        var restResponse: RestResponse? = null
        val header = RequestHeader()
        val productId = SmartSDKApplication.getProductId();
        // The application id header is set on every call and replaces any header the request
        // already had.
        header.headers["X-Application-Id"] = productId;
        request.header = header;

        try {
            // Five attempts with 500 ms pauses, including one after the last attempt, bound a
            // failing send to about 2.5 s plus request time.
            for (i in 0 until MAX_RETRY) {
                val response = execute(build("PUT", REST_PATH_TRANSMISSION, request))

                if (response != null) {
                    if (response.statusCode == HttpURLConnection.HTTP_OK) return true
                    // Keeps the latest non-OK response, and a null response leaves it in place;
                    // for example, the sequence 500, null, null throws an exception built from the
                    // 500.
                    restResponse = response
                }

                Thread.sleep(WAIT_TIME)
            }

            if (restResponse != null) {
                val response = restResponse
                val charset = "UTF-8"
                val responseStr = response.makeContentString(charset)
                val responseMap = GenericJsonDecoder.decodeToMap(responseStr)
                val e = Utils.createInvalidResponseException(response, responseMap)
                Logger.error("Error sending UDP, ", e)
                throw e
            }

            // Reached only when every attempt returned null.
            return false

        } catch (ie: InterruptedException) {
            // Restores the interrupt flag so callers further up still see the interrupt.
            Thread.currentThread().interrupt()
            return false
        }

    }
}
