/*
 * Turns a destination type code and target string into a ScanDestination, reusing shared instances
 * for known mail targets. Type 2 is matched by target against the route, e-mail and profile
 * instances, and any other target gets a new mail destination. Type 0 yields the default, which is
 * the e-mail instance. Every other type yields the invalid sentinel. createFromJson resolves the
 * instance first and then lets it read its remaining settings from the same JSON.
 */
package cz.obranix.embedded.core.session.scanprofile.destination

import cz.obranix.embedded.core.scanprofile.destination.FaxScanDestination
import cz.obranix.embedded.core.scanprofile.destination.MailScanDestination
import cz.obranix.embedded.core.scanprofile.destination.ScanDestination
import org.json.JSONObject

object ScanDestinationFactory {
    /**
     * Sentinel for unrecognised types: its target is never valid and it logs as "Invalid".
     */
    val invalid: ScanDestination = object : ScanDestination(-1, "") {
        override fun isTargetValid(): Boolean =
            false

        override fun appendToLog(dst: StringBuffer): StringBuffer {
            dst.append("Invalid")
            return dst
        }
    }
    /**
     * Set in the init block at the end; Kotlin runs initializers in declaration order, so
     * userEmail already exists when it is assigned.
     */
    val default: ScanDestination
    val profile: MailScanDestination =
        object : MailScanDestination("myqprofile@server.local") {
            override fun appendToLog(dst: StringBuffer): StringBuffer {
                dst.append("Profile")
                return dst
            }
        }
    val userEmail: MailScanDestination = object : MailScanDestination("email@server.local") {
        override fun appendToLog(dst: StringBuffer): StringBuffer {
            dst.append("E-Mail")
            return dst
        }
    }
    val userStorage: MailScanDestination = object : MailScanDestination("route@server.local") {
        override fun appendToLog(dst: StringBuffer): StringBuffer {
            dst.append("Route")
            return dst
        }
    }
    val fax: ScanDestination = object : FaxScanDestination() {
        override fun appendToLog(dst: StringBuffer): StringBuffer {
            dst.append("Fax")
            return dst
        }
    }
    /**
     * The usb and copy destinations report a valid target, but create never returns them because
     * it maps only types 2 and 0.
     */
    val usb: ScanDestination = object : ScanDestination(7, "External Memory") {
        override fun isTargetValid(): Boolean =
            true

        override fun appendToLog(dst: StringBuffer): StringBuffer {
            dst.append("External Memory")
            return dst
        }
    }
    val copy: ScanDestination = object : ScanDestination(9, "Copy") {
        override fun isTargetValid(): Boolean =
            true

        override fun appendToLog(dst: StringBuffer): StringBuffer {
            dst.append("Copy")
            return dst
        }
    }

    fun create(type: Int, target: String): ScanDestination {
        // Type 2 resolves to a mail destination by its target, type 0 to the default one
        return when (type) {
            2 -> when (target) {
                userStorage.target -> userStorage
                userEmail.target -> userEmail
                else -> profile.target
                    .let { if (it == target) profile  else MailScanDestination(target)}
            }
            0 -> default
            else -> invalid
        }
    }

    fun createFromJson(src: JSONObject): ScanDestination {
        // A JSON object without "type" gets -1, which resolves to the invalid destination.
        val dst =
            create(src.optInt("type", -1), src.optString("target"))
        dst.initFromJson(src)
        return dst
    }

    init {
        default = userEmail
    }
}
