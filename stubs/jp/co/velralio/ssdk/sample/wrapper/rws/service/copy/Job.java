// Stand-in for the device SDK's REST resource of one copy job on the device (/rws/service/copy/jobs/{jobId}).
package jp.co.velralio.ssdk.sample.wrapper.rws.service.copy;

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
		path = "/rws/service/copy/jobs/" + jobId;
	}

	public Response<GetJobStatusResponseBody> getJobStatus() throws IOException, InvalidResponseException {
		return call("GET", path, new Request(), GetJobStatusResponseBody::new);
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
}
