package cz.obranix.embedded.ricoh.device

import java.io.File

import org.apache.commons.httpclient.methods.multipart.FilePartSource

/**
 * A scanned file on the device, uploaded as one part of the scan submit form.
 */
class RicohFileStream(path: String) : FilePartSource(File(path))
