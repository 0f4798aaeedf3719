/*
 * Wraps the array of file-system items from a listing response.
 */
package cz.obranix.embedded.core.net.dto.remotestorage

class FileSystemResponse {
    lateinit var items: Array<FileSystemItem>
}
