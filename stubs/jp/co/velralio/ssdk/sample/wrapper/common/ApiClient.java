// Stand-in for the device SDK's REST client: builds a request to the device's REST API and sends it over HttpURLConnection.
package jp.co.velralio.ssdk.sample.wrapper.common;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.client.RestContext;
import jp.co.velralio.ssdk.sample.wrapper.client.RestRequest;
import jp.co.velralio.ssdk.sample.wrapper.client.RestResponse;
import jp.co.velralio.ssdk.sample.wrapper.client.httpurlconnection.RestUrlRequest;
import jp.co.velralio.ssdk.sample.wrapper.client.httpurlconnection.RestUrlResponse;
import jp.co.velralio.ssdk.sample.wrapper.json.GenericJsonDecoder;

import org.json.JSONException;

public class ApiClient {
	public final RestContext context;

	public ApiClient() {
		this(new BasicRestContext());
	}

	public ApiClient(RestContext context) {
		this.context = context;
	}

	public RestRequest build(String method, String path, Request request) throws IOException {
		Map<String, String> headers = new LinkedHashMap<>();
		RestRequest.Builder builder = new RestUrlRequest.Builder().context(context).method(method).path(path).headers(headers);
		if (request != null) {
			if (request.header != null) {
				headers.putAll(request.header.headers);
			}
			if (request.query != null) {
				builder.query(request.query.queries);
			}
			if (request.body != null) {
				headers.put("Content-Type", request.body.getContentType());
				builder.body(request.body.toEntityString());
			}
		}
		try {
			return builder.build();
		} catch (URISyntaxException e) {
			throw new IOException(e);
		}
	}

	public RestResponse execute(RestRequest request) throws IOException {
		RestUrlRequest urlRequest = (RestUrlRequest) request;
		HttpURLConnection connection = (HttpURLConnection) urlRequest.connURL.openConnection();
		connection.setRequestMethod(urlRequest.requestMethod);
		for (Map.Entry<String, String> header : urlRequest.headerMap.entrySet()) {
			connection.setRequestProperty(header.getKey(), header.getValue());
		}
		if (urlRequest.bodyMesage != null) {
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(urlRequest.bodyMesage.getBytes(StandardCharsets.UTF_8));
			}
		}
		return new RestUrlResponse(connection);
	}

	/**
	 * Sends the request; a 2xx answer gives its body decoded, any other throws with the device's errors.
	 */
	public <T> Response<T> call(String method, String path, Request request, Function<Map<String, Object>, T> body)
			throws IOException, InvalidResponseException {
		RestResponse response = execute(build(method, path, request));
		Map<String, Object> map;
		try {
			map = GenericJsonDecoder.decodeToMap(response.makeContentString("UTF-8"));
		} catch (JSONException e) {
			if (response.statusCode / 100 == 2) {
				throw new IOException("not a JSON answer", e);
			}
			map = null; // an error answer without a JSON body: the exception carries the status only
		}
		if (response.statusCode / 100 != 2) {
			throw Utils.createInvalidResponseException(response, map);
		}
		return new Response<>(response, body.apply(map));
	}
}
