// Stand-in for the device SDK's client of the device's copy REST API (/rws/service/copy/...).
package jp.co.velralio.ssdk.sample.wrapper.rws.service.copy;

import java.io.IOException;

import jp.co.velralio.ssdk.sample.wrapper.client.RestContext;
import jp.co.velralio.ssdk.sample.wrapper.common.ApiClient;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;

public class Copy extends ApiClient {
	public Copy(RestContext context) {
		super(context);
	}

	public Response<CreateJobResponseBody> createJob(Request request) throws IOException, InvalidResponseException {
		return call("POST", "/rws/service/copy/jobs", request, CreateJobResponseBody::new);
	}
}
