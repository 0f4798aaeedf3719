// Stand-in for the device SDK's client of the device's fax REST API (/rws/service/fax/...).
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.io.IOException;

import jp.co.velralio.ssdk.sample.wrapper.client.RestContext;
import jp.co.velralio.ssdk.sample.wrapper.common.ApiClient;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;

public class Fax extends ApiClient {
	public Fax(RestContext context) {
		super(context);
	}

	public Response<CreateJobResponseBody> createJob(Request request) throws IOException, InvalidResponseException {
		return call("POST", "/rws/service/fax/jobs", request, CreateJobResponseBody::new);
	}
}
