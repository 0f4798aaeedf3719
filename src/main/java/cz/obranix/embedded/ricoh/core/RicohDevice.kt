package cz.obranix.embedded.ricoh.core

import android.app.ActivityManager
import android.content.Context
import android.content.res.Resources
import android.os.Build
import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.Properties
import cz.obranix.embedded.core.Utils
import cz.obranix.embedded.core.device.Capabilities
import cz.obranix.embedded.core.device.Device
import cz.obranix.embedded.core.device.JavaExtras
import cz.obranix.embedded.core.device.NamedVersion
import cz.obranix.embedded.core.device.PlatformInfo
import cz.obranix.embedded.core.device.ScreenInfo
import cz.obranix.embedded.ricoh.app.DeviceColorType
import cz.obranix.embedded.ricoh.app.DeviceInfo
import cz.obranix.embedded.ricoh.app.R
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.TimeZone
import org.json.JSONObject

/**
 * Ricoh device implementation.
 * 
 * @see Device
 */
open class RicohDevice : Device() {

    private lateinit var context: Context
    var deviceInfo: DeviceInfo? = null
        private set

    private var cachedBroadcastAddress: InetAddress? = null
    private var deviceUid: ByteArray? = null
    private var savedProps: RicohProperties? = null

    /**
     * Sets the context.
     *
     * @param context The context.
     */
    fun setContext(context: Context) {
        this.context = context
    }

    /**
     * Converts a base-36 digit of the serial number to its value multiplied by the given weight.
     * An error is logged if the digit is not in the valid range.
     * @param digit The digit to convert.
     * @param mod The weight of the digit.
     * @return The value of the digit multiplied by the weight.
     */
    private fun fromAlphaNum(digit: Char, mod: Long): Long {
        val buff = if (digit in '0'..'9') {
            (digit - '0').toLong()
        } else {
            // Characters outside 0-9 and A-Z are logged but still converted by their offset from
            // 'A'. The serial is never rejected.
            if (digit !in 'A'..'Z') {
                Logger.error("Serial number contains unexpected character $digit")
            }
            (digit - 'A' + 10).toLong()
        }
        return buff * mod
    }

    /**
     * Converts a decimal digit of the serial number to its value multiplied by the given weight.
     * If the digit is not in the valid range, an error is logged and the digit is read as a base-36 digit.
     * @param digit The digit to convert.
     * @param mod The weight of the digit.
     * @return The value of the digit multiplied by the weight.
     */
    private fun fromNum(digit: Char, mod: Long): Long {
        if (digit in '0'..'9') {
            return (digit - '0').toLong() * mod
        }
        // A non-digit is read as base 36 with the same weight. Characters outside A-Z are logged a
        // second time there.
        Logger.error("Serial number contains unexpected character $digit")
        return fromAlphaNum(digit, mod)
    }

    /**
     * Returns the unique identifier of the embedded device computed from the serial number. If the serial number is not readable, returns null.
     * <p>
     * Characters at positions 0, 4 and 5 are read as base-36 digits, the others as decimal digits. The first character is the least significant one.
     * The result is stored in six bytes.
     * @return The unique identifier of the embedded device or null, if the serial number is not readable.
     * @see Utils.getBytes
     */
    override fun getDeviceUid(): ByteArray? {
        // Computed once and cached. A null serial is not cached, so a later call retries after
        // DeviceInfo is set.
        if (deviceUid == null) {
            val sn = getSN() ?: return null
            val snLength = sn.length
            // A longer serial is only logged and still folded in, so its value can pass 48 bits.
            if (snLength > SERIAL_NUMBER_LENGTH) {
                 Logger.error("Serial number longer than expected: " + sn)
            }
            // Mixed-radix value, first character least significant: positions 0, 4 and 5 weigh ×36
            // and the rest ×10. For "1234": 1·1 + 2·36 + 3·360 + 4·3600 = 15553. For 11 characters
            // the top weight is 36³·10⁸ ≈ 4.67e12, below 2⁴⁸, so the value fits the six bytes.
            var uid = 0L
            var mod = 1L
            for (i in 0..<snLength) {
                uid += if (i == 0 || i == 4 || i == 5) {
                    val value = fromAlphaNum(sn[i], mod)
                    mod = mod * ALPHANUM_MOD
                    value
                } else {
                    val value = fromNum(sn[i], mod)
                    mod = mod * NUM_MOD
                    value
                }
            }
            deviceUid = Utils.getBytes(uid, 6)
        }
        return deviceUid
    }

    /**
     * Returns the address of this host; the given bytes are ignored.
     * @param a7 Seventh byte of the address.
     * @param a8 Eighth byte of the address.
     * @return The address of this host.
     */
    override fun getLocalAddress(a7: Int, a8: Int): InetAddress {
        return thisHostAddress
    }

    /**
     * Returns the default time zone.
     *
     * @return The default time zone.
     */
    override fun getLocalTimeZone(): TimeZone {
        return TimeZone.getDefault()
    }

    /**
     * Returns the broadcast INetAdress of local network. If an error occurs while resolving broadcast address, a superclass method is called.
     * @return The broadcast INetAddress of local network.
     */
    override fun getBroadcastAddress(): InetAddress {
        // Only a successful lookup is cached. A failure falls back to the superclass and is tried
        // again on the next call.
        if (cachedBroadcastAddress == null) {
            try {
                val address = deviceInfo?.network?.broadcastAddress ?: return super.getBroadcastAddress()
                cachedBroadcastAddress = InetAddress.getByName(address)
            } catch (e: Exception) {
                Logger.warning("Unable to resolve broadcast address", e)
                return super.getBroadcastAddress()
            }
        }
        return cachedBroadcastAddress!!
    }

    /**
     * Returns a fixed address of this host (system property device.raw.host, default 192.0.2.1).
     * If it can't be created, a superclass method is called.
     * @return The INetAdress of this host address.
     * @see Device.getThisHostAddress
     */
    override fun getThisHostAddress(): InetAddress {
        return try {
            InetAddress.getByName(System.getProperty("device.raw.host", "192.0.2.1"))
        } catch (e: UnknownHostException) {
            Logger.info("Unknown host", e)
            super.getThisHostAddress()
        }
    }

    /** The same fixed address: print streams from the server go to this device's own RAW port. */
    override fun getThisHostAddress(full: Boolean): InetAddress {
        return thisHostAddress
    }

    /**
     * Does nothing on this device.
     *
     * @see Device.wakeUp
     */
    override fun wakeUp() {}

    /**
     * Cleans properties.
     *
     * @return The cleaned properties.
     */
    override fun cleanProperties(): Properties {
        // Defaults are written to the file and the cache first. The load below then returns a copy
        // of them.
        saveProperties(RicohProperties())
        return loadProperties()
    }

    /**
     * Resets properties.
     * @return The reset properties.
     */
    override fun resetProperties(): Properties {
        // Dropping the cache makes the next load re-read the saved file.
        savedProps = null
        return loadProperties()
    }

    /**
     * Loads the properties.
     *
     * @return The loaded properties.
     */
    override fun loadProperties(): Properties {
        // Callers always get a copy, so changing a returned object never alters the cached
        // properties.
        savedProps?.let { return RicohProperties(it) }
        val loaded = RicohProperties()
        try {
            if (RicohHddStorage.getInstance().exists(PROP_FILE)) {
                Logger.finer("Saved properties found, using them.")
                loaded.parseJson(Utils.loadJson(PROP_FILE))
            } else {
                Logger.finer("No usable saved properties found; using defaults.")
            }
        } catch (e: Exception) {
            // Defaults are cached even after a failed load, so the file is not read again until
            // resetProperties.
            Logger.error("Properties loading failed; using defaults.", e)
        }
        savedProps = loaded
        return RicohProperties(loaded)
    }

    /**
     * Saves the properties.
     * @param props The properties to save.
     * @return True if the properties were saved.
     */
    override fun saveProperties(props: Properties?): Boolean {
        if (props == null) {
            return false
        }
        // The cache is updated before the file write, so the new values stay in effect in memory
        // even if saving fails. A Properties subclass other than RicohProperties throws
        // ClassCastException here.
        savedProps = RicohProperties(props as RicohProperties)
        try {
            Utils.saveJson(props.toJson(), PROP_FILE)
            return true
        } catch (e: Exception) {
            Logger.error("Can't save properties", e)
            return false
        }
    }

    /**
     * Transforms a JSON object to a [Properties] object.
     *
     * @param `in` The JSON object to transform.
     * @param defaultResult The default result to apply.
     * @return The transformed JSON object.
     */
    override fun propertiesFromJson(`in`: JSONObject, defaultResult: Properties): Properties {
        // The defaults are copied first, so keys missing from the JSON keep their default values.
        val result = RicohProperties(defaultResult as RicohProperties)
        result.parseJson(`in`)
        return result
    }

    /**
     * Returns the device model from DeviceInfo if it was initialized else null.
     * @return The device model or null if DeviceInfo was not initialized.
     */
    override fun getModel(): String? {
        return deviceInfo?.modelName
    }

    /**
     * Returns the serial number from DeviceInfo if it was initialized else null.
     * @return The serial number or null if DeviceInfo was not initialized.
     */
    override fun getSN(): String? {
        return deviceInfo?.serial
    }

    /**
     * Returns the application version.
     * @return The application version.
     */
    override fun getAppVersion(): String {
        return "10.1.0.308"
    }

    /**
     * Returns the hardware version.
     * @return The hardware version.
     */
    override fun getHWVersion(): Byte {
        return 10
    }

    /**
     * Sets the deviceInfo.
     * @param deviceInfo The deviceInfo to set and also to indicate initialization.
     */
    fun setDeviceInfo(deviceInfo: DeviceInfo?) {
        this.deviceInfo = deviceInfo
    }

    /**
     * Returns 1 if DeviceInfo reports a color device, 0 otherwise.
     * @return 1 for a color device, 0 otherwise.
     */
    override fun isColor(): Int {
        // Any plotter type other than COLOR, or no DeviceInfo, counts as monochrome.
        return if (deviceInfo?.plotter == DeviceColorType.COLOR) 1 else 0
    }

    /**
     * Returns true if DeviceInfo was initialized or false otherwise.
     * @return True if DeviceInfo was initialized.
     */
    override fun isInitialized(): Boolean {
        // False until DeviceInfo is set and reports itself initialized.
        return deviceInfo?.isInitialized() ?: false
    }

    /**
     * Returns true if panel language setting is supported for this device, false otherwise.
     * @return True if panel language setting is supported for this device.
     */
    override fun canSetPanelLanguage(): Boolean {
        return true
    }

    /**
     * Sets the panel language.
     *
     * @param langID The language ID.
     */
    override fun setPanelLanguage(langID: String) {
        RicohLanguage.getInstance().setPanelLanguage(true)
    }

    /**
     * {@inheritDoc}
     *
     * @see Device.getAppName
     */
    override fun getAppName(): String {
        return "Example Embedded Terminal"
    }

    /**
     * Returns the OEM type.
     *
     * @return The OEM type.
     */
    override fun getOemType(): Int {
        return 1
    }

    /**
     * {@inheritDoc}
     *
     * @see Device.getPlatformInfo
     */
    override fun getPlatformInfo(): PlatformInfo {
        // Display-related information.
        val displayMetrics = Resources.getSystem().displayMetrics
        val displayWidth = displayMetrics.widthPixels
        // The bottom banner height is added back to the reported height, e.g. 680 px reported
        // gives 720.
        val displayHeight = displayMetrics.heightPixels + Companion.BOTTOM_BANNER_HEIGHT
        // The work area excludes the system top banner. This needs setContext before this call, or
        // the lateinit access throws.
        val displayWorkHeight =
            displayMetrics.heightPixels - context.resources.getDimension(R.dimen.ricoh_system_top_banner_height).toInt()
        val displayDpi = displayMetrics.densityDpi
        val jsonScreenInfo = ScreenInfo(displayWidth, displayHeight, displayWidth, displayWorkHeight, displayDpi)

        // Java and OS-related information.
        var totalMemory = try {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val memoryInfo = ActivityManager.MemoryInfo()
            activityManager.getMemoryInfo(memoryInfo)
            memoryInfo.totalMem
        } catch (e: Exception) {
            Logger.error("Can't get total memory", e)
            // Total memory is reported as 0 when it can't be read, rather than failing the whole
            // call.
            0L
        }
        val javaExtras = JavaExtras(androidSdk.toString(), Build.VERSION.RELEASE, null, null, totalMemory)

        // Throws if DeviceInfo was not set.
        return PlatformInfo(NamedVersion("SmartSDK", deviceInfo!!.sdkVersion), null, jsonScreenInfo, javaExtras)
    }

    /**
     * Returns the size parameters of the resource with the given index.
     *
     * @param type The resource index.
     * @return The size parameters of the resource.
     */
    override fun getResourceParams(type: Int): Device.ResourceParams {
        // Unknown indexes give a 0×0 size.
        return when (type) {
            0 -> Device.ResourceParams(Companion.QR_CODE_WIDTH, Companion.QR_CODE_HEIGHT)
            1 -> Device.ResourceParams(Companion.LOGO_HEIGHT, Companion.LOGO_WIDTH)
            2 -> Device.ResourceParams(Companion.BACKGROUND_HEIGHT, Companion.BACKGROUND_WIDTH)
            else -> Device.ResourceParams(0, 0)
        }
    }

    /**
     * Returns flags indicating the capabilities supported by this implementation.
     * @return The flags indicating the capabilities supported by this implementation.
     */
    override fun _getCapabilityFlags(): Short {
        return 0
    }

    /**
     * Returns true, if the Coverage accounting is supported by the device, false otherwise.
     *
     * @return True, if the Coverage accounting is supported by the device, false otherwise.
     */
    override fun hasCoverageAccounting(): Boolean {
        return false
    }

    /**
     * Returns the device capabilities structure.
     *
     * @return The device capabilities structure.
     * @see Capabilities
     */
    override fun getCapabilities(): Capabilities {
        val capabilities = Capabilities()
        // The firmware version reported is the application version.
        capabilities.fwVersion = appVersion
        capabilities.isServerLogout = true
        capabilities.isDownloadLogs = true
        capabilities.isPanelScanSenderSet = false
        capabilities.panelScanStartDateTimeFormat = "%Y%m%d%H%M%S" // Requests panel scan Start-DateTime in format YYYYMMDDHHMMSS
        capabilities.isJobArchiving = false
        // Coverage follows hasCoverageAccounting, so overriding that method changes both.
        capabilities.isCoverage = hasCoverageAccounting()
        return capabilities
    }

    /**
     * Returns true if copy is counted, false otherwise.
     *
     * @return True if copy is counted.
     */
    override fun isCopyCounted(): Boolean {
        return true
    }

    /**
     * Returns true if print is counted, false otherwise.
     *
     * @return True if print is counted.
     */
    override fun isPrintCounted(): Boolean {
        return true
    }

    /**
     * Returns true if fax is counted, false otherwise.
     *
     * @return True if fax is counted.
     */
    override fun isFaxCounted(): Boolean {
        return true
    }

    /**
     * Returns true if scan is counted, false otherwise.
     *
     * @return True if scan is counted.
     */
    override fun isScanCounted(): Boolean {
        return true
    }

    /**
     * Returns true if single color scan is counted, false otherwise.
     *
     * @return True if single color scan is counted.
     */
    override fun isSingleColorCounted(): Boolean {
        return false
    }

    /**
     * Does the device support apps.
     *
     * @return True if the device supports apps.
     */
    // Support of apps.
    override fun hasAppList(): Boolean {
        return false
    }

    /**
     * Returns array of app's names; empty, as apps are not supported.
     *
     * @return The array of app's names.
     */
    override fun getAppList(): Array<String> {
        return arrayOf()
    }

    /**
     * Is the app installed.
     *
     * @return True if the app is installed.
     */
    override fun appExists(appName: String): Boolean {
        return false
    }

    /**
     * Starts an app.
     *
     * @param appName The app name.
     * @return True if the app was started.
     */
    override fun startApp(appName: String): Boolean {
        return false
    }

    /**
     * Returns the extended capability flags.
     *
     * @return The extended capability flags.
     */
    override fun getExtendedCapabilityFlags(): Int {
        return 0
    }

    companion object {

        private const val LOGO_WIDTH = 410

        private const val LOGO_HEIGHT = 113

        private const val QR_CODE_WIDTH = 250

        private const val QR_CODE_HEIGHT = 250

        private const val BACKGROUND_WIDTH = 1280

        private const val BACKGROUND_HEIGHT = 712

        private const val BOTTOM_BANNER_HEIGHT = 40

        /**
         * Returns the default launcher class.
         *
         * @return The default launcher class.
         */
        @JvmStatic
        val defaultLauncherClass: String
            get() = "com.android.launcher2.Launcher"

        /**
         * Returns the default launcher package.
         *
         * @return The default launcher package.
         */
        @JvmStatic
        val defaultLauncherPackage: String
            get() = "com.android.launcher"

        /**
         * Indicates whether the default launcher needs to be triggered twice.
         *
         * @return True if triggering needed.
         */
        @JvmStatic
        fun needsToTriggerDefaultLauncherTwice(): Boolean {
            // True for SDK 17 and lower.
            return androidSdk <= 17
        }

        /**
         * Returns the instance of the class RicohDevice.
         *
         * @return instance of the class RicohDevice
         */
        @JvmStatic
        val instance: RicohDevice
            get() = Device.instance as RicohDevice
    }
}
