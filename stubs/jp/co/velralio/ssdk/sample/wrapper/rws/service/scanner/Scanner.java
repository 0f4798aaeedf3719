// Stand-in for the device SDK's client of the device's scanner REST API (/rws/service/scanner/...).
package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.io.IOException;

import jp.co.velralio.ssdk.sample.wrapper.client.RestContext;
import jp.co.velralio.ssdk.sample.wrapper.common.ApiClient;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;

public class Scanner extends ApiClient {
	public Scanner(RestContext context) {
		super(context);
	}

	public Response<CreateJobResponseBody> createJob(Request request) throws IOException, InvalidResponseException {
		return call("POST", "/rws/service/scanner/jobs", request, CreateJobResponseBody::new);
	}

	public Response<WritableElement> getStatus() throws IOException, InvalidResponseException {
		return call("GET", "/rws/service/scanner/status", new Request(), WritableElement::new);
	}
}
