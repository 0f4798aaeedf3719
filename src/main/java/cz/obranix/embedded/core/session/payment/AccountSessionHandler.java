/*
 * Holds the payment side of one login session: it wraps an AccountSession and turns the account's
 * permissions into enable/disable decisions for menu buttons and jobs. Subclasses supply the
 * account-specific parts: spend checks, job permission, resource blocking, charging, and opening
 * and finishing the server payment session. The base class combines these parts. init() opens a
 * payment session only when the account session has no id yet, saves it through
 * AccountSessionsManager and marks the handler initialized. processJobRecord re-runs init() when
 * the id is null before charging, then notifies the GUI if the job belongs to the session on
 * screen.
 */
package cz.obranix.embedded.core.session.payment;

import cz.obranix.embedded.core.Language;
import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.PropManager;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.device.Device;
import cz.obranix.embedded.core.event.CoreEvent;
import cz.obranix.embedded.core.net.dto.Resources;
import cz.obranix.embedded.core.net.dto.jobrelease.JobReleaseRequest;
import cz.obranix.embedded.core.net.dto.statistics.AccountDto;
import cz.obranix.embedded.core.net.dto.user.Account;
import cz.obranix.embedded.core.net.dto.user.UserInfo;
import cz.obranix.embedded.core.session.AccountInfo;
import cz.obranix.embedded.core.session.JobStartTest;
import cz.obranix.embedded.core.session.KLoginSession;
import cz.obranix.embedded.core.session.LoginSessionsManager;
import cz.obranix.embedded.core.session.MenuAction;
import cz.obranix.embedded.core.session.Price;
import cz.obranix.embedded.core.session.job.Job;
import cz.obranix.embedded.core.session.job.JobRecord;
import cz.obranix.embedded.core.session.nodes.MenuNode;
import cz.obranix.embedded.core.session.nodes.MenuNodeDescriptor;
import cz.obranix.embedded.core.session.nodes.PrintAllMenuNodeDescriptor;

import java.io.IOException;

public abstract class AccountSessionHandler {
	/**
	 * Set only when init() completes without an IOException. Volatile because it is written in
	 * init() and read through isInitilized() from other threads, such as the one finishing
	 * sessions.
	 */
	private volatile boolean initilized = false;
	public final AccountSession accountSession;
	/**
	 * Built lazily by getPrice() and cached. Because the field is public, it can be replaced or
	 * cleared from outside; a null makes the next getPrice() rebuild it.
	 */
	public Price price;
	private final PropManager propManager;
	public AccountSessionHandler(final AccountSession accountSession, final PropManager propManager) {
		this.accountSession = accountSession;
		this.propManager = propManager;
	}
	public Account getAccount() {
		return accountSession.getAccount();
	}
	/**
	 * Builds the statistics DTO from the session account's reference, type and group. getAccount()
	 * must be non-null here.
	 */
	public AccountDto getAccountForStatistics(JobRecord jobRecord) {
		AccountDto account = new AccountDto();
		account.setReference(getAccount().getReference());
		account.setType(getAccount().getType());
		account.setGroup(getAccount().getGroupId());
		return account;
	}
	public abstract boolean canSpend(final Resources resources, final int action);
	/**
	 * This and the other non-abstract defaults below return neutral values: no account info, no
	 * low-resource text, an empty message, no messages, recharge off and nothing totally spent.
	 * Account types that have these values may override them.
	 */
	public AccountInfo getAccountInfo() {
		return null;
	}
	public AccountSession getAccountSession() {
		return accountSession;
	}
	public abstract JobReleaseRequest.AccountDTO getAvailableAccount();
	public String getButtonLowResourceMessage() {
		return null;
	}
	public Language.Msg getErrorMessage() {
		return new Language.Msg();
	}
	public long getLoginSessionId() {
		return accountSession.getLoginSessionId();
	}
	/**
	 * For print-all, it reads the ready job count from the session's jobs handler. With zero jobs
	 * it returns a disabled descriptor with no message, no cost and a count of 0. Otherwise the
	 * button is enabled when recharge is on or canSpend accepts the combined resources of all
	 * ready jobs. The cost is filled in only when isDisplayCost() is true. Every other action goes
	 * through isActionAllowed. A disabled button carries getButtonLowResourceMessage(), which is
	 * null in the base class.
	 */
	public MenuNodeDescriptor getMenuNodeDescriptor(final KLoginSession session, final MenuNode md) {
		// action 2 is "print all"
		if (md.getAction() == MenuAction.PRINT_ALL) {
			final int jobsCount = session.getJobsHandler().getReadyJobsCount();
			if (jobsCount == 0) {
				return new PrintAllMenuNodeDescriptor(md.getLabel(), false, null, null, 0); 
			}
			// Because of short-circuiting, canSpend is not called at all when recharge is enabled.
			final boolean enabled = isRechargeEnabled() || canSpend(session.getJobsHandler().getPrintAllResources(), 10);
			String buttonLowRes = enabled ? null : getButtonLowResourceMessage();
			final Double cost = isDisplayCost() ? Double.valueOf(session.getJobsHandler().getPrintAllPrice()) : null;
			return new PrintAllMenuNodeDescriptor(md.getLabel(), enabled, buttonLowRes, cost, jobsCount);
		}
		final boolean enabled = isRechargeEnabled() || isActionAllowed(md.getAction());
		String buttonLowRes = enabled ? null : getButtonLowResourceMessage();
		return new MenuNodeDescriptor(md.getLabel(), enabled, buttonLowRes);
	}
	public Language.Msg[] getMessages() {
		return new Language.Msg[0];
	}
	public String getPaymentSessionId() {
		return accountSession.getPaymentSessionId();
	}
	/**
	 * Builds the price once from the user's printer pricelist and returns the cached value on
	 * later calls.
	 */
	public Price getPrice() {
		if (price != null) {
			return price;
		}
		price = Price.createPrice(getUserInfo().getPrinterData().getPricelist());
		return price;
	}
	/**
	 * Returns the first entry of getMessages(), or null when there are none, which is always the
	 * case with the base-class getMessages().
	 */
	public Language.Msg getPrintMessage() {
		final Language.Msg[] msgs = getMessages();
		return msgs.length == 0 ? null : msgs[0];
	}
	public PropManager getPropManager() {
		return propManager;
	}
	/**
	 * Goes through AccountType.parse, so an unknown or null type string gives NONE.
	 */
	public int getType() {
		return AccountType.parse(accountSession.getAccount().getType());
	}
	public abstract String initPaymentSession() throws IOException;
	public abstract void blockResources(final Resources resources, final boolean add) throws IOException;
	public abstract void blockAllResources(final boolean add) throws IOException;
	public abstract void addServerBlockedResources(final Resources resources, final boolean add);
	/**
	 * Opens a payment session only if the stored id is null or empty, so a handler restored from
	 * disk with an id skips this call. The new id is stored and the account session saved before
	 * the state is logged. An IOException is logged and swallowed, which leaves initilized false;
	 * tryFinishAccountSession then skips this handler.
	 */
	public void init() {
		try {
			if (Utils.isNullOrEmpty(accountSession.getPaymentSessionId())) { 
				accountSession.setPaymentSessionId(initPaymentSession());
				AccountSessionsManager.getInstance().saveAccountSession(this);
				Logger.info("Account session " + getLoginSessionId() + " payment session " + getPaymentSessionId() + " initialized.");
				logAccountState();
			}
			initilized = true;
		} catch (final IOException ex) {
			Logger.severe("Error initializing payment session: " + ex.getMessage());

		}
	}
	/**
	 * Groups menu action codes into scan, copy, box-print and fax-send checks; any code not listed
	 * stays allowed. For copy and box-print codes, a color device (isColor() nonzero) uses the
	 * check covering all variants, and any other device uses only the mono check. Code 17 is
	 * enabled when either box printing or scanning is allowed.
	 */
	public boolean isActionAllowed(int action) {
		final boolean color = Device.getInstance().isColor() != 0;
		boolean result = true;
		switch (action) {
			case 5:
			case 7:
			case 8:
			case 13:
			case 24:
				result = isScanAllowed();
				break;
			case 4:
			case 12:
			case 27:
				result =  color ? isCopyAllowed() : isCopyMonoAllowed();
				break;
			case 16:
			case 23:	
			case 26:
			case 29:
				result = color ? isBoxPrintAllowed() : isBoxPrintMonoAllowed();
				break;
			case 17:
				result = (color ? isBoxPrintAllowed() : isBoxPrintMonoAllowed()) || isScanAllowed();
				break;
			case 6:
			case 14:
			case 22: 
				result = isFaxTxAllowed();
				break;
		}
		return result;
	}
	public abstract boolean isAllowed(Job job, boolean forceLogging);
	/**
	 * Same check with forceLogging off.
	 */
	public boolean isAllowed(Job job) { 
		return isAllowed(job, false);
	}
	/**
	 * Each permission check from here on asks isAllowed with a fixed JobStartTest probe job. The
	 * broader checks (box print, copy, host print) are true if any of their variants is allowed.
	 */
	public boolean isBoxPrintAllowed() {
		return isBoxPrintMonoAllowed() || isBoxPrintColorAllowed();
	}
	public boolean isBoxPrintColorAllowed() {
		return isAllowed(JobStartTest.boxPrintColor);
	}
	public boolean isBoxPrintMonoAllowed() {
		return isAllowed(JobStartTest.boxPrintMono);
	}
	public boolean isCopyAllowed() {
		return isCopyMonoAllowed() || isCopyColorAllowed() || isCopySingleColorAllowed();
	}
	public boolean isCopyColorAllowed() {
		return isAllowed(JobStartTest.copyColor);
	}
	public boolean isCopyMonoAllowed() {
		return isAllowed(JobStartTest.copyMono);
	}
	public boolean isCopySingleColorAllowed() {
		return isAllowed(JobStartTest.copySingleColor);
	}
	public boolean isDisplayCost() {
		return propManager.isAlwaysDisplayPrice();
	}
	public boolean isFaxBoxAllowed() {
		return isAllowed(JobStartTest.faxBox);
	}
	public boolean isFaxTxAllowed() {
		return isAllowed(JobStartTest.faxTx);
	}
	public boolean isHostPrintAllowed() {
		return isAllowed(JobStartTest.hostPrintMono) || isHostPrintColorAllowed();
	}
	public boolean isHostPrintColorAllowed() {
		return isAllowed(JobStartTest.hostPrintColor);
	}
	public boolean isInitilized() {
		return initilized;
	}
	/**
	 * Only null counts as closed here, whereas init() also treats an empty id as not yet opened.
	 */
	public boolean isPaymentSessionOpen() {
		return getPaymentSessionId() != null;
	}
	public boolean isRechargeEnabled() {
		return false;
	}
	public boolean isRechargeNeeded() {
		return false;
	}
	public boolean isScanAllowed() {
		return isAllowed(JobStartTest.scan);
	}
	public abstract void logAccountState();
	public abstract void processPayment(final JobRecord jobRecord) throws IOException;
	/**
	 * Charges one job record. If the payment session id is null, init() opens one first; if init()
	 * fails, it only logs, and processPayment still runs. After payment the core event is raised
	 * only when this handler's login session is the one the GUI currently shows.
	 */
	public void processJobRecord(final JobRecord jobRecord) throws IOException {
		Logger.finer("Account session " + getLoginSessionId() + ", payment session " + getPaymentSessionId() + " processing payment for job record " + jobRecord.getId() + ".");
		if (getPaymentSessionId() == null) {
			Logger.finer("Payment session is finished. Initializing new payment session to recover.");
			init();
		}
		processPayment(jobRecord);
		if (LoginSessionsManager.getInstance().getGuiSessionId() == accountSession.getLoginSessionId()) {
			CoreEvent.getInstance().invoke(256);
		}
	}
	public UserInfo getUserInfo() {
		return accountSession.getUserInfo();
	}
	abstract public boolean finishPaymentSession() throws IOException;
	public boolean isTotallySpentFor(Job job) {
		return false;
	}
}
