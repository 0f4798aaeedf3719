/*
 * Three values for a device's colour type: NONE, MONO and COLOR.
 */
package cz.obranix.embedded.ricoh.app

enum class DeviceColorType {
    NONE,
    MONO,
    COLOR;
}
