package cz.obranix.embedded.core.session.payment.quota;

import cz.obranix.embedded.core.Language;
import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.PropManager;
import cz.obranix.embedded.core.Terminal;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.device.Device;
import cz.obranix.embedded.core.gui.GuiManager;
import cz.obranix.embedded.core.job.JobRecordsManager;
import cz.obranix.embedded.core.net.dto.Resources;
import cz.obranix.embedded.core.net.dto.jobrelease.JobReleaseRequest;
import cz.obranix.embedded.core.net.dto.quota.QuotaPaymentDto;
import cz.obranix.embedded.core.net.dto.quota.QuotaResources;
import cz.obranix.embedded.core.net.dto.quota.QuotaRule;
import cz.obranix.embedded.core.net.dto.quota.StartQuotaSessionRequest;
import cz.obranix.embedded.core.net.dto.quota.StartQuotaSessionResponse;
import cz.obranix.embedded.core.net.dto.user.AccountSessionModel;
import cz.obranix.embedded.core.net.dto.user.UserActivityPrinterModel;
import cz.obranix.embedded.core.net.http.HttpException;
import cz.obranix.embedded.core.net.serverlink.ServerApi;
import cz.obranix.embedded.core.session.AccountInfo;
import cz.obranix.embedded.core.session.Counter;
import cz.obranix.embedded.core.session.JobStartTest;
import cz.obranix.embedded.core.session.KLoginSession;
import cz.obranix.embedded.core.session.LoginSessionsManager;
import cz.obranix.embedded.core.session.job.Job;
import cz.obranix.embedded.core.session.job.JobRecord;
import cz.obranix.embedded.core.session.payment.AccountSession;
import cz.obranix.embedded.core.session.payment.AccountSessionHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handler of a quota session.
 */
public class QuotaSessionHandler extends AccountSessionHandler {
    /** Handlers of quota rules. */
    private QuotaRuleHandler[] quotaRules = new QuotaRuleHandler[0];
    /** Resources spent by finished and paid jobs. */
    private final QuotaCount currentQuotaCount = new QuotaCount();
    /** Resources blocked on the server. */
    private final QuotaCount blockedQuota = new QuotaCount();
    /** Calculated state of a quota session (1 ok, 2 warning, 4 spent). */
    private int state = 1;
    /** Indicates that a quota session state has changed among checks. */
    private volatile boolean stateChanged;
    /** Flag that the quota is not in use on other devices at the same time. */
    private boolean exclusiveOwnership;
    /** Lock for all methods that modify or use quota counters. */
    final private Object quotaLock = new Object();

    /**
     * Initialize a quota session.
     * @param paymentSession The reference to account session's data.
     * @param terminalSetup Actual setup of a terminal.
     */
    public QuotaSessionHandler(AccountSession paymentSession, PropManager terminalSetup) {
        super(paymentSession, terminalSetup);
    }

    /**
     * Adds job resources to the counter blocked on the server.
     * @param resources Resources to be added.
     * @param force Not used by quota sessions.
     */
    @Override
    public void addServerBlockedResources(Resources resources, boolean force) {
        synchronized (quotaLock) {
            // Only the blocked counter grows, and no rule state is recomputed here. The force flag
            // is ignored.
            blockedQuota.add(new QuotaCount(resources));
        }
    }

    /**
     * Blocks all resources of the account session.
     * @param reset Indicates resources reset.
     */
    @Override
    public void blockAllResources(boolean reset) {
        /* Quota session doesn't use fictive blocking. */
    }

    /**
     * Blocks amounts of some specific resources.
     * @param resources All resources to be blocked.
     * @param reset Indicates resources reset.
     */
    @Override
    public void blockResources(Resources resources, boolean reset) {
        /* Quota session doesn't use fictive blocking. */
    }

    /**
     * Indicates the quota session can spend resources required.
     * @param resources Resource to be checked.
     * @param jobType Type of job for which the spending is checked.
     */
    @Override
    public boolean canSpend(Resources resources, int jobType) {
        // Empty resources are always affordable. Job types other than the five listed are never
        // checked against the rules.
        if(resources.isEmpty()) return true;
        QuotaCount quota = new QuotaCount(resources);
        // These checks use fixed sample jobs from JobStartTest and never log a refusal.
        if(10 == jobType && !isAllowed(JobStartTest.hostPrint, quota, false)) return false;
        if(15 == jobType && !isAllowed(JobStartTest.boxPrint, quota, false)) return false;
        if(20 == jobType && !isAllowed(JobStartTest.copy, quota, false)) return false;
        if(30 == jobType && !isAllowed(JobStartTest.scan, quota, false)) return false;
        if(40 == jobType && !isAllowed(JobStartTest.faxTx, quota, false)) return false;
        return true;
    }

    /**
     * Converts Counter to the resource counters used by the MyQ server.
     * @return Counters compatible with the MyQ server.
     */
    private int[] counterToServerCounter(Counter counters) {
        // The array has 33 slots, and slots 25 to 30 are always left zero. Print color and print
        // single-color pages share slot 1, while copy keeps them apart in slots 3 and 24. Every
        // sheet slot sums the copy and print values for the same format index.
        int[] ca = new int[33];
        ca[2] = counters.copy.pages[0];
        ca[3] = counters.copy.getColor();
        ca[11] = counters.copy.pages[2];
        ca[12] = counters.copy.pages[3];
        ca[13] = counters.copy.pages[4];
        ca[24] = counters.copy.getSingleColor();

        ca[0] = counters.print.pages[0];
        ca[1] = counters.print.getColor() + counters.print.getSingleColor();
        ca[8] = counters.print.pages[2];
        ca[9] = counters.print.pages[3];
        ca[10] = counters.print.pages[4];

        ca[5] = Counter.sheet(counters.copy.formats[1])
                + Counter.sheet(counters.print.formats[1]);
        ca[6] = Counter.sheet(counters.copy.formats[0])
                + Counter.sheet(counters.print.formats[0]);
        ca[7] = Counter.sheet(counters.copy.formats[10])
                + Counter.sheet(counters.print.formats[10]);
        ca[14] = Counter.sheet(counters.copy.formats[2])
                + Counter.sheet(counters.print.formats[2]);
        ca[15] = Counter.sheet(counters.copy.formats[3])
                + Counter.sheet(counters.print.formats[3]);
        ca[16] = Counter.sheet(counters.copy.formats[4])
                + Counter.sheet(counters.print.formats[4]);
        ca[17] = Counter.sheet(counters.copy.formats[5])
                + Counter.sheet(counters.print.formats[5]);
        ca[18] = Counter.sheet(counters.copy.formats[6])
                + Counter.sheet(counters.print.formats[6]);
        ca[19] = Counter.sheet(counters.copy.formats[7])
                + Counter.sheet(counters.print.formats[7]);
        ca[20] = Counter.sheet(counters.copy.formats[8])
                + Counter.sheet(counters.print.formats[8]);
        ca[21] = Counter.sheet(counters.copy.formats[9])
                + Counter.sheet(counters.print.formats[9]);
        ca[23] = Counter.sheet(counters.copy.formats[11])
                + Counter.sheet(counters.print.formats[11]);

        ca[4] = counters.scan;
        ca[31] = counters.simplex;
        ca[32] = counters.duplex;
        ca[22] = counters.faxBox;
        return ca;
    }

    /**
     * Closes the current payment session on the server.
     * @return Flag that the session was finished or wasn't open.
     * @throws IOException Thrown if an error occurs.
     */
    @Override
    public boolean finishPaymentSession() throws IOException {
        String paymentSessionId = getPaymentSessionId();
        // With no payment session ID, the method reports success without calling the server.
        if(Utils.isNullOrEmpty(paymentSessionId)) {
            /* Only informational not a error. */
            Logger.debug("Account session "+getLoginSessionId()+" has no payment session open, there is nothing" +
                    " to finish.");
            return true;
        }
        boolean request = Terminal.getInstance().getMyQApplicationService().finishQuotaSession(
        		getAccountReference(), paymentSessionId);
        // The ID is cleared only when the server confirms, so a failed finish can be retried with
        // the same ID.
        if(request) getAccountSession().setPaymentSessionId(null);
        return request;
    }

    @Override
    public AccountInfo getAccountInfo() {
        AccountInfo ai = new AccountInfo();
        ai.setName(null); // the name shall be distincted inside balances
        // Without exclusive ownership, the only balance entry lists the other devices. Building
        // this list calls the server.
        if(!exclusiveOwnership) {
            AccountInfo.BalanceInfo[] balance = new AccountInfo.BalanceInfo[1];
            balance[0] = new AccountInfo.BalanceInfo();
            balance[0].setName(Language.Gui.str("ERR_QUOTA_NOT_EXCLUSIVE_DEVICES"));
            balance[0].setMessages(getBlockingDevices());
            ai.setBalances(balance);
            return ai;
        }
        Map<String,List<Language.Msg>> quotasMsgs = new HashMap<String,List<Language.Msg>>();
        for (QuotaRuleHandler rule : quotaRules) {
            // Rules that share a name are merged into one balance entry. The entries come from a
            // HashMap, so their order need not follow the rule order.
            List<Language.Msg> msgs = quotasMsgs.get(rule.getName());
            if(msgs==null) {
                msgs = new ArrayList<Language.Msg>();
                quotasMsgs.put(rule.getName(), msgs);
            }
            synchronized (quotaLock) {
                Language.Msg m = new Language.Msg();
                String captionTotal = rule.getCaptionAmount(false);
                m.text += rule.getTypeMessage(captionTotal);
                if(4 == rule.getState()) {
                    m.level = 3;
                }
                else if(2 == rule.getState()) {
                    m.level = 2;
                }
                else {
                    m.level = 1;
                }
                m.param = rule.quotaRule;
                msgs.add(m);
            }
        }
        ai.setBalances(new AccountInfo.BalanceInfo[quotasMsgs.size()]);
        int i = 0;
        for (Map.Entry<String,List<Language.Msg>> set : quotasMsgs.entrySet()) {
            AccountInfo.BalanceInfo b = new AccountInfo.BalanceInfo();
            b.setName(Language.getInstance().concatVocabulary(new String[]{set.getKey(),":"}));
            b.setMessages(set.getValue().toArray(new Language.Msg[0]));
            ai.getBalances()[i] = b;
            i++;
        }
        return ai;
    }

    /**
     * Return string representing a reference of the MyQ quota account.
     * @return Reference of the MyQ account.
     */
    public String getAccountReference() {
        return getAccount().getReference();
    }

    @Override
    public JobReleaseRequest.AccountDTO getAvailableAccount() {
        return new JobReleaseRequest.AccountDTO(getAccountReference(),getPaymentSessionId());
    }

    @Override
    public String getButtonLowResourceMessage() {
        return Language.Gui.str("BTN_QUOTA_LOW");
    }

    /**
     * Fills lists of the other devices using this quota account according to server side data.
     */
    private Language.Msg[] getBlockingDevices() {
        KLoginSession session = LoginSessionsManager.getInstance().getSessionByUserId(getUserInfo().getUser().getId());
        AccountSessionModel[] accountSessions = ServerApi.getInstance().getUserActivity(session).getPrinter()
                .getAccountSessions();
        List<Language.Msg> messages = new ArrayList<Language.Msg>();
        for (AccountSessionModel accountSession : accountSessions) {
            // Only sessions on this quota account count, and only those bound to a printer other
            // than this terminal.
            if(!accountSession.getAccount().equals(getAccountReference())) continue;
            if(accountSession.getPrinter()==null) continue;
            // The terminal ID must parse as an integer. Otherwise a NumberFormatException leaves
            // this method.
            int currentId = Integer.parseInt(PropManager.getInstance().getTerminalId());
            if(accountSession.getPrinter().getId()!=currentId) {
                UserActivityPrinterModel printer = accountSession.getPrinter();
                String name;
                if(printer.getLocation()==null) name = printer.getName();
                else name = printer.getName()+" "+printer.getLocation();
                messages.add(new Language.Msg(name));
            }
            
        }
        return messages.toArray(new Language.Msg[0]);
    }

    @Override
    public Language.Msg getErrorMessage() {
        return new Language.Msg(Language.Gui.str("MSG_LOW_QUOTA"),3);
    }

    /**
     * Return state quota messages.
     * @return List of messages.
     */
    @Override
    public Language.Msg[] getMessages() {
        int[] indexes = getMessageIndices();
        if(indexes==null) return new Language.Msg[] { new Language.Msg(Language.Gui.str("ERR_QUOTA_NOT_EXCLUSIVE"),
                3) };
        if(0 == indexes.length) return new Language.Msg[0];
        if(1 == indexes.length) return new Language.Msg[] {quotaRules[indexes[0]].getQuotaCaption() };
        return new Language.Msg[] {quotaRules[indexes[0]].getQuotaCaption(), quotaRules[indexes[1]].getQuotaCaption()};
    }

    @Override
    public Language.Msg getPrintMessage() {
        int[] indexes = getMessageIndices();
        if(indexes==null) return new Language.Msg(Language.Gui.str("ERR_QUOTA_NOT_EXCLUSIVE"),
                3);
        if(0 == indexes.length) return null;
        if(1 == indexes.length) {
            // A lone scan rule (counter 3) produces no print message. With two rules, a scan rule
            // in first place yields to the second, whatever that rule's counter is.
            return quotaRules[indexes[0]].quotaRule.getCounter() != 3
                    ? quotaRules[indexes[0]].getQuotaCaption() : null ;
        }
        return quotaRules[indexes[0]].quotaRule.getCounter() == 3
                ? quotaRules[indexes[1]].getQuotaCaption() : quotaRules[indexes[0]].getQuotaCaption();
    }

    /**
     * Return indices of up to two most spent quota rules.
     * @return Message indices, or null if the quota is not owned exclusively.
     */
    private int[] getMessageIndices() {
        // null signals that the quota is in use on other devices
        if(!exclusiveOwnership) return null;

        // The value trackers start at -1, so any rule with a percentage of 0 or more is picked up.
        // Because the comparison is strict, on a tie the earlier rule keeps the first place. With
        // no rules, an empty array is returned.
        int index1 = 0;
        int value1 = -1;
        int index2 = 0;
        int value2 = -1;
        for(int i=0; i<quotaRules.length; i++) {
            QuotaRuleHandler quota = quotaRules[i];
            int value;
            synchronized (quotaLock) {
                // a zero limit counts as fully spent
                if(0.0 == quota.getLimit()) {
                    value = 100;
                }
                else {
                    // rounded percentage of the limit that is spent
                    double spentTotal = quota.getLimit() 
                            - Math.max(quota.getLimit()-quota.getSpent(true), 0.0);
                    // For example, limit 200 and spent 150 give 75. Spent 260 is clamped to the
                    // limit, so it gives 100, not 130.
                    value = (int)(spentTotal / quota.getLimit() * 100.0 + 0.5);
                }
            }
            if(value1<value) {
                index2 = index1;
                value2 = value1;
                index1 = i;
                value1 = value;
            }
            else if( value2<value ) {
                index2 = i;
                value2 = value;
            }
        }
        if(value2>=0) {
            return new int[] { index1, index2 };
        }
        else if(value1>=0) {
            return new int[] { index1 };
        }
        else {
            return new int[0];
        }
    }

    /**
     * Create Quota Rule handlers and load the limits and set up the default state.
     * @param quotaRules Quota rules received from the server.
     */
    private void loadQuotaRules(QuotaRule[] quotaRules) {
        // The handler array is replaced, but currentQuotaCount and blockedQuota are kept. Each new
        // handler computes its initial state from the counters already collected.
        this.quotaRules = new QuotaRuleHandler[quotaRules.length];
        for(int i=0; i<this.quotaRules.length; i++) {
            this.quotaRules[i] = new QuotaRuleHandler(quotaRules[i]);
        }
    }

    @Override
    public String initPaymentSession() throws IOException {
        StartQuotaSessionRequest request = new StartQuotaSessionRequest();
        request.setUsername(this.getUserInfo().getUser().getUsername());
        request.setClientId(PropManager.getInstance().getTerminalId());
        StartQuotaSessionResponse response = Terminal.getInstance().getMyQApplicationService().startQuotaSession(
        		this.getAccountReference(), request);
        loadQuotaRules(response.getQuotas());
        // exclusiveOwnership stays false until a session has been started. Until then every
        // guarded check refuses the job, and the messages show the not-exclusive error.
        exclusiveOwnership = response.getBalance().isExclusiveOwnership();
        return response.getId();
    }

    /**
     * Indicates whether the job is allowed by the quota rules.
     * @param job Job to be checked.
     * @param showMessage Flag allowing message to be shown.
     * @return True if job should be allowed.
     */
    @Override
    public boolean isAllowed(Job job, boolean showMessage) {
    	// When quota is disabled for the user, the rules and the exclusive-ownership check are
    	// skipped entirely.
    	if(!this.getUserInfo().getQuota().isEnabled()) return true;
        QuotaCount quota = new QuotaCount(job);
        return isAllowed(job, quota, showMessage);
    }

    @Override
    public boolean isDisplayCost() {
        boolean cost = false;
        for (QuotaRuleHandler quotaHandler : quotaRules) {
            // Any rule counting cost (counter 4) turns on cost display, even if the superclass
            // would not.
            if(quotaHandler.quotaRule.getCounter() == 4) {
                cost = true;
                break;
            }
        }
        return super.isDisplayCost() || cost;
    }

    /**
     * Check whether state of the quota session has changed since last check.
     * @return True if state of the quota session has changed.
     */
    public boolean isStateChanged() {
        // The flag is volatile and is read without quotaLock.
        return stateChanged;
    }

    /**
     * True if the quota rules prevent running job not only for some job parts,
     * but from the start totally.
     * @param job The job to be checked.
     * @return True if the job will never finish.
     */
    @Override
    public boolean isTotallySpentFor(Job job) {
        synchronized (quotaLock) {
            QuotaCount spentByJob = new QuotaCount(job);
            JobRecord[] jobRecords = JobRecordsManager.getInstance().getActiveJobs();
            // Only rules that guard this job are considered. The answer is true when one of them
            // prohibits an active job of this same handler, not the given job itself.
            for (QuotaRuleHandler rule : quotaRules) {
                if(!rule.isJobGuard(job, spentByJob)) continue;
                for (JobRecord jobRecord : jobRecords) {
                    if(jobRecord.getAccountSessionHandler()!=this) continue;
                    if(rule.isProhibited(jobRecord, new QuotaCount(jobRecord) )) return true;
                }
            }
            return false;
        }
    }

    /**
     * Write current state of the quota session to the log file.
     */
    @Override
    public void logAccountState() {
        Logger.info( "Quota session " + getPaymentSessionId()
                + " for user " + getUserInfo().getUser().getId()
                + ", state " + QuotaState.toString(state)
                + ", counters " + currentQuotaCount + "."
        );
    }

    /**
     * Check if job should be allowed with the current quota.
     * @param job Job to be checked.
     * @param jobCount Counted resources of the job.
     * @param showMessage Flag allowing message to be shown.
     * @return True if job should be allowed.
     */
    private boolean isAllowed(Job job, QuotaCount jobCount, boolean showMessage) {
        synchronized (quotaLock) {
            for (QuotaRuleHandler rule : quotaRules) {
                // The first rule that prohibits the job decides. With no rules loaded, every job
                // is allowed, even without exclusive ownership.
                if (rule.isProhibited(job, jobCount)) {
                    if (showMessage) {
                        Logger.info("Job " + job.getId().toString() + " prohibited by quota rule '" + rule.getName() + "'.");
                    }
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Processes the payment for the specified job.
     * @param job Job for payment processing.
     * @throws IOException Thrown if an error occurs.
     */
    @Override
    public void processPayment(JobRecord job) throws IOException {
        synchronized (quotaLock) {
            Counter usedResources = job.getCounters();
            // A job with all-zero counters sends nothing to the server and leaves both quota
            // counters unchanged.
            if(usedResources.isZero()) return;
            QuotaPaymentDto payment = new QuotaPaymentDto();
            payment.setResources(new QuotaResources());
            payment.getResources().setCounters(counterToServerCounter(usedResources));
            payment.getResources().setAmount(getPrice().get(job));
            // The whole payment, including both network calls, runs under quotaLock, so quota
            // checks on other threads wait for it.
            try {
                submitQuotaPayment(payment);
                subtractFinishedJob(job);
                logAccountState();
            } catch (HttpException ex) {
                // A refused payment is logged and the job's resources are released from
                // blockedQuota. subtractFinishedJob is not reached, so they are never added to
                // currentQuotaCount.
                if(422 == ex.getStatus()) {
                    Logger.warning("Payment refused by the MyQ server, treating as finished.", ex);
                    blockedQuota.sub(new QuotaCount(job));
                    updateState();
                    return;
                }
                else {
                    Logger.error("Payment not processed due to MyQ server error.");
                    throw ex;
                }
            }
        }
    }

    /**
     * Creates the prepared payment on the server and commits it.
     * @param payment The payment to be send to the server.
     * @throws IOException Thrown if an error occurs.
     */
    private void sendPaymentToServer(QuotaPaymentDto payment) throws IOException {
        QuotaPaymentDto processedPayment = Terminal.getInstance().getMyQApplicationService().createQuotaPayment(
        		getAccountReference(), getPaymentSessionId(), payment);
        // The commit uses the payment ID returned by the create call, not an ID from the prepared
        // DTO.
        Terminal.getInstance().getMyQApplicationService().commitQuotaPayment(
        		getAccountReference(), getPaymentSessionId(), processedPayment.getId());
    }

    /**
     * Submits the prepared payment to the server. If there is expired session,
     * it will be reinitialized and payment submitted again.
     * @param payment The payment to be send to the server.
     * @throws IOException Thrown if an error occurs.
     */
    private void submitQuotaPayment(QuotaPaymentDto payment) throws IOException {
        try {
            sendPaymentToServer(payment);
        } catch (HttpException ex) {
            // Status 422 is passed up unchanged, and processPayment treats it as a refusal. Any
            // other HTTP error is handled as an expired session: the ID is dropped, init() runs,
            // and the payment is sent once more. An error from that retry propagates.
            if(422 == ex.getStatus()) {
                Logger.error("Quota session " + getPaymentSessionId() + " not recognized by the server.");
                throw ex;
            }
            Logger.info("Quota session " + getPaymentSessionId() + " expired, reinitializing.");
            getAccountSession().setPaymentSessionId(null);
            init();
            sendPaymentToServer(payment);
        }
    }

    public void setStateChanged(boolean stateChanged) {
        this.stateChanged = stateChanged;
    }

    /**
     * Add spent resources to the global counter and clear blocked resources.
     * @param job Job which was just finished and returned its resources.
     */
    private void subtractFinishedJob(JobRecord job) {
        synchronized (quotaLock) {
            QuotaCount finished = new QuotaCount(job);
            // The finished job moves from blocked to spent. Since blocked is clamped at zero,
            // spent can grow by more than blocked shrinks.
            currentQuotaCount.add(finished);
            blockedQuota.sub(finished);
            if(Logger.isDebug()) {
                StringBuffer log = new StringBuffer();
                log.append("User ").append(getUserInfo().getUser().getUsername());
                log.append(", session ID ").append(getLoginSessionId());
                log.append(" current quota count ");
                currentQuotaCount.appendToLog(log);
                Logger.debug(log.append(".").toString());
            }
            updateState();
        }
    }

    /**
     * Rechecks every rule; the session takes the worst rule state (1 ok, 2 warning, 4 spent).
     */
    private void updateState() {
        synchronized (quotaLock) {
            int newState = 1;
            for (QuotaRuleHandler rule : quotaRules) {
                rule.updateState();
                newState = Math.max(newState, rule.getState());
            }
            state = newState;
        }
    }

    /**
     * States of a quota session and of its rules.
     */
    public static abstract class QuotaState {
        public static final int OK = 1;
        public static final int WARNING = 2;
        public static final int SPENT = 4;

        public static String toString(int state) {
            switch (state) {
                case OK:
                    return "OK";
                case WARNING:
                    return "WARNING";
                case SPENT:
                    return "SPENT";
                default:
                    return "UNKNOWN(" + state + ")";
            }
        }
    }

    /**
     * Manages the quota counters and accounting resources.
     */
    public class QuotaCount {
        public int color;
        public int mono;
        public int total;
        public double cost;
        public int scan;

        /** Returns value of a resource based on the resource type. */
        public synchronized double get(int resource) {
            // The codes match the rule counters used in getSpent. An unknown code yields 0, so
            // isProhibited treats the job as spending nothing on that rule.
            switch(resource) {
                case 1:
                    return total;
                case 2:
                    return color;
                case 3:
                    return scan;
                case 4:
                    return cost;
                case 5:
                    return mono;
                default:
                    return 0.0;
            }
        }

        /** Adds counts of another counter. */
        public synchronized void add(QuotaCount copy) {
            this.color+=copy.color;
            this.mono+=copy.mono;
            this.total+=copy.total;
            this.scan+=copy.scan;
            this.cost+=copy.cost;
        }

        /** Appends the counts to a log buffer. */
        public synchronized StringBuffer appendToLog(StringBuffer sb) {
            sb.append("{");
            sb.append("PT ").append(total);
            sb.append(" PC ").append(color);
            sb.append(" PM ").append(mono);
            sb.append(" S ").append(scan);
            sb.append(" C ").append(Utils.dblToString(cost));
            sb.append("}");
            return sb;
        }

        /** Subtracts counts of another counter, not going below zero. */
        public synchronized void sub(QuotaCount used) {
            this.color-=used.color;
            if(color<0) color = 0;
            this.mono-=used.mono;
            if(mono<0) mono = 0;
            this.total-=used.total;
            if(total<0) total = 0;
            this.scan-=used.scan;
            if(scan<0) scan = 0;
            this.cost-=used.cost;
            if(cost<0) cost = 0;
        }

        public QuotaCount() {
        }

        public QuotaCount(Job job) {
            // Scan, fax and fax-box jobs count only scan pages, and their print counters stay
            // zero. Cost is counted for every job.
            if(job.isScan() || job.isFaxTx() || job.isFaxBox()) {
                scan = job.getScanPages();
            } else {
                color = job.getPrintColorPages();
                mono = job.getPrintMonoPages();
                total = job.getPrintTotalPages();
            }
            cost = job.getJobPrice(getPrice()); // always compute with actual price as well
        }

        public QuotaCount(Resources usedResources) {
            int[] counters = usedResources.getCounters();
            // Slots 1 and 3 add up to color, and slots 0 and 2 add up to mono. For example,
            // counters starting {10,4,6,2} give color 6, mono 16 and total 22. The array must hold
            // at least five entries.
            total = (color=counters[1] + counters[3])
                    + (mono=counters[0] + counters[2]);
            cost = usedResources.getAmount();
            scan = counters[4];
        }

        @Override
        public String toString() {
            StringBuffer s = new StringBuffer();
            appendToLog(s);
            return "QuotaCount{" + s + '}';
        }
    }

    /**
     * Contains the QR instance reference and manages the state of its Quota.
     */
    public class QuotaRuleHandler {
        public final QuotaRule quotaRule;
        /** State of quota rule (1 ok, 2 warning, 4 spent). */
        public int state = 1;

        /** Returns the limit of the quota rule including boosts. */
        public final double getLimit() {
            synchronized (quotaLock) {
                // Boosts raise the effective limit for every check and caption.
                return quotaRule.getCounterLimit() + quotaRule.getTotalBoost();
            }
        }

        /**
         * Table String contains occupied quota and percent of occupation/available amount.
         * @return Caption of the state
         */
        public final String getCaptionAmount(boolean total) {
            // A spent rule shows only a fixed label, never numbers.
            if(4 == getState()) {
                return Language.Gui.str("LBL_QUOTA_SPENT");
            } else {
                double spent = getSpent(true);
                String caption;
                if(total) {
                    // Remaining amount is clamped at zero. Page counts are truncated, not rounded,
                    // so 12.7 shows as 12.
                    double available = Math.max(0, getLimit()-spent);
                    if(4==quotaRule.getCounter()) {
                        caption = Language.getInstance().formatCredit(available, true);
                    } else {
                        caption =  String.valueOf((int)available);
                    }
                } else {
                    String captionSpent;
                    if(4==quotaRule.getCounter()) {
                        captionSpent = Language.getInstance().formatCredit(spent, true);
                    } else {
                        captionSpent = String.valueOf((int)spent);
                    }
                    String captionLimit;
                    if(4==quotaRule.getCounter()) {
                        captionLimit = Language.getInstance().formatCredit(getLimit(), true);
                    } else {
                        captionLimit = String.valueOf((int)getLimit());
                    }
                    // The percentage is truncated, so spent 150 of 200 shows "150/200 (75%)".
                    // getMessageIndices rounds the same ratio instead.
                    String captionPercent = "("+(int)(spent/getLimit()*100)+"%)";
                    caption = Language.getInstance().concatVocabulary(
                            new String[]{captionSpent,"/",captionLimit," ",captionPercent});
                }
                return caption;
            }
        }

        /** Counter value from which quota rule should count spending. */
        public final double getStart() {
            synchronized (quotaLock) {
                return quotaRule.getCounterValue();
            }
        }

        /** Returns name of the quota rule. */
        public String getName() {
            return quotaRule.getName();
        }

        /**
         * Returns unique quota caption composed from name of the quota rule, occupied quota and percent
         * of occupation.
         * @return Caption message.
         */
        public Language.Msg getQuotaCaption() {
            synchronized (quotaLock) {
                Language.Msg message = new Language.Msg();
                String captionTotal = getCaptionAmount(true);
                // In accounting mode 1 the rule name is omitted. In any other mode the sanitized
                // name is prefixed.
                if(PropManager.getInstance().getAccountingMode() == 1) {
                    message.text = getTypeMessage(captionTotal);
                }
                else {
                    message.text = Language.getInstance().concatVocabulary( new String[]{
                        GuiManager.getInstance().sanitize(quotaRule.getName())," \u2022 ",getTypeMessage(captionTotal)} );
                }
                if(4 == getState()) {
                    message.level = 3;
                }
                else if(2 == getState()) {
                    message.level = 2;
                }
                else {
                    message.level = 1;
                }
                message.param = quotaRule;
                return message;
            }
        }

        /** Returns counted amount of occupied resources.
         * @param system Flag whether resources blocked on the server are included.
         * @return Counted total amount of occupied resources.
         */
        public final double getSpent(Boolean system) {
            synchronized (quotaLock) {
                double amount;
                int total = currentQuotaCount.total;
                int mono = currentQuotaCount.mono;
                int color = currentQuotaCount.color;
                int scan = currentQuotaCount.scan;
                double cost = currentQuotaCount.cost;
                if(system) {
                    total += blockedQuota.total;
                    mono += blockedQuota.mono;
                    color += blockedQuota.color;
                    scan += blockedQuota.scan;
                    cost += blockedQuota.cost;
                }
                switch (quotaRule.getCounter()) {
                    case 1:
                        amount = total;
                        break;
                    case 2:
                        amount = color;
                        break;
                    case 5:
                        amount = mono;
                        break;
                    case 3:
                        amount = scan;
                        break;
                    case 4:
                        amount = cost;
                        break;
                    default:
                        amount = 0.0;
                }
                // The server-side start value is always included, so a rule can be spent before
                // this terminal counts anything. An unknown counter contributes only the start
                // value.
                return getStart() + amount;
            }
        }

        /** Returns state of the quota rule. */
        public final int getState() {
            synchronized (quotaLock) {
                return state;
            }
        }

        /**
         * Return message about counter of this quota.
         * @param captionTotal String caption for total amount
         * @return Message
         */
        public final String getTypeMessage(String captionTotal) {

            String message;
            switch (quotaRule.getCounter()) {
                case 2:
                    message =  Language.Gui.str("LBL_QUOTA_COLOR_PAGES");
                    break;

                case 5:
                    message =  Language.Gui.str("LBL_QUOTA_MONO_PAGES");
                    break;

                case 1:
                    message =  Language.Gui.str("LBL_QUOTA_TOTAL_PAGES");
                    break;

                case 3:
                    message =  Language.Gui.str("LBL_QUOTA_SCAN");
                    break;

                case 4:
                    message =  Language.Gui.str("LBL_QUOTA_PRICE");
                    break;

                default:
                    // An unknown counter code gives no message at all.
                    return null;
            }
            return Utils.formatVocabulary(message, new String[]{captionTotal});
        }

        /**
         * Indicates whether quota should implement price denial policy on the given job.
         * @param job Job to be checked.
         * @param jobCount Count of the resources for the job.
         */
        public boolean isJobGuard(Job job, QuotaCount jobCount) {
            // The color flags guard only on a color device. The mono flags apply on any device.
            boolean printer = Device.getInstance().isColor() != 0;
            boolean singleJob = job.isPrint();
            boolean multipleJob = job.isCopy();
            // Fax-box jobs are not treated as scan jobs by these flags.
            boolean scanJob = job.isScan() || job.isFaxTx();
            // A job can count as both color and mono when its counted pages include both.
            boolean colorJob = 1 == job.getColor() || jobCount.color>0 ;
            boolean monoJob = job.getColor() == 0 || jobCount.mono>0 ;
            if (DenyAccess.hasPrintFlag(quotaRule.getDenyAccess()) && singleJob) {
                return true;
            }
            if (DenyAccess.hasCopyFlag(quotaRule.getDenyAccess()) && multipleJob) {
                return true;
            }
            if (DenyAccess.hasScanFlag(quotaRule.getDenyAccess()) && scanJob) {
                return true;
            }
            if (DenyAccess.hasColorPrintFlag(quotaRule.getDenyAccess()) && colorJob && printer && singleJob) {
                return true;
            }
            if (DenyAccess.hasColorCopyFlag(quotaRule.getDenyAccess()) && colorJob && printer && multipleJob) {
                return true;
            }
            if (DenyAccess.hasMonoPrintFlag(quotaRule.getDenyAccess()) && monoJob && singleJob) {
                return true;
            }
            if (DenyAccess.hasMonoCopyFlag(quotaRule.getDenyAccess()) && monoJob && multipleJob) {
                return true;
            }
            return false;
        }

        /**
         * Indicate whether this quota rule prohibits the job.
         * @param job Job to be check.
         * @param jobCount Count of the resources for the job.
         * @return True if the job should be prohibited.
         */
        public boolean isProhibited(Job job, QuotaCount jobCount) {
            synchronized (quotaLock) {
                if(! exclusiveOwnership) return true;
                if(!isJobGuard(job, jobCount)) return false;
                // The checks run in a fixed order. Without exclusive ownership every job is
                // refused, even one this rule does not guard. A job the rule does not guard is
                // then always allowed. Scan and fax jobs that are already running pass.
                if(job.isScan() || job.isFaxTx() ) {
                    /* Scan and fax jobs are checked only when starting. */
                    if(!job.isStarting()) return false;
                }
                /* Don't check the limit if the job spends nothing on the rule's counter. */
                double jC = jobCount.get(quotaRule.getCounter());
                // The tolerance follows the configured precision. For example, precision 2 gives
                // 0.01, so a job costing 0.004 on a cost rule counts as spending nothing and is
                // allowed.
                double deviation = 1.0/Math.pow(10.0, PropManager.getInstance().getPrecision());
                boolean zeroPriceJob = Math.abs( jC ) < deviation;
                if(zeroPriceJob) return false;
                /* Check if current running jobs are right now reaching quota limit. */
                if(getLimit()<=getStart()) return true;
                // Once spending including blocked resources reaches the limit, only starting jobs
                // are refused here. Running jobs fall through to the precision and prediction
                // checks.
                if( getLimit()<=getSpent(true)) if(job.isStarting()) return true;
                /* A running job may continue when the rule's deny precision is 2. */
                if( job.isRunning() && quotaRule.getDenyPrecision() == 2) return false;
                /* Predicted spending including this job. */
                double predictedSpent = jC + getSpent(job.isStarting());
                // A starting job adds to spending that includes blocked resources, while a running
                // job adds only to finished spending. The comparison is strict, so a job landing
                // exactly on the limit is allowed. For example, limit 100, spent 90 and a 15-page
                // job give 105 > 100, so the job is refused.
                return predictedSpent>getLimit();
            }
        }

        /** Checks state of the quota rule. */
        public boolean updateState() {
            synchronized (quotaLock) {
                int oldState = state;
                double spent = getSpent(true);
                if (spent < getLimit()) {
                    synchronized (quotaLock) {
                        // For example, limit 200 and warning level 0.8 give warning from 160
                        // spent. At 200 or more the state becomes 4.
                        state = spent < quotaRule.getWarningLevel()*getLimit() ?
                                1 : 2;
                    }
                } else if (4 != state) {
                    state = 4;
                }
                // In debug mode the change flag is raised on every call, even when the state did
                // not change. The flag is never cleared here.
                if (oldState!=state || Logger.isDebug()) {
                    setStateChanged(true);
                    Logger.info("Quota rule '" + getName() + "' count "
                            + Utils.dblToString(spent, 2) + "/" + Utils.dblToString(getLimit(), 2)
                            + " state " + QuotaState.toString(state) + " <- " + QuotaState.toString(oldState)
                            + " target " + DenyAccess.toString(quotaRule.getDenyAccess()) + "."
                    );
                }
                return oldState!=state;
            }
        }

        public QuotaRuleHandler(QuotaRule quotaRule) {
            this.quotaRule = quotaRule;
            // The state starts from the counters already collected, which is why handlers rebuilt
            // after init() keep earlier spending.
            updateState();
        }
    }
}
