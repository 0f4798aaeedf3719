/*
 * Base for clients of an external scanning workflow service, built through a static factory that
 * maps a type name to a concrete subclass and points it at an endpoint. The base keeps two pieces
 * of state: an HttpClient created by initialize and an active template set by setActiveTemplate.
 * The answer, navigation and profile methods delegate to that template, so they need it set first
 * or they throw NullPointerException. Subclasses supply authentication, dialogs, workflow loading,
 * metadata and the scan destination.
 */
package cz.obranix.embedded.core.net.externalworkflow;

import cz.obranix.embedded.core.NotImplementedException;
import cz.obranix.embedded.core.gui.dialog.Dialog;
import cz.obranix.embedded.core.scanprofile.destination.ScanDestination;
import cz.obranix.embedded.core.session.ScanProfile;

import org.json.JSONObject;

public abstract class ExternalWorkflowAPI {
    public static final String SCANNER_VISION = "scannerVision";
    public static final String GENERIC_WORKFLOW = "genericWorkflow";
    private HttpClient httpClient;
    private Template activeTemplate;

    /**
     * Matches the type ignoring case, so "SCANNERVISION" gives a ScannerVisionApi initialized with
     * the endpoint. "genericWorkflow" and every other name throw NotImplementedException, and a
     * null type throws NullPointerException.
     */
    public static ExternalWorkflowAPI getExternalWorkflowAPI(String externalWorkflowApiType, String endPoint) {
        if (externalWorkflowApiType.equalsIgnoreCase(SCANNER_VISION)) {
            ScannerVisionApi scannerVisionApi = new ScannerVisionApi();
            scannerVisionApi.initialize(endPoint);
            return scannerVisionApi;
        } else if (externalWorkflowApiType.equalsIgnoreCase(GENERIC_WORKFLOW)) {
            throw new NotImplementedException("Generic workflow not implemented");
        } else {
            throw new NotImplementedException(externalWorkflowApiType + " workflow not supported");
        }
    }

    /**
     * A true flag records the answer under the template's own values, false under the global ones.
     */
    public void addSelectedValue(String id, String value, boolean templateQuestion) {
		if (templateQuestion) {
            activeTemplate.addTemplateSelectedValue(id, value);
        } else {
            activeTemplate.addGlobalSelectedValue(id, value);
        }
	}
    
    public abstract boolean authenticate(String password);

    public abstract Dialog getBrowseDialog(String dest, String query, String replacer, String custIdx, boolean custIdxPwd);

    public Template getActiveTemplate() {
        return activeTemplate;
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * Takes the template's next question and hands it to the subclass overload, which builds the
     * returned question information.
     */
    public Question getNextQuestionInformation() {
		return getNextQuestionInformation(activeTemplate.getNext());
	}

    public abstract Question getNextQuestionInformation(Question next);

    public Question getPreviousQuestion() {
        return activeTemplate.getPrevious();
    }

    public ScanProfile getProfile() {
        return activeTemplate.getProfile();
    }

    public abstract ScanDestination getScanDestination();

    public abstract JSONObject getFileMetadata();

    public abstract Dialog getUserWorkflows();

    /**
     * Replaces any earlier client; until this runs, getHttpClient returns null.
     */
    public void initialize(String gatewayUrl) {
        this.httpClient = new HttpClient(gatewayUrl);
    }

    public abstract void loadWorkflow(String workflowId);

    public abstract void sendMetaData(String answers);

    public void setActiveTemplate(Template activeTemplate) {
		this.activeTemplate = activeTemplate;
	}

}
