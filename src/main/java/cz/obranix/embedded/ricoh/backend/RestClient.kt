/*
 * Reads device data over the device's local REST endpoints and wraps each read in a cold Flow run
 * on Dispatchers.IO. The public suspend methods consume those flows with retries, a 10-second
 * pause between attempts, and a final catch that logs and yields null. Capability reads for copy,
 * fax and scanner go through repeat, whose retry limit depends on the service name. Network,
 * device info, job log and scan log use retry(5). Job log and e-mail requests add a Basic admin
 * authorization header built from PropManager credentials. The latest full job log is cached in
 * cachedLastJobLog until invalidateLastJobLogCache clears it.
 */
package cz.obranix.embedded.ricoh.backend

import android.os.Build
import cz.obranix.embedded.core.Base64
import cz.obranix.embedded.core.JacksonMapperFactory
import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.PropManager
import cz.obranix.embedded.ricoh.app.DeviceCapability
import cz.obranix.embedded.ricoh.app.DeviceInfo
import cz.obranix.embedded.ricoh.app.DeviceNetwork
import cz.obranix.embedded.ricoh.app.parseColorType
import cz.obranix.embedded.ricoh.job.log.dto.JobLog
import cz.obranix.embedded.ricoh.job.log.dto.JobLogErrors
import java.io.IOException
import java.net.HttpURLConnection
import java.sql.Date
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext
import jp.co.velralio.ssdk.sample.wrapper.common.EmptyResponseBody
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException
import jp.co.velralio.ssdk.sample.wrapper.common.Request
import jp.co.velralio.ssdk.sample.wrapper.common.RequestHeader
import jp.co.velralio.ssdk.sample.wrapper.common.RequestQuery
import jp.co.velralio.ssdk.sample.wrapper.common.Utils
import jp.co.velralio.ssdk.sample.wrapper.json.GenericJsonDecoder
import jp.co.velralio.ssdk.sample.wrapper.rws.property.DeviceProperty
import jp.co.velralio.ssdk.sample.wrapper.rws.property.GetDeviceInfoResponseBody
import jp.co.velralio.ssdk.sample.wrapper.rws.property.GetFirmwareVersionListResponseBody
import jp.co.velralio.ssdk.sample.wrapper.rws.property.GetNetworkResponseBody
import jp.co.velralio.ssdk.sample.wrapper.rws.property.GetSmartSdkInfoResponseBody
import jp.co.velralio.ssdk.sample.wrapper.rws.property.UpdateEmailRequestBody
import jp.co.velralio.ssdk.sample.wrapper.rws.service.copy.Capability
import jp.co.velralio.ssdk.sample.wrapper.rws.service.copy.Copy
import jp.co.velralio.ssdk.sample.wrapper.rws.service.copy.GetCapabilityResponseBody
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Fax
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Scanner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.retry
import kotlinx.coroutines.flow.retryWhen

/**
 * Sent as the X-Application-Id header on every request built by createRequest.
 */
internal const val MYQ_APP_ID = "1662844929"

internal const val MIN_RETRIES = 3L
internal const val WAIT_TIME = 10000L
internal const val MAX_RETRIES = 5L

open class RestClient {

    /**
     * Formats the job log date filter to the minute in UTC. For example, epoch 0 would render as
     * 197001010000; getJobLog only uses it when date is above zero.
     */
    private val sdf = SimpleDateFormat("yyyyMMddHHmm", Locale.ENGLISH).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    /**
     * Each call builds a new DeviceProperty on a fresh BasicRestContext.
     */
    private fun createDeviceProperty(): DeviceProperty {
        return DeviceProperty(BasicRestContext())
    }

    /**
     * Creates the header map with the application id; setAdminAuth later adds its entry to this
     * same map, so it relies on the header being set here.
     */
    private fun createRequest(): Request {
        return Request().apply {
            header = RequestHeader().apply {
                headers["X-Application-Id"] = MYQ_APP_ID
            }
        }
    }

    /**
     * Emits one DeviceCapability built from originalSizeList under jobSettingCapability. A non-200
     * status throws the wrapper's invalid-response exception, and a missing jobSettingCapability
     * throws at !!; both reach the retry logic in repeat.
     */
    open suspend fun getCopyCapabilityFlow(): Flow<DeviceCapability> = flow {
        val context = BasicRestContext()
        val copy = Copy(context)
        val request = Request()
        val url = copy.build("GET", "/rws/service/copy/capability", request)
        val restResponse = copy.execute(url)
        val map = GenericJsonDecoder.decodeToMap(restResponse.makeContentString("UTF-8"))
        if (restResponse.statusCode != HttpURLConnection.HTTP_OK) {
            throw Utils.createInvalidResponseException(restResponse, map)
        }
        val response = GetCapabilityResponseBody(map)
        emit(DeviceCapability(DeviceCapability.getArray(Capability(response.getObjectValue("jobSettingCapability")!!).getArrayValue("originalSizeList"))))
    }.flowOn(Dispatchers.IO)

    open suspend fun getFaxCapabilityFlow(): Flow<DeviceCapability> = flow {
        val context = BasicRestContext()
        val copy = Fax(context)
        val request = Request()
        val url = copy.build("GET", "/rws/service/fax/capability", request)
        val restResponse = copy.execute(url)
        val map = GenericJsonDecoder.decodeToMap(restResponse.makeContentString("UTF-8"))
        if (restResponse.statusCode != HttpURLConnection.HTTP_OK) {
            throw Utils.createInvalidResponseException(restResponse, map)
        }
        // The fax package's response and Capability types share simple names with the imported
        // copy types, hence the full qualification.
        val response = jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetCapabilityResponseBody(map)
        emit(DeviceCapability(DeviceCapability.getArray(jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Capability(response.getObjectValue("jobSettingCapability")!!).getArrayValue("originalSizeList"))))
    }.flowOn(Dispatchers.IO)

    /**
     * Filled by getLastJobLog and cleared by invalidateLastJobLogCache; null means the next call
     * asks the device again.
     */
    private var cachedLastJobLog: JobLog? = null

    /**
     * getJobLog returns null when the device is busy or rejects the credentials. Turning that null
     * into an IOException makes the retry in getLastJobLog try again instead of completing empty.
     * The arguments request descending order with no id, type, count, date or state filter.
     */
    private fun getLastJobLogFlow(): Flow<JobLog> = flow {
        getJobLog(null, "descending", null, 0, 0, false,false)?.let {
            emit(it)
        } ?: throw IOException("Error when asking for job log; system busy or invalid admin credentials")
    }.flowOn(Dispatchers.IO)

    /**
     * Reads the ipv4 object plus the domain and MAC fields. A response without ipv4 fails at !!,
     * which the caller's retry treats like any other error.
     */
    private fun getNetworkInfo(request: Request, deviceProperty: DeviceProperty): Flow<DeviceNetwork> = flow {
        val url = deviceProperty.build("GET", "/rws/property/network", request)
        val restResponse = deviceProperty.execute(url)
        val map = GenericJsonDecoder.decodeToMap(restResponse.makeContentString("UTF-8"))

        if (restResponse.statusCode != HttpURLConnection.HTTP_OK) {
            throw Utils.createInvalidResponseException(restResponse, map)
        }
        val response = GetNetworkResponseBody(map)

        val ipv4 = GetNetworkResponseBody.Ipv4(response.getObjectValue("ipv4")!!)
        val address = ipv4.getStringValue("address")
        val subnetmask = ipv4.getStringValue("subnetmask")
        val gatewayAddress = ipv4.getStringValue("gatewayAddress")
        val domainName = response.getStringValue("domainName")
        val macAddress = response.getStringValue("macAddress")

        emit(DeviceNetwork(address, subnetmask, gatewayAddress, domainName, macAddress))
    }.flowOn(Dispatchers.IO)

    /**
     * retry(5) allows up to six attempts, each failure followed by a 10-second delay, so a
     * persistent failure waits at least 50 seconds before catch logs it and firstOrNull returns
     * null.
     */
    open suspend fun getNetworkInfo(): DeviceNetwork? {
        Logger.finer("Requesting Network Information")
        return getNetworkInfo(createRequest(), createDeviceProperty())
            .retry(5) {
                Logger.finer("Error loading NetworkInfo", it)
                delay(10_000L)
                true
            }
            .catch { Logger.error("Not able to load NetworkInfo", it) }
            .firstOrNull()
    }

    open suspend fun getScanCapabilityFlow(): Flow<DeviceCapability> = flow {
        val context = BasicRestContext()
        val copy = Scanner(context)
        val request = Request()
        val url = copy.build("GET", "/rws/service/scanner/capability", request)
        val restResponse = copy.execute(url)
        val map = GenericJsonDecoder.decodeToMap(restResponse.makeContentString("UTF-8"))
        if (restResponse.statusCode != HttpURLConnection.HTTP_OK) {
            throw Utils.createInvalidResponseException(restResponse, map)
        }
        // Same shape as the copy and fax reads, using the scanner package's types.
        val response = jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetCapabilityResponseBody(map)
        emit(DeviceCapability(DeviceCapability.getArray(jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Capability(response.getObjectValue("jobSettingCapability")!!).getArrayValue("originalSizeList"))))
    }.flowOn(Dispatchers.IO)

    /**
     * Same as getLastJobLogFlow but filtered to the scanner.deliver type, and its result is not
     * cached.
     */
    private fun getScanLogFlow(): Flow<JobLog> = flow {
        getJobLog(null, "descending", "scanner.deliver", 0, 0, false,false)?.let {
            emit(it)
        } ?: throw IOException("Error when asking for job log; system busy or invalid admin credentials")
    }.flowOn(Dispatchers.IO)

    /**
     * retryWhen passes a zero-based attempt count. Retries continue while attempt is at most 5, or
     * at most 3 for the name Fax. So Fax is retried 4 times and the other services 6 times, each
     * after 10 seconds. Once the predicate is false, catch logs the service as not present and
     * firstOrNull yields null.
     */
    private suspend fun repeat(name: String, flow: suspend () -> Flow<DeviceCapability>): DeviceCapability? {
        return flow().retryWhen { e, attempt ->
            val retry: Boolean = (attempt <= 5) && (
                    ((attempt <= 3)) || (name != "Fax") // Fax gives up after fewer attempts than the other services
                    )
            if (retry) {
                Logger.debug("$name service busy; retrying", e)
                delay(10_000L)
            }
            retry
        }.catch {
            Logger.warning("$name service not present", it)
        }.firstOrNull()?.let {
            Logger.finer("$name service present and working fine")
            return it
        }
    }

    /**
     * The header value is Basic followed by the Base64 of username:password, encoded as UTF-8
     * bytes. It is read from PropManager on each call, so changed credentials apply to the next
     * request.
     */
    private fun setAdminAuth(request: Request) {
        request.header.headers["X-SS-OneShotAuthorization"] = "Basic ${Base64.encodeToString((PropManager.getInstance().getAdminUsername() + ":" + PropManager.getInstance().getAdminPassword()).toByteArray(Charsets.UTF_8), false)}"
    }

    @Throws(IOException::class, InvalidResponseException::class)
    open suspend fun setPrinterEmailAddress(emailAddress: String) {
        Logger.debug("Setting printer e-mail address into $emailAddress")

        val deviceProperty = createDeviceProperty()
        val request = createRequest()
        setAdminAuth(request)

        request.body = UpdateEmailRequestBody().apply {
            setStringValue("administratorEmailAddress", emailAddress)
        }

        val url = deviceProperty.build("PUT", "/rws/property/email", request)
        val restResponse = deviceProperty.execute(url)
        val map = GenericJsonDecoder.decodeToMap(restResponse.makeContentString("UTF-8"))

        if (restResponse.statusCode != HttpURLConnection.HTTP_OK) {
            throw Utils.createInvalidResponseException(restResponse, map)
        }
        EmptyResponseBody(map)
    }

    /**
     * Copy capability with the default retry limit of repeat.
     */
    suspend fun getCopyCapability(): DeviceCapability? {
        return repeat("Copy", ::getCopyCapabilityFlow)
    }

    /**
     * Runs three GETs in sequence on the same request and DeviceProperty: device info, smart SDK
     * info, then firmware versions. Any non-200 status throws before the later requests are made.
     * Missing description fields and SDK version become N/A, while packageVersion is passed as
     * read.
     */
    open fun getDeviceInfo(request: Request, deviceProperty: DeviceProperty): Flow<DeviceInfo> = flow {

        val url0 = deviceProperty.build("GET", "/rws/property/deviceInfo", request)
        val restResponse0 = deviceProperty.execute(url0)
        val map0 = GenericJsonDecoder.decodeToMap(restResponse0.makeContentString("UTF-8"))

        if (restResponse0.statusCode != HttpURLConnection.HTTP_OK) {
            throw Utils.createInvalidResponseException(restResponse0, map0)
        }
        val response0 = GetDeviceInfoResponseBody(map0)

        Logger.debug("Got Device info: $response0")

        val url1 = deviceProperty.build("GET", "/rws/property/smartSdkInfo", request)
        val restResponse1 = deviceProperty.execute(url1)
        val map1 = GenericJsonDecoder.decodeToMap(restResponse1.makeContentString("UTF-8"))

        if (restResponse1.statusCode != HttpURLConnection.HTTP_OK) {
            throw Utils.createInvalidResponseException(restResponse1, map1)
        }
        val response1 = GetSmartSdkInfoResponseBody(map1)

        Logger.debug("Got SmartSDK version: ${response1.version ?: "N/A"}")

        val url2 = deviceProperty.build("GET", "/rws/property/firmware/versionList", request)
        val restResponse2 = deviceProperty.execute(url2)
        val map2 = GenericJsonDecoder.decodeToMap(restResponse2.makeContentString("UTF-8"))

        if (restResponse2.statusCode != HttpURLConnection.HTTP_OK) {
            throw Utils.createInvalidResponseException(restResponse2, map2)
        }
        val response2 = GetFirmwareVersionListResponseBody(map2)

        Logger.debug("Got Firmware: $response2")

        Logger.debug("Android SDK version: ${Build.VERSION.SDK_INT}")
        // Absent plotter or scanner objects leave null, which is what parseColorType then
        // receives.
        val plotter = response0.getObjectValue("plotter")?.let { GetDeviceInfoResponseBody.Plotter(it) }
        val scanner = response0.getObjectValue("scanner")?.let { GetDeviceInfoResponseBody.Scanner(it) }
        DeviceInfo(
            response0.deviceDescription?.getStringValue("paperSizeType") ?: "N/A",
            response0.deviceDescription?.getStringValue("serialNumber") ?: "N/A",
            response0.deviceDescription?.getStringValue("modelName") ?: "N/A",
            parseColorType(plotter?.getStringValue("colorSupported")),
            parseColorType(scanner?.getStringValue("colorSupported")),
            response1.version ?: "N/A",
            response2.getStringValue("packageVersion")
        ).let {
            emit(it)
        }

    }.flowOn(Dispatchers.IO)

    /**
     * Fax gets the shorter retry limit in repeat.
     */
    suspend fun getFaxCapability(): DeviceCapability? {
        return repeat("Fax", ::getFaxCapabilityFlow)
    }

    /**
     * Blocking call, not suspend, that sends only the filters that are set. Null strings, num or
     * date of zero or less, and false flags are left out. For example, num 10, date 0 and
     * unforwarded true give the queries num=10 and state=unforward. It returns the parsed JobLog
     * on 200, null on 401 or on a 503 listing exactly one error.system_busy, and throws
     * IOException for any other status.
     */
    @Throws(IOException::class)
    open fun getJobLog(
        id: String?,
        order: String?,
        type: String?,
        num: Int,
        date: Long,
        unforwarded: Boolean,
        changeState: Boolean
    ): JobLog? {
        val deviceProperty = createDeviceProperty()
        val request = createRequest()
        setAdminAuth(request)

        val requestQuery = RequestQuery()
        if (id != null) {
            requestQuery.queries["id"] = id
        }
        if (order != null) {
            requestQuery.queries["order"] = order
        }
        if (type != null) {
            requestQuery.queries["type"] = type
        }
        if (num > 0) {
            requestQuery.queries["num"] = "$num"
        }
        if (date > 0) {
            requestQuery.queries["date"] = sdf.format(Date(date))
        }
        if (unforwarded) {
            requestQuery.queries["state"] = "unforward"
        }
        if (changeState) {
            requestQuery.queries["change_state"] = "forwarded"
        }
        request.query = requestQuery

        val url = deviceProperty.build("GET", "/rws/log/printerlog/devicelog/joblog.json", request)
        val response = deviceProperty.execute(url)
        val body = response?.makeContentString("UTF-8")
        val status = response?.statusCode
        when (status) {
            HttpURLConnection.HTTP_OK -> { }
            HttpURLConnection.HTTP_UNAVAILABLE -> {
                // a single "system busy" error is not treated as a failure
                val errors = JacksonMapperFactory.instance.mapper.readValue(body, JobLogErrors::class.java).errors
                if (errors != null && errors.size == 1 && "error.system_busy" == errors[0].messageId) {
                    return null
                }
                throw IOException("Error when asking for job log: $response")
            }
            HttpURLConnection.HTTP_UNAUTHORIZED -> return null
            else -> throw IOException("Error when asking for job log: $response")
        }

        // Parsed with the shared Jackson mapper; a body that does not match JobLog throws from
        // Jackson to the caller.
        return JacksonMapperFactory.instance.mapper.readValue(body, JobLog::class.java)

    }

    /**
     * A cached log is returned without contacting the device. Otherwise the log is fetched with up
     * to five retries 10 seconds apart. The result is stored even when it is null, so a failed
     * fetch leaves the cache empty and the next call tries again.
     */
    suspend fun getLastJobLog(): JobLog? {
        Logger.finer("Requesting Last Job Log")
        cachedLastJobLog?.let {
            Logger.debug("Returning cached last job log with ${it.machineLog?.count()} items")
            return it
        }
        return getLastJobLogFlow()
            .retry(5) {
                Logger.finer("Error getting last job log")
                delay(10_000L)
                true
            }
            .catch { Logger.error("Not able to get last job log", it) }
            .firstOrNull().let {
                Logger.debug("Returning new last job log with ${it?.machineLog?.count()} items")
                cachedLastJobLog = it
                return it
            }
    }

    suspend fun getScanCapability(): DeviceCapability? {
        return repeat("Scan", ::getScanCapabilityFlow)
    }

    /**
     * Same retry policy as getLastJobLog, but every call contacts the device because nothing is
     * cached.
     */
    suspend fun getScanLog(): JobLog? {
        Logger.finer("Requesting Scan Log")
        return getScanLogFlow()
            .retry(5) {
                Logger.finer("Error getting scan log")
                delay(10_000L)
                true
            }
            .catch { Logger.error("Not able to get scan log", it) }
            .firstOrNull()
    }

    /**
     * Forces the next getLastJobLog call to fetch a fresh log.
     */
    fun invalidateLastJobLogCache() {
        cachedLastJobLog = null
    }

    /**
     * Builds a new request and DeviceProperty for each call, then retries the three-request chain
     * as a whole up to five times, 10 seconds apart.
     */
    suspend fun getDeviceInfo(): DeviceInfo? {
        Logger.finer("Requesting Device Properties")
        return getDeviceInfo(createRequest(), createDeviceProperty())
            .retry(5) {
                Logger.finer("Error loading DeviceInfo", it)
                delay(10_000L)
                true
            }
            .catch { Logger.error("Not able to load DeviceInfo", it) }
            .firstOrNull()
    }
}
