@file:JvmName("RicohDeviceKt")

package cz.obranix.embedded.ricoh.core

import android.os.Build
import java.io.File

internal val PROP_FILE: String = "config" + File.pathSeparator + "props"

/**
 * Weight growth per serial character, for base-36 and decimal positions.
 */
const val ALPHANUM_MOD: Long = 36

const val NUM_MOD: Long = 10

/**
 * Longer serials are only logged, not cut.
 */
const val SERIAL_NUMBER_LENGTH: Int = 11

internal val androidSdk: Int
    /**
     * Returns Android SDK version.
     *
     * @return The Android SDK version.
     */
    get() = Build.VERSION.SDK_INT
