/*
 * Mutable set of device feature flags, each false until set, plus an optional date format and
 * firmware version.
 */
package cz.obranix.embedded.core.device

class Capabilities {
    var isCoverage: Boolean = false
    var isPanelScanSenderSet: Boolean = false
    var panelScanStartDateTimeFormat: String? = null
    var isJobArchiving: Boolean = false
    var isServerLogout: Boolean = false
    var isDownloadLogs: Boolean = false
    var fwVersion: String? = null
}
