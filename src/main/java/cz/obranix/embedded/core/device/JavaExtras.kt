/*
 * Open, read-only set of optional runtime and memory details, each null unless supplied.
 */
package cz.obranix.embedded.core.device

open class JavaExtras(
    val androidSdk: String? = null,
    val androidRelease: String? = null,
    val firmwareVersion: String? = null,
    val javaVersion: String? = null,
    val memorySizeBytes: Long? = null
)
