/*
 * Subclass of Intent that keeps extras in a private map, not in the superclass. Each put overload
 * writes the value under its name and returns this through apply, so calls can be chained. Each
 * get overload reads the entry back with a nullable cast, so a missing key gives null or the given
 * default.
 */
package cz.obranix.embedded.ricoh.emu

import android.content.Intent
import java.io.Serializable

/**
 * Emulator of android.content.Intent that keeps its extras in a plain map.
 */
class EmuIntent(private val actionEmu: String) : Intent(actionEmu) {

    /**
     * Every value type shares this one map, so putting a Boolean under a name replaces an Int
     * stored under that same name.
     */
    private val extras = mutableMapOf<String, Any?>()
    /**
     * The action is taken from the constructor argument, not from any state of the superclass.
     */
    override fun getAction() = actionEmu
    override fun putExtra(name: String, value: Int) = apply { extras[name] = value }

    /**
     * Returns the live map, not a copy, so changes made by callers show up in later get calls.
     */
    fun getExtras_2() = extras

    /**
     * An absent key or a stored null gives defaultValue, while a non-Int value under the name
     * throws ClassCastException.
     */
    override fun getIntExtra(name: String, defaultValue: Int) =
        (extras[name] as Int?) ?: defaultValue

    override fun putExtra(name: String, value: Boolean) = apply { extras[name] = value }
    override fun getBooleanExtra(name: String, defaultValue: Boolean) =
        ((extras[name] as Boolean?) ?: defaultValue)

    override fun putStringArrayListExtra(name: String, value: java.util.ArrayList<String>?) =
        apply { extras[name] = value }

    /**
     * The element type is not checked by this cast, so a list holding other types can pass here
     * and fail later when it is read.
     */
    override fun getStringArrayListExtra(name: String) =
        (extras[name] as java.util.ArrayList<String>?)

    override fun putExtra(name: String, value: String?) = apply { extras[name] = value }
    override fun getStringExtra(name: String) = (extras[name] as String?)
    override fun putExtra(name: String, serializable: Serializable?) =
        apply { extras[name] = serializable }

    override fun getSerializableExtra(name: String) = (extras[name] as java.io.Serializable?)

    override fun putExtra(name: String, value: ByteArray?) = apply { extras[name] = value }
    override fun getByteArrayExtra(name: String) = (extras[name] as ByteArray?)
}
