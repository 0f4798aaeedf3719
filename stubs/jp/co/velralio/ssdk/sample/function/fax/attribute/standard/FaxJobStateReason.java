// Stand-in for the device SDK's reasons of a fax job's state; the device names each in lower case.
package jp.co.velralio.ssdk.sample.function.fax.attribute.standard;

public enum FaxJobStateReason {
	DEVICE_STORAGE_ERROR, DEVICE_STORAGE_FULL, SHUTDOWN, UNSUPPORTED_COMPRESSION, UNSUPPORTED_DOCUMENT_FORMAT
}
