package cz.obranix.embedded.core.session.payment.credit;

import cz.obranix.embedded.core.Language;
import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.PropManager;
import cz.obranix.embedded.core.Terminal;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.event.CoreEvent;
import cz.obranix.embedded.core.job.JobRecordsManager;
import cz.obranix.embedded.core.net.dto.Resources;
import cz.obranix.embedded.core.net.dto.credit.CreditPaymentDTO;
import cz.obranix.embedded.core.net.dto.credit.StartCreditSessionResponse;
import cz.obranix.embedded.core.net.dto.jobrelease.JobReleaseRequest;
import cz.obranix.embedded.core.net.dto.rechargeproviders.PaymentPatchDTO;
import cz.obranix.embedded.core.net.dto.statistics.AccountDto;
import cz.obranix.embedded.core.net.http.HttpException;
import cz.obranix.embedded.core.net.serverlink.ServerApi;
import cz.obranix.embedded.core.session.AccountInfo;
import cz.obranix.embedded.core.session.LoginManager;
import cz.obranix.embedded.core.session.LoginSessionsManager;
import cz.obranix.embedded.core.session.job.Job;
import cz.obranix.embedded.core.session.job.JobRecord;
import cz.obranix.embedded.core.session.payment.AccountSession;
import cz.obranix.embedded.core.session.payment.AccountSessionHandler;

import java.io.IOException;

/**
 * Tracks credit locally as three counters kept in step with server-side credit blocking. The free
 * credit is blocked + availableBalance - reservedPrints. All counter updates happen under
 * creditLock.
 */
public class CreditSessionHandler extends AccountSessionHandler {
	//The lock object is used to synchronize several asynchronous communication actions with the MyQ server,
	// so that only one can access the credit attributes of a session at one time.
	private final Object creditLock = new Object();

	/**
	 * This values are cached in the terminal
	 * <ul>
	 * <li>Value of credit, available on the user account</li>
	 * <li>Account credit that was already blocked by an actual job, but may not be entirely consumed yet</li>
	 * <li>Part of blocked credit, which is reserved for protected printing and may not be spent on any copy</li>
	 * </ul>
	 */

	/**
	 * Real counted balance on the server excluding blocked credit, which is not yet consumed
	 */
	private double availableBalance;
	/**
	 * This value is increased when credit is blocked on the MyQ server for a printer job by user action, and
	 * decreased when the page counting of a printer job is finished and proportional payment is sent to the MyQ server.
	 */
	private double blocked;
	/**
	 * Sum of printer jobs that are blocked on the server, but have not started printing yet
	 */
	private double reservedPrints;

	public CreditSessionHandler(AccountSession accountSession, PropManager propManager) {
		super(accountSession, propManager);
	}

	private boolean blockCreditOnServer(double amount) throws IOException {
		try {
			// An HttpException becomes false, so the caller keeps its counters unchanged. Any
			// other IOException propagates.
			return ServerApi.getInstance().blockCreditOnSession(getAccount().getReference(), getPaymentSessionId(), amount);
		} catch (HttpException e) {
			Logger.error("Credit session " + getPaymentSessionId() + " credit blocking failed.", e);
			return false;
		}
	}

	private boolean isAmountZero(double amount) {
		// With precision 2 the threshold is 0.01, so any amount whose absolute value is below 0.01
		// counts as zero.
		double precision = 1. / Math.pow(10, PropManager.getInstance().getPrecision());
		return Math.abs(amount) < precision;
	}

	/**
	 * Helper method to reopen a payment session that has been closed by the server.
	 *
	 * @throws IOException In case that the reopening of payment session failed.
	 */
	private void reopenPaymentSession() throws IOException {
		try {
			Logger.finer("Credit session " + getPaymentSessionId() + " checking state.");
			Terminal.getInstance().getMyQApplicationService().getCreditBalance(getAccount().getReference(), getPaymentSessionId());
			// OK - current payment session is OK
		} catch (HttpException e) {
			// The credit session is not valid
			if (422 == e.getStatus()) {
				Logger.error("Credit session " + getPaymentSessionId() + " not recognized by the server.", e);
				throw e;
			} else {
				Logger.info("Credit session " + getPaymentSessionId() + " expired, reinitializing.");
				getAccountSession().setPaymentSessionId(null);
				this.initPaymentSession();
			}
		}
	}

    private void sendPaymentToServer(CreditPaymentDTO payment) throws IOException{
        String accountReference = getAccount().getReference();
        payment = Terminal.getInstance().getMyQApplicationService().createCreditPayment(
                accountReference, getPaymentSessionId(), payment);
        // A payment is created first and then committed by the id the server returns. Both steps
        // use the same account reference and session id.
        Terminal.getInstance().getMyQApplicationService().commitCreditPayment(
                accountReference, getPaymentSessionId(), payment.getId());
    }

	/**
	 * Terminal offline state could be originated from several causes:
	 * 1. my application service provider connection to the MyQ server was lost
	 * 2. payment session expired
	 * 3. credit block timeout expired for. related payment
	 * or others. This block handles all possible scenarios.
	 *
	 * @param payment Data to be send to the server
	 * @throws IOException Exception thrown in case that the job counting fails
	 */
	private void submitCreditPayment(CreditPaymentDTO payment) throws IOException {
		try {
            sendPaymentToServer(payment);
		} catch (HttpException e) {
			// The credit session is not valid
			if (422 == e.getStatus()) {
				Logger.error("Credit session " + getPaymentSessionId() + " not recognized by the server.");
				throw e;
			} else {
				Logger.info("Credit session " + getPaymentSessionId() + " expired, reinitializing.");
                getAccountSession().setPaymentSessionId(null);
				this.init();
                sendPaymentToServer(payment);
			}
		}
	}

	/**
	 * Removes blocked credit for a finished job, since its payment has been processed on the MyQ server.
	 * For this the blocked credit is returned to available credit and also the blocked credit value is descreased.
	 * If the blocked credit counter fall below zero, both counters are rebalanced.
	 * This can happen if a printing job is blocked on Terminal and stops without any page being actually printed.
	 *
	 * @param jobRecord Job record of finished job
	 * @return Appropriate account session state notification code
	 */
	private int subtractFinishedJob(JobRecord jobRecord) {

		double blocked2remove = getPrice().get(jobRecord);

		if (jobRecord.isHostPrint()) {
			//Printer job can be partially done - we have to remove all reserved prints too,
			// since their respective copy jobs are now equipped with normal credit blocking
			reservedPrints = Math.max(reservedPrints - blocked2remove, 0);
			Logger.debug("Credit session " + getPaymentSessionId() + " removing " + blocked2remove + " from reserved prints price and blocked credit.");
		} else {
			Logger.debug("Credit session " + getPaymentSessionId() + " removing " + blocked2remove + " from blocked credit.");
		}
		blocked -= blocked2remove;
		// Any excess is charged to availableBalance. For example, blocked 2 and price 3 leave
		// blocked -1, so availableBalance drops by 1 and blocked becomes 0.
		if (blocked < 0) {
			availableBalance += blocked;
			blocked = 0;
		}

		logAccountState();

		// The same code is returned for every job.
		return 256;
	}

	@Override
	public void addServerBlockedResources(Resources blocked, boolean reserveForPrint) {
		synchronized (creditLock) {
			// Only the shortfall over what is already blocked and not reserved is moved. For
			// example, amount 10, blocked 6 and reservedPrints 2 move 6 from availableBalance to
			// blocked.
			double creditToBlock = Math.max(blocked.getAmount() - this.blocked + reservedPrints, 0);

			availableBalance -= creditToBlock;
			this.blocked += creditToBlock;

			if (reserveForPrint) {
				// The full amount is reserved, not just the newly moved part.
				reservedPrints += blocked.getAmount();
			}

			logAccountState();
		}
	}

	@Override
	public void blockAllResources(boolean reserveForPrint) throws IOException {
		synchronized (creditLock) {
			Logger.finer("Credit session " + getPaymentSessionId() + " blocking all available credit.");

			Resources resources = new Resources();
			// blockResources caps this at the server balance, so the whole balance is blocked.
			// Re-entering creditLock there is allowed because Java monitors are reentrant.
			resources.setAmount(Double.MAX_VALUE);

			blockResources(resources, reserveForPrint);
		}
	}

	@Override
	public void blockResources(Resources resources, boolean reserveForPrint) throws IOException {
		synchronized (creditLock) {
			//Update the available credit value - it might have been spent on the office or credit recharged
			//This also resyncrhonizes the values in case the credit blocked by server is not unblocked properly for some reason
			availableBalance = ServerApi.getInstance()
					.getPaymentSessionBalance(getAccount().getReference(), getPaymentSessionId());

			// Never block more than the server reports as available.
			double creditToBlock = Math.min(resources.getAmount(), availableBalance);

			// Returns before logAccountState, so nothing is logged and the counters stay as
			// refreshed.
			if (creditToBlock <= 0) {
				Logger.debug("Credit session " + getPaymentSessionId() + " no credit left to block, ignoring the blocking request.");
				return;
			}

			Logger.finer("Credit session " + getPaymentSessionId() + " blocking " + creditToBlock + " from available credit.");
			if (blockCreditOnServer(creditToBlock)) {
				blocked += creditToBlock;
				availableBalance -= creditToBlock;

				if (reserveForPrint) {
					reservedPrints += creditToBlock;
				}
			} else {
				Logger.error("Credit session " + getPaymentSessionId() + " credit blocking failed, negative credit overflow possible.");
			}

			logAccountState();
		}
	}

	@Override
	public boolean canSpend(Resources required, int count) {
		// A zero amount is always allowed. Otherwise free credit above the minimum must cover it.
		// A negative minimum lets spending go below zero, e.g. free 3 and minimum -5 allow 8.
		return isAmountZero(required.getAmount()) ||
				getFree() - getAccount().getMinCredit() >= required.getAmount();
	}

	@Override
	public boolean finishPaymentSession() throws IOException {
		synchronized (creditLock) {
			String paymentSessionId = getPaymentSessionId();
			// A null or empty id is treated as already finished.
			if (Utils.isNullOrEmpty(paymentSessionId)) {
				Logger.finer("Account session " + getLoginSessionId() + " has no payment session available, there is nothing to finish.");
				return true;
			}

			boolean sessionFinished = Terminal.getInstance().getMyQApplicationService().finishCreditSession(getAccount().getReference(), paymentSessionId);
			// The id is cleared only when the server confirms, so a failed finish can be retried
			// with the same id.
			if (sessionFinished) {
				getAccountSession().setPaymentSessionId(null);
				return true;
			}

			return false;
		}
	}

	@Override
	public AccountDto getAccountForStatistics(JobRecord jobRecord) {
		AccountDto accountDto = super.getAccountForStatistics(jobRecord);

		// The spent value is the job's full price from the price list.
		accountDto.setSpent(getPrice().get(jobRecord));

		return accountDto;
	}

	@Override
	public AccountInfo getAccountInfo() {
		AccountInfo result = new AccountInfo();
		result.setName(getAccount().getName());

		AccountInfo.BalanceInfo balance = new AccountInfo.BalanceInfo();
		result.setBalances(new AccountInfo.BalanceInfo[]{balance});

		double creditFree = getFree();
		double creditMin = getAccount().getMinCredit();

		Language.Msg creditMsg = new Language.Msg();
		creditMsg.text = Utils.formatVocabulary(
                Language.Gui.str("MSG_ACCOUNT_INFO_PRICE"),
				new String[]{Language.getInstance().formatCredit(creditFree)});
		// Level 3 marks credit at or below the minimum, otherwise level 1.
		creditMsg.level = creditFree <= creditMin ? 3 : 1;

		balance.setMessages(new Language.Msg[]{creditMsg});

		return result;
	}

	@Override
	public JobReleaseRequest.AccountDTO getAvailableAccount() {
		synchronized (creditLock) {
			//Balance of this session
			String sessionBalanceId = getPaymentSessionId();
			JobReleaseRequest.AccountDTO account = new JobReleaseRequest.AccountDTO(getAccount().getReference(), sessionBalanceId);

			JobReleaseRequest.AccountDTO.ResourcesDTO resources = new JobReleaseRequest.AccountDTO.ResourcesDTO();
			// Only blocked credit not held for print jobs is offered to the released job.
			resources.setAmount(blocked - reservedPrints);

			account.setAvailableBlockedResources(resources);

			return account;
		}
	}

	@Override
	public String getButtonLowResourceMessage() {
		return Language.Gui.str("BTN_CREDIT_LOW");
	}

    @Override
    public Language.Msg getErrorMessage() {
        return  new Language.Msg(Language.Gui.str("MSG_LOW_CREDIT"), 3);
    }

	public double getFree() {
		synchronized (creditLock) {
			// Excludes credit reserved for print jobs.
			return blocked + availableBalance - reservedPrints;
		}
	}

	/**
	 * Includes credit reserved for print jobs.
	 */
	public double getFreeAndReserved() {
		synchronized (creditLock) {
			return blocked + availableBalance;
		}
	}

	@Override
	public boolean isDisplayCost() {
		return true;
	}

	@Override
	public Language.Msg[] getMessages() {
		double creditFree = getFree();
		double creditMin = getAccount().getMinCredit();

		Language.Msg creditMsg = new Language.Msg();
		creditMsg.text = Language.Gui.str("LBL_CREDIT") + " " + Language.getInstance().formatCredit(creditFree);
		// The limit is shown only if it is not close to zero and the user is not a guest.
		if (0.01 < Math.abs(creditMin) && !LoginManager.getInstance().isGuestLogin()) {
			creditMsg.text += " (" + Language.Gui.str("LBL_LIMIT") + " " + Language.getInstance().formatCredit(creditMin) + ")";
		}
		// Uses a fixed 0.001 margin, not the configured precision.
		creditMsg.level = creditFree - creditMin <= 0.001 ? 3 : 1;

		return new Language.Msg[]{creditMsg};
	}

	@Override
	public String initPaymentSession() throws IOException {
		synchronized (creditLock) {
			ServerApi serverApi = ServerApi.getInstance();
            String username = getUserInfo().getUser().getUsername();
            StartCreditSessionResponse startCreditSessionResponse =
                    serverApi.startPaymentSession(getAccount().getReference(), username);
			//Store the balance of the newly opened credit session into credit session handler
			availableBalance = startCreditSessionResponse.getBalance().getAmount();
			// A new server session starts with nothing blocked, so the local counters start from
			// zero. The returned id is not stored here.
			blocked = 0;
			reservedPrints = 0;

			logAccountState();
			return startCreditSessionResponse.getId();
		}
	}

	@Override
	public boolean isAllowed(Job job, boolean report) {
		synchronized (creditLock) {
			if (getPrice().isFree(job)) {
				return true;
			} else if ((job.isScan() || job.isFaxTx()) && !job.isStarting()) {
				//Finished scan/faxTx job is always allowed, since its resources have already been blocked
				//Starting scan/faxTx job is checked against the spent credit below
				return true;
			} else if (job.isHostPrint()) {
				double money;

				//Host print allowed state depends on job state - full price should be available for starting jobs
				// and part of the price (locked prints depending on actual page count) for any follow up notifications
				if (job.isStarting()) {
					money = getFree();
				} else {
					money = getFreeAndReserved();
				}

				double jobPrice = job.getJobPrice(getPrice());
				return isAmountZero(jobPrice) || money >= jobPrice;
			} else {
				// Here report only controls logging. The result is the same either way.
				if (isCurrentSpent(job)) {
					if (report) {
						Logger.info("Job " + job.getId().toString() + " prohibited by credit guard.");
					}
					return false;
				}
			}

			return true;
		}
	}

	/**
	 * Compares amount of spent credit with minimal allowed credit and returns true if its is fully spent
	 * <ul>
	 * <li>Zero price of a job means a successful job with unknown type (unmanaged fax or unmanaged scan)</li>
	 * </ul>
	 * @param job Job to be compared to the allowed credit spending limit
	 * @return true when minimal credit is spent, otherwise false
	 */
	public boolean isCurrentSpent(Job job) {
		double jobPrice = job.getJobPrice(getPrice());
		// For example, free 5, minimum 0 and price 6 give -1, so the credit counts as spent.
		return !isAmountZero(jobPrice) &&
				getFree() - getAccount().getMinCredit() - jobPrice < 0;
	}

	@Override
	public boolean isRechargeEnabled() {
		return getAccount().isRechargeEnabled();
	}

	@Override
	public boolean isRechargeNeeded() {
		// Credit exactly at the minimum already needs recharging.
		return getFree() <= getAccount().getMinCredit();
	}

	@Override
	public boolean isTotallySpentFor(Job job) {
		synchronized (creditLock) {
			if (isAmountZero(job.getJobPrice(getPrice())) &&
					(isAmountZero(getPrice().getMinPrice(job.getType(), false)) ||
							isAmountZero(getPrice().getMinPrice(job.getType(), true)))) {
				//A zero job price together with a zero min price means the job type is unknown;
				// it is allowed to pass, but must not consume any resources
				return false;
			}

			double reservedAmount = 0;

			//Get sum of all active jobs attached to this credit session
			for (JobRecord activeJob : JobRecordsManager.getInstance().getActiveJobs()) {
				// Identity comparison counts only jobs bound to this handler instance.
				if (activeJob.getAccountSessionHandler() == this) {
					reservedAmount += activeJob.getJobPrice(getPrice());
				}
			}
			//The 'spent' is considered to be the state when available credit is equal to or lower than the price of
			// the active jobs of this session
			return getFreeAndReserved() <= reservedAmount;
		}
	}

	@Override
	public void logAccountState() {
		synchronized (creditLock) {
			Logger.finer("Credit session " + getPaymentSessionId()
					+ " for user " + getUserInfo().getUser().getId() + ", "
					+ Utils.format(getFreeAndReserved(), 2) + " total, "
					+ Utils.format(availableBalance, 2) + " available, "
					+ Utils.format(blocked, 2) + " blocked, "
					+ Utils.format(reservedPrints, 2) + " reserved for print jobs."
			);
		}
	}

	@Override
	public void processPayment(JobRecord jobRecord) throws IOException {
		synchronized (creditLock) {
			double jobCost = getPrice().get(jobRecord);
			// Jobs that cost nothing never contact the server.
			if (isAmountZero(jobCost)) {
				//No spent credit to process
				return;
			}

			CreditPaymentDTO creditPayment = new CreditPaymentDTO();
			creditPayment.setAmount(jobCost);

			try {
                submitCreditPayment(creditPayment);
				// Local counters change only after the server accepted the payment.
				subtractFinishedJob(jobRecord);
			} catch (HttpException ex) {
				//A 422 code from the MyQ server means the payment was refused; it is not retried.
				if (422 != ex.getStatus()) {
					Logger.error("Payment not processed due to MyQ server error, retry after timeout.");
					throw ex;
				}
				Logger.warning("Payment refused by the MyQ server, treating as finished.", ex);
				// On a 422 the blocked credit is left untouched and the final state log is
				// skipped.
				return;
			}

			logAccountState();
		}
	}

	/**
	 * Increases credit balance for provided credit provider. Communicates with the MyQ server in multiple steps:
	 * <ul>
	 * <li>Gets payment ID and amount from the payment provider-specific PaymentUrl response string</li>
	 * <li>Commits the payment at the MyQ server</li>
	 * <li>Gets available credit balance for the current payment session ans saves it in the credit session handler</li>
	 * </ul>
	 *
	 * @param provider    Recharge provider identifier.
	 * @param resultPaymentUrl Response URL string from payment provider, specific for each payment provider.
	 * @return The amount of the recharge payment as reported by the MyQ server.
	 * @throws IOException Network communication or processing error.
	 */
	public double recharge(String provider, String resultPaymentUrl) throws IOException {
		double newAmount = 0;
		synchronized (creditLock) {
			ServerApi serverApi = ServerApi.getInstance();
			// Send the parsed response.
			// First get an ID for the recharge that can finalize the recharge using the parsed data.
			PaymentPatchDTO rechargePatchDTO = serverApi
					.rechargeCredit(getUserInfo().getUser().getId(), provider, resultPaymentUrl);
			// The recharge is created and committed in two calls, then the balance is read back
			// from the server, not added locally.
			serverApi.commitPayment(rechargePatchDTO.getId(), provider);

			availableBalance = serverApi.getPaymentSessionBalance(getAccount().getReference(), getPaymentSessionId());
            // The event fires only when this handler's login session is the one shown in the GUI.
            if (LoginSessionsManager.getInstance().getGuiSessionId() == getLoginSessionId()) {
                CoreEvent.getInstance().invoke(256);
            }

			logAccountState();
			// Returns the recharged amount, not the new balance.
			newAmount = rechargePatchDTO.getAmount();
		}

		return newAmount;
	}

}
