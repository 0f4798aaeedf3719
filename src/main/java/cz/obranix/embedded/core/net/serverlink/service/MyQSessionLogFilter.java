/*
 * Masks server-private form values before a request body is logged. For the scan-profile
 * validation and user-update paths it parses the body and overwrites each entry of fields whose
 * key is listed in privates with ---MASKED---. Other paths and all response bodies pass through
 * unchanged.
 */
package cz.obranix.embedded.core.net.serverlink.service;

import cz.obranix.embedded.core.net.http.HttpCall;
import cz.obranix.embedded.core.net.http.LogFilter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyQSessionLogFilter implements LogFilter {

    @Override
    public String maskRequestBody(String path, String requestBody,
            HttpCall httpCall) {
        try {
            switch (path) {
                case IMyQSessionService.validateScanProfilePath:
                    JSONObject body = new JSONObject(requestBody);
                    maskDialogPrivates(body);
                    return body.toString();
                // updateUserPath is the same string as getUserPath, so a body logged under that
                // path takes this branch whichever verb was used.
                case IMyQSessionService.updateUserPath:
                    body = new JSONObject(requestBody);
                    maskDialogPrivates(body);
                    return body.toString();
                default:
                    return requestBody;
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Mask (replace with ---MASKED--- string) all fields which are private on server
     */
    private static void maskDialogPrivates(JSONObject body) throws JSONException {

        // A body without a fields object, or with an empty or missing privates array, is returned
        // re-serialized but unchanged.
        JSONObject fields = body.optJSONObject("fields");
        if (fields == null) {
            return;
        }

        JSONArray privates = body.optJSONArray("privates");
        if (privates == null || privates.length() <= 0) {
            return;
        }

        // Each id is turned into its decimal text and used as a key: privates [3, 7] masks fields
        // "3" and "7". put adds the key even if fields had no such entry.
        for (int i = 0; i < privates.length(); i++) {
            // An entry that can't be read as a number makes getLong throw JSONException, which
            // maskRequestBody turns into IllegalArgumentException.
            long val = privates.getLong(i);
            String sVal = String.valueOf(val);
            fields.put(sVal, "---MASKED---");
        }
    }

    @Override
    public String maskResponseBody(String path, String responseBody,
            HttpCall httpCall) {
        return responseBody;
    }
}
