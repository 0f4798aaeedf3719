/*
 * Masks login secrets before a request body is logged. For the authenticate path the body is
 * parsed, any non-null pin and pwd inside login_info are replaced with ---MASKED---, and the
 * rewritten JSON is returned. Other paths and all response bodies pass through as given.
 */
package cz.obranix.embedded.core.net.serverlink.service;

import cz.obranix.embedded.core.net.http.HttpCall;
import cz.obranix.embedded.core.net.http.LogFilter;

import org.json.JSONException;
import org.json.JSONObject;

public class MyQApplicationLogFilter implements LogFilter {

    @Override
    public String maskRequestBody(String path, String requestBody,
            HttpCall httpCall) {
        try {
            switch (path) {
                case IMyQApplicationService.authenticatePath:
                    JSONObject body = new JSONObject(requestBody);
                    JSONObject loginInfo;
                    // isNull is true for a missing key as well as for JSON null, so a body without
                    // login_info comes back re-serialized but unmasked.
                    if (!body.isNull("login_info")) {
                        loginInfo = body.getJSONObject("login_info");
                        if (!loginInfo.isNull("pin")) {
                            loginInfo.put("pin", "---MASKED---");
                        }
                        if (!loginInfo.isNull("pwd")) {
                            loginInfo.put("pwd", "---MASKED---");
                        }
                    }
                    return body.toString();
                default:
                    return requestBody;
            }
        } catch (JSONException e) {
            // Invalid JSON on the authenticate path raises IllegalArgumentException instead of
            // logging the raw body.
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String maskResponseBody(String path, String responseBody,
            HttpCall httpCall) {
        return responseBody;
    }
}
