// Stand-in for the device SDK's REST resource of one scanner job on the device (/rws/service/scanner/jobs/{jobId}).
package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.io.IOException;
import java.util.LinkedHashMap;

import jp.co.velralio.ssdk.sample.wrapper.common.ApiClient;
import jp.co.velralio.ssdk.sample.wrapper.common.EmptyResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;

public class Job extends ApiClient {
	public final String path;

	public Job(String jobId) {
		path = "/rws/service/scanner/jobs/" + jobId;
	}

	public Response<WritableElement> getJobStatus() throws IOException, InvalidResponseException {
		return call("GET", path, new Request(), WritableElement::new);
	}

	/**
	 * Asks the device to move the job into the given state: "processing" (continue), "completed" (end) or "canceled".
	 */
	public Response<EmptyResponseBody> updateJobStatus(String jobStatus) throws IOException, InvalidResponseException {
		WritableElement body = new WritableElement(new LinkedHashMap<String, Object>());
		body.setStringValue("jobStatus", jobStatus);
		Request request = new Request();
		request.body = body;
		return call("PUT", path, request, EmptyResponseBody::new);
	}

	public Response<FilePathResponseBody> getFilePath(Request request) throws IOException, InvalidResponseException {
		return call("GET", path + "/file", request, FilePathResponseBody::new);
	}

	public Response<EmptyResponseBody> deleteFile(Request request) throws IOException, InvalidResponseException {
		return call("DELETE", path + "/file", request, EmptyResponseBody::new);
	}
}
