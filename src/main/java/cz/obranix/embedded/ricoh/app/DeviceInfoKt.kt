/*
 * Maps a color string: null to NONE, "full_color" to COLOR, anything else to MONO.
 */
package cz.obranix.embedded.ricoh.app

fun parseColorType(type: String?) : DeviceColorType {
    return when {
        type == null -> DeviceColorType.NONE
        type == "full_color" -> DeviceColorType.COLOR
        else -> DeviceColorType.MONO
    }
}
