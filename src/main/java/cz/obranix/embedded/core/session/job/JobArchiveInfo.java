/*
 * Carries identifiers of an archived job and writes them as JSON fields.
 */
package cz.obranix.embedded.core.session.job;

import org.json.JSONException;
import org.json.JSONObject;

public class JobArchiveInfo {

    public String jobId;
    public String jobState;
    public String jobType;
    public long sessionId;
    public int userId;

    /**
     * Writes the five fields into the given object, replacing keys of the same name, and returns
     * that same object; toJson is the fresh-object case.
     */
    public JSONObject addToJson(JSONObject aTerminalJobInfoAsJson) throws JSONException {
        aTerminalJobInfoAsJson.put("jobId", jobId);
        aTerminalJobInfoAsJson.put("jobType", jobType);
        aTerminalJobInfoAsJson.put("jobState", jobState);
        aTerminalJobInfoAsJson.put("sessionId", sessionId);
        aTerminalJobInfoAsJson.put("userId", userId);
        return aTerminalJobInfoAsJson;
    }

    public JSONObject toJson() throws JSONException {
        return addToJson(new JSONObject());
    }
}
