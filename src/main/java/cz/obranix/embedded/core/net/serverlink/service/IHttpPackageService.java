/*
 * Declares the v2 package API endpoints for sending terminal log entries and multipart scan
 * submissions. Each endpoint is a path template and its HTTP verb, placed beside the method that
 * calls it. Brace placeholders in the paths match the method parameters.
 */
package cz.obranix.embedded.core.net.serverlink.service;

import cz.obranix.embedded.core.net.dto.ServerLogEntry;
import cz.obranix.embedded.core.net.http.HttpService;
import cz.obranix.embedded.core.net.http.file.MultiPartForm;

import java.io.IOException;

/**
 * <p>Interface for MyQ server REST API web service.</p>
 */
public interface IHttpPackageService extends HttpService {
	
    /**
     * The prefix ends with a slash, so each path appends a bare segment, e.g.
     * /api/v2/log/{terminalId}/message.
     */
    public static final String API_V2 = "/api/v2/";

    public static final String logMessagePath = API_V2 + "log/{terminalId}/message";
    public static final String logMessageMethod = "POST";

    /**
     * POST /api/v2/log/{terminalId}/message
     */
    void logMessage(String terminalId, ServerLogEntry[] logEntries) throws IOException;

    /**
     * Send multipart data to server.
     *
     * POST /api/v2/scan/{profileId}/submit
     */
    public static final String submitScanPath = API_V2 + "scan/{profileId}/submit";
    public static final String submitScanMethod = "POST";

    /**
     * profileId is an int that fills the {profileId} placeholder of submitScanPath.
     */
    void submitScan(int profileId, MultiPartForm multiPartForm) throws IOException;

}
