/*
 * Adapts the HddStorage interface to an inner RicohStorage: every file operation is passed
 * straight through, and readiness comes from SystemStateMonitor.instance.hddAvailable. setContext
 * points the storage at a folder named after the app package under the HDD root.
 */
package cz.obranix.embedded.ricoh.core

import android.content.Context
import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.device.HddStorage
import jp.co.velralio.ssdk.sample.app.print.application.SystemStateMonitor
import java.io.File

class RicohHddStorage : HddStorage() {
    private lateinit var context: Context
    /**
     * The anonymous subclass overrides only isReady. Every other operation uses RicohStorage's own
     * code, working on whatever filesDir setContext last assigned.
     */
    private val storage = object : RicohStorage() {
        override fun isReady(): Boolean =
            SystemStateMonitor.instance.hddAvailable
    }

    override fun deleteFile(fn: String) = storage.deleteFile(fn)
    override fun exists(fn: String) = storage.exists(fn)
    override fun getFile(fn: String) = storage.getFile(fn)
    override fun getFileLen(fn: String) = storage.getFileLen(fn)
    override fun getFreeSpace() = storage.getFreeSpace()
    override fun getLastModified(fn: String) = storage.getLastModified(fn)
    override fun isDir(fn: String) = storage.isDir(fn)
    override fun isReady() = storage.isReady()
    override fun listDir(dn: String) = storage.listDir(dn)
    override fun mkDir(fn: String) = storage.mkDir(fn)
    override fun openRead(fn: String) = storage.openRead(fn)
    override fun openWrite(fn: String, isAppend: Boolean) = storage.openWrite(fn, isAppend)
    override fun rename(src: String, dst: String) = storage.rename(src,dst)
    override fun setLastModified(fn: String, lastModified: Long) = storage.setLastModified(fn, lastModified)

    /**
     * The hdd.root system property, when set, replaces the default root. For example, root
     * /mnt/hdd and package a.b give /mnt/hdd/a.b.
     */
    fun setContext(context: Context) {
        // The storage root is /mnt/hdd/ (the setting hdd.root elsewhere) followed by the package name,
        // so every file operation is kept inside a per-app folder.
        storage.filesDir = File("${System.getProperty("hdd.root", "/mnt/hdd")}/${context.packageName}")
        Logger.debug("HDD files dir set: ${storage.filesDir}")
        this.context = context
    }

    companion object {
        @JvmStatic
        fun getInstance() = HddStorage.getInstance() as RicohHddStorage
    }
}
