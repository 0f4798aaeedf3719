/*
 * Declares the v3 application endpoints: login, user and offline-user lookup, themes, quota and
 * credit account sessions with their payments, recharge providers, job release, problem reports,
 * scan submission, price lists and statistics. Each endpoint is a pair of constants, a path
 * template built on API_V3 or EDU_PACK and its HTTP verb, placed next to the method that calls it.
 * Brace placeholders in a path line up with method parameters of the same or a similar name. Every
 * method throws IOException and returns a DTO, a raw JSONObject, a boolean, nothing, or, for
 * offline users, the HttpCall itself.
 */
package cz.obranix.embedded.core.net.serverlink.service;

import cz.obranix.embedded.core.net.dto.LoginRequest;
import cz.obranix.embedded.core.net.dto.credit.BlockCreditRequest;
import cz.obranix.embedded.core.net.dto.credit.CreditPaymentDTO;
import cz.obranix.embedded.core.net.dto.credit.GetCreditBalanceResponse;
import cz.obranix.embedded.core.net.dto.credit.StartCreditPaymentSessionRequest;
import cz.obranix.embedded.core.net.dto.credit.StartCreditSessionResponse;
import cz.obranix.embedded.core.net.dto.jobrelease.JobReleaseRequest;
import cz.obranix.embedded.core.net.dto.jobrelease.JobReleaseResponse;
import cz.obranix.embedded.core.net.dto.quota.QuotaPaymentDto;
import cz.obranix.embedded.core.net.dto.quota.StartQuotaSessionRequest;
import cz.obranix.embedded.core.net.dto.quota.StartQuotaSessionResponse;
import cz.obranix.embedded.core.net.dto.rechargeproviders.PaymentCommitResponse;
import cz.obranix.embedded.core.net.dto.rechargeproviders.PaymentPatchDTO;
import cz.obranix.embedded.core.net.dto.rechargeproviders.PaymentRequest;
import cz.obranix.embedded.core.net.dto.scan.SubmitScanProfileRequest;
import cz.obranix.embedded.core.net.dto.statistics.StatisticsRequest;
import cz.obranix.embedded.core.net.dto.theme.Theme;
import cz.obranix.embedded.core.net.dto.user.OfflineUser;
import cz.obranix.embedded.core.net.dto.user.OfflineUserResponse;
import cz.obranix.embedded.core.net.dto.user.Pricelist;
import cz.obranix.embedded.core.net.dto.user.UserInfo;
import cz.obranix.embedded.core.net.http.HttpCall;

import java.io.IOException;

import org.json.JSONObject;

public interface IMyQApplicationService extends IMyQService {

    /**
     * The request log filter for this service switches on this exact string to mask pin and pwd in
     * the login body, so changing the value changes what gets masked.
     */
    public static final String authenticatePath = API_V3 + "terminals/{terminalId}/authenticate";
    public static final String authenticateMethod = "POST";

    public static final String getUserByIdPath = API_V3 + "users/{id}";
    public static final String getUserByIdMethod = "GET";

    /**
     * Only {userName} varies; the include list is fixed in the template, so every lookup asks for
     * delegates, policies, accounts and aliases.
     */
    public static final String getUsersPath = API_V3 + "users/find?username={userName}&include=delegates,policies,accounts,aliases";
    public static final String getUsersMethod = "GET";

    public static final String getThemePath = API_V3 + "themes/{themeId}/terminal";
    public static final String getThemeMethod = "GET";

    /**
     * Resolves to /api/v3/accounts/{reference}/sessions, the same string and verb as
     * startCreditSessionPath, so anything keyed on path and method alone cannot tell a quota
     * session from a credit session.
     */
    public static final String startQuotaSessionPath = API_V3 + "accounts/{reference}/sessions";
    public static final String startQuotaSessionMethod = "POST";

    /**
     * DELETE on the session resource; the payment paths below nest under this same session
     * segment, so each of them needs the session id that names this resource.
     */
    public static final String finishQuotaSessionPath = API_V3 + "accounts/{reference}/sessions/{quotaSessionId}";
    public static final String finishQuotaSessionMethod = "DELETE";

    public static final String createQuotaPaymentPath = API_V3 + "accounts/{reference}/sessions/{quotaSessionId}/payments";
    public static final String createQuotaPaymentMethod = "POST";

    /**
     * Commit addresses one payment by {paymentId} under the session, as a POST separate from the
     * one that creates the payment.
     */
    public static final String commitQuotaPaymentPath = API_V3 + "accounts/{reference}/sessions/{quotaSessionId}/payments/{paymentId}/commit";
    public static final String commitQuotaPaymentMethod = "POST";

    public static final String startCreditSessionPath = API_V3 + "accounts/{reference}/sessions";
    public static final String startCreditSessionMethod = "POST";

    /**
     * Balance and block are extra actions on a credit session; the quota paths have no
     * counterparts.
     */
    public static final String getCreditBalancePath = API_V3 + "accounts/{reference}/sessions/{creditSessionId}/balance";
    public static final String getCreditBalanceMethod = "GET";

    public static final String blockCreditPath = API_V3 + "accounts/{reference}/sessions/{creditSessionId}/block";
    public static final String blockCreditMethod = "POST";

    public static final String createCreditPaymentPath = API_V3 + "accounts/{reference}/sessions/{creditSessionId}/payments";
    public static final String createCreditPaymentMethod = "POST";

    public static final String commitCreditPaymentPath = API_V3 + "accounts/{reference}/sessions/{creditSessionId}/payments/{paymentId}/commit";
    public static final String commitCreditPaymentMethod = "POST";

    /**
     * Same shape as finishQuotaSessionPath, differing only in the placeholder name.
     */
    public static final String finishCreditSessionPath = API_V3 + "accounts/{reference}/sessions/{creditSessionId}";
    public static final String finishCreditSessionMethod = "DELETE";

    public static final String getTerminalActionPath = API_V3 + "terminalActions/{actionId}";
    public static final String getTerminalActionMethod = "GET";

    /**
     * Recharge is addressed by a provider reference rather than an account session: start posts a
     * PaymentRequest, and commit then targets the payment by numeric {id}.
     */
    public static final String startCreditRechargePath = API_V3 + "rechargeProviders/{reference}/payments";
    public static final String startCreditRechargeMethod = "POST";

    public static final String commitCreditRechargePath = API_V3 + "rechargeProviders/{reference}/payments/{id}/commit";
    public static final String commitCreditRechargeMethod = "POST";

    /**
     * Cancel shares this prefix with /cancel appended, giving
     * /api/v3/terminals/{terminalId}/release/cancel.
     */
    public static final String jobReleasePath = API_V3 + "terminals/{terminalId}/release";
    public static final String jobReleaseMethod = "POST";

    /**
     * The terminal segment uses {id} where the neighbouring terminal paths use {terminalId}, so
     * code filling the template must use this name.
     */
    public static final String reportProblemPath = API_V3 + "terminals/{id}/reportProblem";
    public static final String reportProblemMethod = "POST";

    public static final String cancelJobsPath = API_V3 + "terminals/{terminalId}/release/cancel";
    public static final String cancelJobsMethod = "POST";

    /**
     * This include list adds cards and pins to what getUsersPath asks for.
     */
    public static final String getOfflineUsersPath = API_V3 + "terminals/{terminalId}/offlineUsers?include=aliases,delegates,policies,accounts,cards,pins";
    public static final String getOfflineUsersMethod = "GET";

    public static final String submitScanProfilePath = API_V3 + "scanProfiles/{profileId}/submit";
    public static final String submitScanProfileMethod = "POST";

    /**
     * Two query parameters; getPriceList passes userId as a String and printerId as an int.
     */
    public static final String getPriceListPath = API_V3 + "priceList?userId={userId}&printerId={printerId}";
    public static final String getPriceListMethod = "GET";

    /**
     * Built on EDU_PACK, giving /edupack/api/statistics instead of an /api/v3/ path.
     */
    public static final String eduPackStatisticsPath = EDU_PACK + "statistics";
    public static final String eduPackStatisticsMethod = "POST";

    /**
     * Takes the same request type as the EDU_PACK statistics call but posts to /api/v3/statistics.
     */
    public static final String jobStatisticsPath = API_V3 + "statistics";
    public static final String jobStatisticsMethod = "POST";

    //<editor-fold defaultstate="collapsed" desc="API CALLS">
    public UserInfo authenticate(String terminalId, LoginRequest loginRequest) throws IOException;

    /**
     * The int id fills the {id} placeholder of getUserByIdPath.
     */
    public OfflineUser getUserById(int id) throws IOException;

    public OfflineUserResponse getUsers(String userName) throws IOException;

    public Theme getTheme(String themeId) throws IOException;

    public StartQuotaSessionResponse startQuotaSession(String reference, StartQuotaSessionRequest startSessionRequest) throws IOException;

    /**
     * Unlike the commit calls, which return nothing, finishing a session and blocking credit
     * report a boolean result.
     */
    public boolean finishQuotaSession(String reference, String quotaSessionId) throws IOException;

    public QuotaPaymentDto createQuotaPayment(String reference, String quotaSessionId, QuotaPaymentDto quotaPayment) throws IOException;

    public void commitQuotaPayment(String reference, String quotaSessionId, String paymentId) throws IOException;

    public StartCreditSessionResponse startCreditSession(String reference, StartCreditPaymentSessionRequest startCreditSessionRequest) throws IOException;

    public GetCreditBalanceResponse getCreditBalance(String reference, String creditSessionId) throws IOException;

    public boolean blockCredit(String reference, String creditSessionId, BlockCreditRequest blockCreditRequest) throws IOException;

    public CreditPaymentDTO createCreditPayment(String reference, String creditSessionId, CreditPaymentDTO creditPayment) throws IOException;

    public void commitCreditPayment(String reference, String creditSessionId, String paymentId) throws IOException;

    public boolean finishCreditSession(String reference, String creditSessionId) throws IOException;
    
    /**
     * The response comes back as a raw JSONObject with no DTO mapping.
     */
    public JSONObject getTerminalAction(int actionId) throws IOException;
    
    public PaymentPatchDTO startCreditRecharge(String reference, PaymentRequest paymentRequest) throws IOException;

    /**
     * The int id fills the {id} placeholder of commitCreditRechargePath.
     */
    public PaymentCommitResponse commitCreditRecharge(String reference, int id) throws IOException;

    public JobReleaseResponse jobRelease(String terminalId, JobReleaseRequest jobReleaseRequest) throws IOException;
    
    
    /**
     * Both the problem report and the reply are raw JSON objects.
     */
    public JSONObject reportProblem(String id, JSONObject problemJSON) throws IOException;
    
    public void cancelJobs(String terminalId) throws IOException;

    /**
     * Hands back the HttpCall itself instead of a decoded result, unlike the other lookups here.
     */
    public HttpCall getOfflineUsers(String terminalId) throws IOException;
    
    public void submitScanProfile(int profileId, SubmitScanProfileRequest submitScanProfileRequest) throws IOException;

    public Pricelist getPriceList(String userId, int printerId) throws IOException;
    
    public void eduPackStatistics(StatisticsRequest request) throws IOException;
    
    public void jobStatistics(StatisticsRequest request) throws IOException;
    
    //</editor-fold>
}
