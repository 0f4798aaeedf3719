/*
 * Translates terminal-side actions into calls on the server's application, global and per-session
 * services, building the request objects each call needs. It covers login, token refresh, job
 * listing, release, download, preview and patching, projects, payments and credit, scan
 * submission, user profiles and job statistics. Most calls take a service either from the Terminal
 * singleton or from a LoginSession, often the current GUI session from LoginSessionsManager. The
 * only mutable state is a cached application token and its expiry, guarded by one lock and cleared
 * whenever the module starts, restarts or is reconfigured. Network failures mostly surface as
 * IOException, though several methods log them or turn them into a user message or a null result.
 */
package cz.obranix.embedded.core.net.serverlink;

import cz.obranix.embedded.core.CoreModule;
import cz.obranix.embedded.core.Language;
import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.MyqException;
import cz.obranix.embedded.core.NotImplementedException;
import cz.obranix.embedded.core.PropManager;
import cz.obranix.embedded.core.Properties;
import cz.obranix.embedded.core.Terminal;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.device.Device;
import cz.obranix.embedded.core.gui.GuiManager;
import cz.obranix.embedded.core.gui.dialog.Dialog;
import cz.obranix.embedded.core.gui.dialog.DialogField;
import cz.obranix.embedded.core.gui.dialog.JobProperties;
import cz.obranix.embedded.core.net.dto.AuthenticationToken;
import cz.obranix.embedded.core.net.dto.AuthenticationTokenRequest;
import cz.obranix.embedded.core.net.dto.GetJobsResponse;
import cz.obranix.embedded.core.net.dto.LoginRequest;
import cz.obranix.embedded.core.net.dto.Login_info;
import cz.obranix.embedded.core.net.dto.RegisterCardRequest;
import cz.obranix.embedded.core.net.dto.credit.BlockCreditRequest;
import cz.obranix.embedded.core.net.dto.credit.StartCreditPaymentSessionRequest;
import cz.obranix.embedded.core.net.dto.credit.StartCreditSessionResponse;
import cz.obranix.embedded.core.net.dto.edupack.AccountList;
import cz.obranix.embedded.core.net.dto.edupack.CostCenterList;
import cz.obranix.embedded.core.net.dto.jobrelease.JobReleaseRequest;
import cz.obranix.embedded.core.net.dto.jobrelease.JobReleaseResponse;
import cz.obranix.embedded.core.net.dto.printjobs.JobDownloadRequest;
import cz.obranix.embedded.core.net.dto.printjobs.JobPatch;
import cz.obranix.embedded.core.net.dto.printjobs.JobPatchRequest;
import cz.obranix.embedded.core.net.dto.printjobs.JobPreviewImageResponse;
import cz.obranix.embedded.core.net.dto.projects.ProjectDTO;
import cz.obranix.embedded.core.net.dto.projects.ProjectPatch;
import cz.obranix.embedded.core.net.dto.projects.ProjectsResponse;
import cz.obranix.embedded.core.net.dto.rechargeproviders.PaymentPatchDTO;
import cz.obranix.embedded.core.net.dto.rechargeproviders.PaymentRequest;
import cz.obranix.embedded.core.net.dto.remotestorage.download.RemoteFileRequest;
import cz.obranix.embedded.core.net.dto.remotestorage.download.RemoteFilesRequest;
import cz.obranix.embedded.core.net.dto.remotestorage.download.RemoteFilesTaskId;
import cz.obranix.embedded.core.net.dto.scan.SubmitScanProfileRequest;
import cz.obranix.embedded.core.net.dto.scan.ValidateScanProfileRequest;
import cz.obranix.embedded.core.net.dto.statistics.AccountDto;
import cz.obranix.embedded.core.net.dto.statistics.JobStatsDto;
import cz.obranix.embedded.core.net.dto.statistics.StatisticsRequest;
import cz.obranix.embedded.core.net.dto.statistics.User;
import cz.obranix.embedded.core.net.dto.theme.Theme;
import cz.obranix.embedded.core.net.dto.user.OfflineUser;
import cz.obranix.embedded.core.net.dto.user.OfflineUserResponse;
import cz.obranix.embedded.core.net.dto.user.UserActivity;
import cz.obranix.embedded.core.net.dto.user.UserInfo;
import cz.obranix.embedded.core.net.http.HttpCall;
import cz.obranix.embedded.core.net.http.HttpException;
import cz.obranix.embedded.core.net.http.HttpResponse;
import cz.obranix.embedded.core.net.serverlink.service.IMyQSessionService;
import cz.obranix.embedded.core.remotestorage.RemoteStorageItem;
import cz.obranix.embedded.core.session.LoginSession;
import cz.obranix.embedded.core.session.LoginSessionsManager;
import cz.obranix.embedded.core.session.Project;
import cz.obranix.embedded.core.session.job.Job;
import cz.obranix.embedded.core.session.job.JobRecord;
import cz.obranix.embedded.core.session.job.JobType;
import cz.obranix.embedded.core.session.payment.AccountSessionHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Module reached through the static instance set by setInstance; apart from the token cache it
 * keeps no state, and configuration values are read from PropManager on each call.
 */
public class ServerApi implements CoreModule {
    public static final int SUBMIT_SCAN_RETRY_TIMES = 5;
    /**
     * Current module; replaced only through setInstance so that plug and unplug are paired.
     */
    public static ServerApi instance;
    /**
     * Guards applicationToken and applicationTokenExpirationTime together, so a reader never sees
     * a new token with an old expiry.
     */
    private final Object applicationTokenLock = new Object();
    private String applicationToken;
    /**
     * Wall-clock time in milliseconds after which the cached token is fetched again.
     */
    private long applicationTokenExpirationTime;


    public ServerApi() {
    }

    public static ServerApi getInstance() {
        return instance;
    }

    /**
     * Unplugs the previous module before the new one is stored and plugged; the argument must be
     * non-null because plug is invoked on it.
     */
    public static void setInstance(ServerApi serverApi) {
        if (instance != null) {
            instance.unplug();
        }
        instance = serverApi;
        instance.plug();
    }

    // Maps the local job record type to the job type name used by the server.
    private static String getServerJobType(int type) {
        // HOST_PRINT, BOX_PRINT and REPORT all report as "print"; any type not listed becomes
        // "unknown" rather than failing.
        switch (type) {
        case JobType.HOST_PRINT:
        case JobType.BOX_PRINT:
        case JobType.REPORT:
            return "print";
        case JobType.COPY:
            return "copy";
        case JobType.SCAN:
            return "scan";
        case JobType.FAX_TX:
            return "faxTx";
        case JobType.FAX_RX:
            return "faxRx";
        case JobType.FAX_BOX:
            return "faxBox";
        default:
            return "unknown";
        }
    }

    public boolean blockCreditOnSession(String sessionId, String paymentSessionId, double amount)
            throws IOException {
        // Only the amount travels in the body; both session ids go to the application service as
        // separate arguments, and its boolean answer is returned unchanged.
        BlockCreditRequest request = new BlockCreditRequest(amount);
        return Terminal.getInstance().getMyQApplicationService().blockCredit(sessionId,
                paymentSessionId, request);
    }

    public void cancelDownload(LoginSession session, List<Integer> jobs)
            throws IOException {
        JobDownloadRequest request = new JobDownloadRequest();
        // The server takes a primitive int array, so the list is converted first.
        request.setJobIds(Utils.toIntArray(jobs));
        session.getMyqSessionService().cancelDownload(request);
    }

    public void cancelReleasingJobs() {
        // When the terminal is offline the cancel request is skipped and only a warning is logged.
        if (Terminal.getInstance().isOffline()) {
            Logger.warning("Jobs wont be canceled. Terminal is offline.");
            return;
        }
        try {
            String terminalId = PropManager.getInstance().getTerminalId();
            // Cancellation is scoped to this terminal's id, not to a user session, and an
            // IOException is logged rather than propagated.
            Terminal.getInstance().getMyQApplicationService().cancelJobs(terminalId);
        } catch (IOException e) {
            Logger.error("Jobs were not cancelled due to an exception.", e);
        }
    }

    public void cancelRemoteDownload(int taskId) throws IOException {
        // Uses the current GUI session's service, so it only works while a GUI session exists;
        // taskId is the value returned by downloadRemoteFiles.
        IMyQSessionService service = LoginSessionsManager.getInstance().getGuiSession()
                .getMyqSessionService();
        RemoteFilesTaskId id = new RemoteFilesTaskId(taskId);
        service.cancelRemoteDownload(id);
    }

    public void clearApplicationToken() {
        synchronized (applicationTokenLock) {
            applicationToken = null;
        }
    }

    public void commitPayment(int paymentId, String sessionId) throws IOException {
        Terminal.getInstance().getMyQApplicationService().commitCreditRecharge(sessionId,
                paymentId);
    }

    public int createPayment(String sessionId) {
        throw new NotImplementedException();
    }

    public void deleteJobs(List<Integer> ids)
            throws IOException {
        // Deletion runs in the GUI session, not in a session passed by the caller.
        IMyQSessionService service = LoginSessionsManager.getInstance().getGuiSession()
                .getMyqSessionService();
        service.deleteJobs(Utils.toIntArray(ids));
    }

    public void discoverRemoteJobs(LoginSession session) throws IOException {
        session.getMyqSessionService().jobsDiscover();
    }


    public void download(LoginSession session, List<Integer> ids) throws IOException {
        JobDownloadRequest request = new JobDownloadRequest();
        request.setJobIds(Utils.toIntArray(ids));
        session.getMyqSessionService().download(request);
    }

    public int downloadRemoteFiles(Set<RemoteStorageItem> items, Map<String, Object> releaseOptions,
                                   Integer projectId)
            throws IOException {

        RemoteFilesRequest request = new RemoteFilesRequest();
        request.setProjectId(projectId);
        // A null options map is sent as an empty map.
        request.setReleaseOptions(releaseOptions != null ? releaseOptions : new HashMap<>());

        // One file entry per item, in the set's iteration order; the item's reference becomes the
        // file id.
        request.files = new RemoteFileRequest[items.size()];
        int i = 0;
        for (RemoteStorageItem item : items) {
            request.files[i] = new RemoteFileRequest();
            request.files[i].id = item.getReference();
            request.files[i].name = item.getName();
            i++;
        }
        // The returned task id is what cancelRemoteDownload expects.
        return LoginSessionsManager.getInstance().getGuiSession().getMyqSessionService()
                .downloadRemoteFiles(request).getTaskId();
    }

    public void log(String msg) {
    }

    public String getApplicationToken() {
        synchronized (applicationTokenLock) {
            // The cached token is reused only while it is non-empty and its expiry lies in the
            // future.
            if (!Utils.isNullOrEmpty(applicationToken)
                    && applicationTokenExpirationTime > System.currentTimeMillis()) {
                return applicationToken;
            }
            // The expiry starts at the current time, so if the request fails the token stays
            // expired and the next call tries again.
            applicationTokenExpirationTime = System.currentTimeMillis();
            AuthenticationTokenRequest request = new AuthenticationTokenRequest();

            request.setScope(PropManager.getInstance().getScope());
            request.setClientId(PropManager.getInstance().getClientId());
            // OAuth client-credentials grant using the terminal's configured client id, secret and
            // scope.
            request.setGrantType("client_credentials");
            request.setClientSecret(PropManager.getInstance().getClientSecret());

            try {
                AuthenticationToken token = Terminal.getInstance().getSecuredMyQGlobalService()
                        .getApplicationToken(request);
                // Two minutes are taken off the server's lifetime so a token is never used right
                // at its end; for expiresIn 3600 the token is reused for 3,600,000 - 120,000 =
                // 3,480,000 ms, about 58 minutes.
                applicationTokenExpirationTime += (token.getExpiresIn() * 1000L) - 120000L;
                applicationToken = token.getAccessToken();
            } catch (IOException ex) {
                Logger.error(
                        "Error getting application token. current token will be removed and retried "
                                +
                                "on next call", ex);
                // On failure null is returned to the caller and nothing is cached.
                applicationToken = null;
            }
            return applicationToken;
        }
    }


    public JSONObject getDataset(String datasetType, String dataset, int limit, int offset)
            throws IOException {
        // The service takes offset before limit, both as strings, the reverse of this method's
        // parameter order.
        return LoginSessionsManager.getInstance().getGuiSession().getMyqSessionService()
                .getDataSets(datasetType, dataset, String.valueOf(offset),
                        String.valueOf(limit));
    }

    public AccountList getEduPackAllAccounts() throws IOException {
        // Accounts are looked up for the username of the user in the current GUI session.
        return LoginSessionsManager.getInstance().getGuiSession().getMyqSessionService()
                .getEduPackAllAccounts(
                        LoginSessionsManager.getInstance().getGuiSession().getUserInfo()
                                .getUser().getUsername());
    }

    public AccountList getEduPackClassAccounts(int classId) throws IOException {
        // Same as getEduPackAllAccounts but narrowed to one class id.
        return LoginSessionsManager.getInstance().getGuiSession().getMyqSessionService()
                .getEduPackClassAccounts(
                        LoginSessionsManager.getInstance().getGuiSession().getUserInfo()
                                .getUser().getUsername(), classId);
    }

    public CostCenterList getEduPackCostCenters() throws IOException {
        return LoginSessionsManager.getInstance().getGuiSession().getMyqSessionService()
                .getEduPackCostCenters();
    }

    public AccountList getEduPackMyAccounts() throws IOException {
        // Same GUI-session username lookup as the other EduPack account calls.
        return LoginSessionsManager.getInstance().getGuiSession().getMyqSessionService()
                .getEduPackMyAccounts(
                        LoginSessionsManager.getInstance().getGuiSession().getUserInfo()
                                .getUser().getUsername());
    }

    public JobPreviewImageResponse getJobPreview(String id, int page, Integer width,
                                                 Integer height, boolean forceWait)
            throws IOException {

        IMyQSessionService sessionService =
                LoginSessionsManager.getInstance().getGuiSession().getMyqSessionService();
        // Only one dimension is sent; if both width and height are null, height is sent with a
        // null value.
        Integer dimValue;
        String dimName;
        /*
         * The width is used when given, otherwise the height.
         */
        if (width != null) {
            dimName = "width";
            dimValue = width;
        } else {
            dimName = "height";
            dimValue = height;
        }
        HttpResponse response = sessionService.getJobPreview(id, page, dimName, dimValue);
        try {
            // HTTP 202 means the preview is still being produced.
            if (forceWait) {
                // At most 20 extra requests. Each one is made before its 500 ms sleep, so the
                // first retry is immediate and the wait adds up to about 10 seconds.
                int count = 20;
                while (count > 0 && response.getStatus() == 202) {
                    //generation still in progress, repeating requests
                    response = sessionService.getJobPreview(id, page, dimName, dimValue);
                    Logger.debug(String.format(
                            "Got empty image data, preview is probably " +
                            "still being generated. Retrying - attempt %d", count
                    ));
                    Thread.sleep(500);
                    count--;
                }
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag before wrapping the interruption in an unchecked
            // MyqException.
            Thread.currentThread().interrupt();
            throw new MyqException("Interrupted while waiting for preview to be ready", e);

        }
        boolean success = response.isSuccess();
        // Any non-success status, including one reached after retries, is thrown as an exception.
        if (!success) {
            throw response.asException();
        }
        // A success other than 200, such as a 202 left after the retries, gives ready=false and no
        // stream, so callers must check readiness before reading data.
        boolean ready = response.getStatus() == 200;
        InputStream data = ready ? response.getBodyAsStream() : null;
        return new JobPreviewImageResponse(ready, data);
    }

    public Dialog getJobProperties(LoginSession session, String jobId)
            throws IOException {
        return getJobProperties(session, jobId, null);
    }

    public Dialog getJobProperties(LoginSession session, String jobId, String[] params)
            throws IOException {
        // The job must already be known to the session's jobs handler; its id is sent together
        // with this terminal's printer id.
        Job job = session.getJobsHandler().getJobById(jobId);
        int printerId = PropManager.getInstance().getPrinterId();
        Dialog dialog = null;
        try {
            JSONObject json = session.getMyqSessionService()
                    .getJobProperties(job.getId().toString(), printerId);
            dialog = new JobProperties(json, params);
        } catch (HttpException ex) {
            Logger.debug("Properties for job " + job.getId() + " could not be retrieved " +
                         "successfully.", ex);
            GuiManager.getInstance().showMessage(new Language.Msg(GuiManager.getInstance().sanitize(ex
                            .getMessage()),
                    3));
        }

        return dialog;
    }

    public GetJobsResponse getJobs(LoginSession session, String sessionId) throws IOException {
        // Jobs are listed for this terminal's printer id within the given server session.
        return session.getMyqSessionService().getJobs(PropManager.getInstance().getPrinterId(),
                sessionId);
    }

    public int getLoginType(String username, String password, String cardNumber) {
        // Stays INVALID when the supplied values do not fit any enabled login method.
        int result = LoginType.INVALID;
        int cardType;
        PropManager propManager = PropManager.getInstance();
        // With two-factor login both card and password are required and no single-factor path is
        // tried; for example, a card with an empty password yields INVALID.
        if (propManager.isTwoFactorLoginEnabled()) {
            if (!Utils.isNullOrEmpty(cardNumber) && !Utils.isNullOrEmpty(password)) {
                // The second factor counts as a PIN when PIN login is enabled, otherwise as a
                // password.
                if (propManager.isPinLoginEnabled()) {
                    cardType = LoginType.CARD_PIN;
                } else {
                    cardType = LoginType.CARD_PWD;
                }
                result = cardType;
            }
        } else if (!Utils.isNullOrEmpty(cardNumber) && propManager.isIDCardLoginActive()) {
            result = LoginType.CARD;
        } else if (!Utils.isNullOrEmpty(username) && !Utils.isNullOrEmpty(password)
                && propManager.isPasswdLoginActive()) {
            result = LoginType.NAME_PWD;
        } else if (!Utils.isNullOrEmpty(password) && propManager.isPinLoginEnabled()) {
            result = LoginType.PIN;
        }
        return result;
    }

    public HttpCall getOfflineUsers(String pattern) throws IOException {
        return Terminal.getInstance().getMyQApplicationService().getOfflineUsers(pattern);
    }

    public double getPaymentSessionBalance(String sessionId, String paymentSessionId)
            throws IOException {
        // Only the numeric amount of the balance is returned; the rest of the response is dropped.
        return Terminal.getInstance().getMyQApplicationService().getCreditBalance(
                sessionId, paymentSessionId).getBalance().getAmount();
    }

    public ProjectsResponse getProjectList(LoginSession session, String filter) throws IOException {
        // The same text is matched against both project name and code, joined with "or".
        return getProjectList(session, filter, filter);
    }

    @Override
    public void reconfigure(Properties oldProperties, Properties newProperties) {
        // Dropping the token makes the next getApplicationToken request a new one with the new
        // client id, secret and scope.
        clearApplicationToken();
    }

    @Override
    public void restart() {
        clearApplicationToken();
    }

    @Override
    public void start() {
        clearApplicationToken();
    }

    public Dialog getReleaseOptionsDialog(int terminalActionId, String[] params)
            throws IOException, JSONException {
        JSONObject terminalActionDto =
                Terminal.getInstance().getMyQApplicationService().getTerminalAction(
                        terminalActionId);
        // The terminal action's "releaseOptions" object becomes the dialog; a missing key throws
        // JSONException from org.json.
        return new JobProperties((JSONObject) terminalActionDto.get("releaseOptions"), params);
    }

    public JSONObject getServiceMessages() {
        throw new NotImplementedException();
    }

    public Theme getTheme(String themeId) throws IOException {
        return Terminal.getInstance().getMyQApplicationService().getTheme(themeId);
    }

    public UserActivity getUserActivity(LoginSession session) {
        UserActivity userActiviy;
        try {
            // Any IOException, HTTP errors included, yields null, so callers must handle a missing
            // activity.
            userActiviy = session.getMyqSessionService()
                    .getUserActivity(session.getUserInfo().getUser().getId());
        } catch (IOException e) {
            userActiviy = null;
        }

        return userActiviy;
    }

    public OfflineUser getUserById(int id) throws IOException {
        OfflineUser user =
                Terminal.getInstance().getMyQApplicationService().getUserById(id);
        return user;
    }

    public OfflineUser getUserInfo(String login) throws IOException {
        OfflineUser user = null;
        OfflineUserResponse response =
                Terminal.getInstance().getMyQApplicationService().getUsers(login);
        // Only the first matching user is returned; with no match the result is null.
        if (!Utils.isNullOrEmpty(response.getUsers())) {
            user = response.getUsers()[0];
        }
        return user;
    }

    public JSONObject getUserProfileDialog(LoginSession session) throws IOException {
        return session.getMyqSessionService()
                .getUser(session.getUserInfo().getUser().getId());
    }

    public UserInfo login(int type, String username, String password, String cardNumber,
                          String passwdKey)
            throws IOException {
        LoginRequest req = new LoginRequest();
        // All credential-based types fill the same login info, sending the password both as PIN
        // and as password, and the numeric type tells the server which to use.
        switch (type) {
        case LoginType.CARD:
        case LoginType.PIN:
        case LoginType.NAME_PWD:
        case LoginType.CARD_PIN:
        case LoginType.CARD_PWD:
        case LoginType.NAME_ONLY:
            Login_info logInfo = new Login_info();
            logInfo.setPin(password);
            logInfo.setPwd(password);
            logInfo.setUser(username);
            logInfo.setCard(cardNumber);
            logInfo.setType(type);
            req.setLoginInfo(logInfo);
            req.setGrantType("login_info");
            break;
        case LoginType.EXTERNAL:
            // External logins send passwdKey as a reference token in place of credentials.
            req.setReferenceToken(passwdKey);
            req.setGrantType("reference");
            break;
        case LoginType.GUEST:
            req.setGrantType("guest");
            break;
        // An unrecognised type leaves the grant type unset, and the request is still sent with
        // only client data.
        default:
            break;
        }

        req.setClientId(PropManager.getInstance().getClientId());
        req.setClientSecret(PropManager.getInstance().getClientSecret());
        // Client credentials and scope are added for every login type after the switch.
        req.setScope(PropManager.getInstance().getScope());

        UserInfo ui = Terminal.getInstance().getSecuredMyQApplicationService().authenticate(
                PropManager.getInstance().getTerminalId(), req);
        return ui;
    }

    public JobReleaseResponse print(LoginSession session, List<Integer> ids, Project selectedProject,
                                    Map<String, Object> parameters) throws IOException {

        // Nothing is sent and null is returned when there is no session or no job ids.
        if (session == null || ids == null || ids.size() == 0) {
            return null;
        }

        JobReleaseRequest request = new JobReleaseRequest();
        request.setUserId(session.getUserInfo().getUser().getId());
        // -1 is sent when no project is selected.
        request.setProjectId(selectedProject != null ? selectedProject.id : -1);
        // Release is charged to whatever account the session's account handler reports as
        // available.
        request.setAccount(session.getAccountSessionHandler().getAvailableAccount());
        request.setJobIds(Utils.toIntArray(ids));
        request.setReleaseOptions(parameters != null ? parameters : new HashMap<>());
        return Terminal.getInstance().getMyQApplicationService()
                .jobRelease(PropManager.getInstance().getTerminalId(), request);
    }

    public PaymentPatchDTO rechargeCredit(int userId, String externalPaymentSessionId,
                                          String rechargeCode)
            throws IOException {
        HashMap<String, String> params = new HashMap<String, String>();
        // The recharge code goes in the params map under the key "code".
        params.put("code", rechargeCode);
        PaymentRequest request = new PaymentRequest();
        request.setUserId(userId);
        request.setParams(params);
        return Terminal.getInstance().getMyQApplicationService()
                .startCreditRecharge(externalPaymentSessionId, request);
    }

    public void plug() {
    }

    public void unplug() {
    }

    public UserInfo refreshToken(AuthenticationToken token) throws IOException {

        LoginRequest req = new LoginRequest();
        req.setGrantType("refresh_token");
        req.setClientId(PropManager.getInstance().getClientId());
        req.setClientSecret(PropManager.getInstance().getClientSecret());
        // The scope comes from the existing token rather than from configuration, so the refreshed
        // login keeps its original scope.
        req.setScope(token.getScope());
        req.setRefreshToken(token.getRefreshToken());

        UserInfo ui = Terminal.getInstance().getSecuredMyQApplicationService().authenticate(
                PropManager.getInstance().getTerminalId(), req);
        return ui;
    }

    public boolean registerCard(LoginSession session, String cardNumber) throws IOException {
        RegisterCardRequest request = new RegisterCardRequest();
        request.setCard(cardNumber);
        // The process flag is always true for cards registered from the terminal.
        request.setProcess(true);
        return session.getMyqSessionService()
                .registerCard(session.getUserInfo().getUser().getId(), request);
    }

    public void reportProblem(JSONObject problemReport) throws IOException {
        Terminal.getInstance().getMyQApplicationService()
                .reportProblem(PropManager.getInstance().getTerminalId(), problemReport);
    }

    public void rollbackPayment(int paymentId, String sessionId, String reason) throws JSONException {
        JSONObject properties = new JSONObject();
        properties.put("reason", reason);
        finishPayment(paymentId, sessionId, properties, "rollback");
    }

    public void sendEduPackStatistics(StatisticsRequest request) throws IOException {
        try {
            // Nothing is sent unless EduPack is enabled in the configuration.
            if (PropManager.getInstance().isEduPack()) {
                Terminal.getInstance().getMyQApplicationService().eduPackStatistics(request);
            }
        } catch (HttpException ex) {
            // The first job's id is used only for the log message.
            String jobId = request.getJobs()[0].getId();
            // A 5xx reply is rethrown so the caller can retry later; any other HTTP refusal is
            // logged and dropped, and non-HTTP IOExceptions propagate.
            if (500 <= ex.getStatus() && ex.getStatus() < 600) {
                Logger.error("Job statistics " + jobId + " not sent due to server error, retry " +
                             "needed.");
                throw ex;
            }
            Logger.error("Job statistics " + jobId + " refused by the server, discarding.", ex);
        }
    }

    /**
     * Builds a single-job statistics request from a finished job record and sends it, and also to
     * the EduPack endpoint when the record carries EduPack data.
     */
    public void sendStatistics(JobRecord jobRecord) throws IOException {
        StatisticsRequest request = new StatisticsRequest();

        JobStatsDto job = new JobStatsDto();
        setJobStatsId(job, jobRecord);
        String jobName = jobRecord.getDriverJobName();
        // Falls back to the record's own id when the driver supplied no job name.
        job.setName(jobName != null ? jobName : jobRecord.getIdAsString());

        String id = jobRecord.getMyqJobId();
        // Only ids that are non-empty, do not start with "L" and parse as integers are reported as
        // the server job id; a parse failure is logged and the field left unset.
        if ((!Utils.isNullOrEmpty(id) && !id.startsWith("L"))) {
            try {
                job.setMyqId(Integer.valueOf(id));
            } catch (NumberFormatException e) {
                Logger.error("MyQ Job Id could not be set.", e);
            }
        }
        job.setType(getServerJobType(jobRecord.getType()));

        Integer projectId = jobRecord.getProjectId();
        // A null or negative project id is replaced by the fixed value below.
        if (projectId != null && 0 <= projectId) {
            job.setProjectId(projectId);
        } else {
            job.setProjectId(new Integer(-56));
        }
        // Start and end times of zero or less are left out rather than formatted.
        if (0 < jobRecord.getStartTime()) {
            job.setStartDate(Utils.formatIso8601MsZDateTime(jobRecord.getStartTime()));
        }
        if (0 < jobRecord.getEndTime()) {
            job.setEndDate(Utils.formatIso8601MsZDateTime(jobRecord.getEndTime()));
        }

        // Sheet counters are converted together with the record's click map.
        job.setCounters(jobRecord.getSheetCounters().toDto(jobRecord.getClicksMap()));

        AccountSessionHandler accountHandler = jobRecord.getAccountSessionHandler();
        // No account is attached when the record has no account session handler.
        if (accountHandler != null) {
            AccountDto account = accountHandler.getAccountForStatistics(jobRecord);
            job.setAccount(account);
        }

        User user = new User();
        user.setMyqUserId(jobRecord.getMyqUserId());
        user.setMyqUserName(jobRecord.getMyqUserName());
        user.setDriverUserName(jobRecord.getDriverUserName());

        request.setUser(user);
        request.setPrinterId(PropManager.getInstance().getPrinterId());
        request.setJobs(new JobStatsDto[]{job});
        // A rethrown 5xx here skips the EduPack send below as well.
        sendStatistics(request);
        if (jobRecord.getEduPackData() != null) {
            // EduPack fields are set on the same job object only after the standard request has
            // been sent, and the same request is then sent again to the EduPack endpoint.
            job.setExternalId(jobRecord.getEduPackData().getExternalId());
            job.setAccounts(jobRecord.getEduPackData().getStudents());
            job.setCostCenters(jobRecord.getEduPackData().getCostCenters());
            sendEduPackStatistics(request);
        }
    }

    public void setJobStatsId(JobStatsDto jobStats, JobRecord jobRecord) {
        // The id joins the device's unique id and the local record id with a dash, so records from
        // different devices get different ids.
        jobStats.setId(new StringBuilder().append(Device.getInstance().getDeviceUidAsString())
                .append("-")
                .append(jobRecord.getId()).toString());
    }

    public StartCreditSessionResponse startPaymentSession(String newPaymentMethodId,
                                                          String returnURL)
            throws IOException {
        // Only the return URL goes in the body; the payment method id is passed separately.
        StartCreditPaymentSessionRequest request = new StartCreditPaymentSessionRequest(returnURL);
        return Terminal.getInstance().getMyQApplicationService().startCreditSession(
                newPaymentMethodId, request);
    }

    public void stop() {
    }

    public void submitScan(int loginType, SubmitScanForm scanForm, ResultCallback callback) {

        // Taken before the retries so the failure message reaches the session that was active when
        // the submit began.
        long guiSessionId = LoginSessionsManager.getInstance().getGuiSessionId();
        // Up to five attempts with no pause between them; any exception counts as a failed
        // attempt.
        for (int i = 0; i < 5; i++) {
            try {
                Terminal.getInstance().getHttpPackageService().submitScan(loginType, scanForm);

                // success
                if (callback != null) {
                    callback.onSuccess();
                }

                return;
            } catch (Exception ex) {
                if (callback != null) {
                    // onFailure runs on every failed attempt, so a callback may see up to five
                    // failures before giving up, or several failures followed by onSuccess.
                    callback.onFailure(ex);
                }
            }
        }

        Logger.error("Scan submit has failed " + loginType);
        // An id of 0 means there is no GUI session, so the failure is only logged.
        if (guiSessionId != 0) {
            // show error
            GuiManager.getInstance()
                    .showMessage(new Language.Msg(Language.Gui.str("MSG_JS_SEND_FAILED"), 3),
                            guiSessionId);
        }
    }

    public void submitScanProfile(int dialogId, SubmitScanProfileRequest request) {
        try {
            // Failures are logged and not reported to the caller.
            Terminal.getInstance().getMyQApplicationService().submitScanProfile(dialogId, request);
        } catch (IOException ex) {
            Logger.error("Scan info could not be sent.", ex);
        }
    }

    public Language.Msg submitUserProfileDialog(LoginSession session, int userId, Dialog dialog)
            throws IOException, JSONException {
        JSONObject dialogData = new JSONObject();
        dialogData.put("userId", userId);
        dialogData.put("id", dialog.getId());
        dialogData.put("result", dialog.getResult());
        JSONArray privates = new JSONArray();
        // Ids of private fields are sent so the server can tell them apart from ordinary ones.
        for (int i = 0; i < dialog.getPrivateFieldsId().length; i++) {
            privates.put(dialog.getPrivateFieldsId()[i]);
        }
        dialogData.put("privates", privates);
        JSONObject fields = new JSONObject();
        // Field values are copied into the JSON before cleanUp runs, since cleanUp comes after
        // writeValues.
        dialog.writeValues(fields);
        dialog.cleanUp();
        dialogData.put("fields", fields);

        try {
            session.getMyqSessionService().updateUser(userId, dialogData);
            // null means success; an HTTP error becomes a message for the user.
            return null;
        } catch (HttpException e) {
            String msg = e.getMessage();
            Logger.error("Error submitting the user profile data: '" + msg + "'.");
            msg = GuiManager.getInstance().sanitize(msg);
            // An empty sanitized server message is replaced with the localized generic failure
            // text.
            msg = Utils.isNullOrEmpty(msg) ? Language.Gui.str("MSG_DIALOG_FAILED") : msg;
            return new Language.Msg(msg, 3);
        }

    }

    public void updateJobs(LoginSession session, List<Integer> jobIds, boolean setFavorite)
            throws IOException {
        // One patch per job id, each carrying only the id and the favorite flag.
        JobPatch[] jobs = new JobPatch[jobIds.size()];
        for (int i = 0; i < jobIds.size(); i++) {
            JobPatch job = new JobPatch();
            job.setId(jobIds.get(i));
            job.setFavorite(setFavorite);
            jobs[i] = job;
        }
        JobPatchRequest request = new JobPatchRequest();
        request.setJobs(jobs);
        // The count always equals the number of patches.
        request.setCount(jobs.length);
        session.getMyqSessionService().updateJobs(request);
    }

    public boolean updatePayment(int paymentId, int status, String sessionId, double credit,
                                 String reason) {
        throw new NotImplementedException();
    }

    public ProjectDTO updateProject(LoginSession session, int projectId, boolean setFavorite)
            throws IOException {
        ProjectPatch patch = new ProjectPatch();
        patch.setFavorite(setFavorite);
        patch.setId(projectId);
        // Sends a single patch and returns the first project from the reply, or null when none
        // comes back.
        ProjectDTO[] projects = updateProjects(session, new ProjectPatch[]{patch});
        return (Utils.isNullOrEmpty(projects) ? null : projects[0]);
    }

    public ProjectDTO[] updateProjects(LoginSession session, ProjectPatch[] projects)
            throws IOException {
        // Returns the server's project array as is, which may be null or empty.
        ProjectsResponse response = session.getMyqSessionService().updateProjects(projects);
        return response.getProjects();
    }

    public Language.Msg validateScanProfile(LoginSession session) throws IOException {
        Dialog dialog = session.getActiveScanProfile();
        // An invalid dialog is rejected locally with a fixed message and never reaches the server.
        if (dialog.isValid()) {
            ValidateScanProfileRequest request = new ValidateScanProfileRequest();
            request.setTerminalId(PropManager.getInstance().getTerminalId());
            request.setUserId(session.getUserInfo().getUser().getId());
            request.setPrivates(dialog.getPrivateFieldsId());
            DialogField[] fields = dialog.getFields();
            for (int i = 0; i < fields.length; i++) {
                DialogField dialogField = fields[i];
                // Field values are keyed by the field id as a string; private field ids go
                // separately in privates.
                request.getFields().put(String.valueOf(dialogField.getId()), dialogField.getValue());
            }
            try {
                session.getMyqSessionService().validateScanProfile(dialog.getId(), request);
            } catch (HttpException e) {
                // The server's rejection reason is shown, sanitized; a null result means the
                // profile was accepted.
                return new Language.Msg(GuiManager.getInstance().sanitize(e.getMessage()), 3);
            }
        } else {
            // invalid scan settings
            return new Language.Msg("Invalid Scan Profile", 3);
        }
        return null;
    }

    public ProjectsResponse getProjectList(LoginSession session, String projectName, String projectCode)
            throws IOException {
        ProjectsResponse projectsDTO = null;
        // With neither value given, all projects are fetched without a filter.
        if (Utils.isNullOrEmpty(projectName) && Utils.isNullOrEmpty(projectCode)) {
            projectsDTO = session.getMyqSessionService().getProjects();
        } else {
            StringBuilder buf = new StringBuilder();
            if (!Utils.isNullOrEmpty(projectName)) {
                // Builds a match expression; name "abc" with code "abc" gives name=~'abc' or
                // code=~'abc', and with one value only that clause is sent.
                buf.append("name=~'").append(projectName).append("'");
            }
            if (!Utils.isNullOrEmpty(projectCode)) {
                if (buf.length() > 0) {
                    buf.append(" or ");
                }
                buf.append("code=~'").append(projectCode).append("'");
            }
            String filter = buf.toString();
            projectsDTO = session.getMyqSessionService().getProjectsWithFilter(filter);
        }

        return projectsDTO;
    }


    public ProjectsResponse getProjectList(LoginSession session, String filter, int limit) throws IOException {

        ProjectsResponse projectsDTO = null;

        // An empty filter lists all projects and ignores the limit.
        if (Utils.isNullOrEmpty(filter)) {

            //No filter - get all projects
            projectsDTO = session.getMyqSessionService().getProjects();
        } else {

            //get projects with filter
            String filterString = "name=~'" + filter + "' or code=~'" + filter + "'";
            // The filter text is matched against both name and code, starting at offset 0 and
            // capped at limit.
            projectsDTO = session.getMyqSessionService().getProjectsWithParams(filterString, 0, limit);
        }

        return projectsDTO;

    }

    public void updateJobs(LoginSession session, List<Integer> jobIds, Project project)
            throws IOException {
        // A null project sends a null project id in every patch.
        Integer projectId = (project != null ? new Integer(project.id) : null);
        JobPatch[] jobs = new JobPatch[jobIds.size()];
        for (int i = 0; i < jobIds.size(); i++) {
            JobPatch job = new JobPatch();
            job.setId(jobIds.get(i));
            job.setProjectId(projectId);
            jobs[i] = job;
        }
        JobPatchRequest request = new JobPatchRequest();
        request.setJobs(jobs);
        request.setCount(jobs.length);
        session.getMyqSessionService().updateJobs(request);
    }

    /**
     * Sends standard job statistics; non-HTTP IOExceptions propagate, so for example a 503 is
     * rethrown while a 400 is logged and discarded.
     */
    public void sendStatistics(StatisticsRequest stats) throws IOException {
        try {
            Terminal.getInstance().getMyQApplicationService().jobStatistics(stats);
        } catch (HttpException ex) {
            /*
             * Server errors (5xx) are rethrown so the statistics can be sent again later,
             * any other refusal discards them.
             */
            String jobId = stats.getJobs()[0].getId();
            if (500 <= ex.getStatus() && ex.getStatus() < 600) {
                Logger.error("Job statistics " + jobId + " not sent due to server error, retry " +
                             "needed.");
                throw ex;
            }
            Logger.error("Job statistics " + jobId + " refused by the server, discarding.", ex);
        }
    }

    private boolean finishPayment(int paymentId, String sessionId, JSONObject additionalData,
                                  String action) {
        throw new NotImplementedException();
    }

}
