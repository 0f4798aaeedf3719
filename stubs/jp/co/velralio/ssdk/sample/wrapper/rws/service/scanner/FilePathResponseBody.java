// Stand-in for the device SDK's body of GET /rws/service/scanner/jobs/{jobId}/file?getMethod=filePath: {filePath}.
package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;

public class FilePathResponseBody extends WritableElement {
	public FilePathResponseBody(Map<String, Object> values) {
		super(values);
	}
}
