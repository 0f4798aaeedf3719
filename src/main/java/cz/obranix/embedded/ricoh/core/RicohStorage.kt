/*
 * Maps relative file names onto java.io.File objects under filesDir and implements the StorageBase
 * operations with them. Writes and renames first create any missing parent folders through
 * makeParentDirs. Failed operations log an error and throw IOException instead of returning false.
 * While filesDir is null, names resolve as plain paths.
 */
package cz.obranix.embedded.ricoh.core

import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.device.StorageBase

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

abstract class RicohStorage : StorageBase() {
    var filesDir: File? = null

    @Throws(IOException::class)
    private fun makeParentDirs(fn: String) {
        // A name with no directory part, such as "a.txt", needs no folders. A name like
        // "themes/theme" makes filesDir/themes.
        if(File(fn).parentFile == null)
            return
        val parent: File? = File(filesDir, fn).parentFile
        if (parent != null && !parent.exists()) if (!parent.mkdirs()) throw IOException("Can't create folder structure: "+parent.absolutePath+" for "+fn)
    }

    @Throws(IOException::class)
    override fun deleteFile(fn: String) {
        // File.delete also returns false for a missing file, so deleting a name that does not
        // exist throws.
        if (!getFile(fn).delete()) {
            Logger.error("Error deleting file: $fn")
            throw IOException("Error deleting file: $fn")
        }
    }

    override fun exists(path: String?): Boolean = if ( path != null ) getFile(path).exists() else false

    override fun getFile(fn: String): File = File(filesDir, fn)

    override fun getFileLen(fn: String): Long = getFile(fn).length()

    /**
     * An empty child resolves to filesDir itself, so this reports free space on the partition
     * holding it.
     */
    override fun getFreeSpace(): Long = getFile("").freeSpace

    override fun getLastModified(fn: String): Long = getFile(fn).lastModified()

    override fun isDir(fn: String): Boolean = getFile(fn).isDirectory

    /**
     * File.list returns null for a non-directory or on an I/O error, so callers get an empty
     * array.
     */
    override fun listDir(dn: String): Array<String> = getFile(dn).list() ?: arrayOf()

    @Throws(IOException::class)
    override fun mkDir(fn: String) {
        val f = getFile(fn)

        // An existing directory makes this a no-op. An existing plain file falls through, mkdirs
        // fails and this throws.
        if (f.exists() && f.isDirectory) return

        if (!f.mkdirs()) {
            Logger.error("Can't create folder structure: $fn")
            throw IOException("Can't create folder structure: $fn")
        }
    }

    @Throws(FileNotFoundException::class)
    override fun openRead(fn: String): InputStream {
        Logger.debug("Opening read: $filesDir/$fn")
        return FileInputStream(getFile(fn))
    }

    @Throws(IOException::class)
    override fun openWrite(fn: String, append: Boolean): OutputStream {
        // Parents are created first so that FileOutputStream does not fail on a missing folder.
        makeParentDirs(fn)
        return FileOutputStream(getFile(fn), append)
    }

    @Throws(IOException::class)
    override fun rename(src: String, dst: String) {
        // Without this early return, the delete below would remove the source itself.
        if ( src == dst )
            return
        makeParentDirs(dst)

        getFile(dst).delete() // an existing target would make the rename fail

        if (!getFile(src).renameTo(getFile(dst))) {
            Logger.error("Error renaming file: "+ src + " to: "+ dst)
            throw IOException("Error renaming file: "+ src + " to: "+ dst)
        }
    }

    @Throws(IOException::class)
    override fun setLastModified(fn: String, time: Long) {
        if (!getFile(fn).setLastModified(time)) {
            Logger.error("Can't set last modified: " + fn + "; to:" + time)
            throw IOException("Can't set last modified: " + fn + "; to:" + time)
        }
    }

    /**
     * Nests child under filesDir/parent, so ("themes", "theme") gives filesDir/themes/theme.
     */
    override fun getFile(parent: String, child: String): File {
        return File(File(filesDir, parent), child)
    }
}
