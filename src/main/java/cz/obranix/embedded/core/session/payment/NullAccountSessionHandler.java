/*
 * Implements the account session handler for sessions with no accounting. init stores a fixed
 * marker as the payment session id without any server call, spending and permission checks always
 * pass, and blocking, payment and logging methods do nothing. getAccount returns a new empty
 * Account, while createAccountDto, getAccountForStatistics and getAvailableAccount return null.
 */
package cz.obranix.embedded.core.session.payment;

import cz.obranix.embedded.core.PropManager;
import cz.obranix.embedded.core.net.dto.Resources;
import cz.obranix.embedded.core.net.dto.jobrelease.JobReleaseRequest;
import cz.obranix.embedded.core.net.dto.statistics.AccountDto;
import cz.obranix.embedded.core.net.dto.user.Account;
import cz.obranix.embedded.core.session.job.Job;
import cz.obranix.embedded.core.session.job.JobRecord;

import java.io.IOException;

public class NullAccountSessionHandler extends AccountSessionHandler {
	/**
	 * The single quotes are part of the string value itself.
	 */
	public static final String NULL_PAYMENT_SESSION_ID = "'none'";

	public NullAccountSessionHandler(AccountSession accountSession, PropManager propManager) {
		super(accountSession, propManager);
	}

	@Override
	public void init() {
		accountSession.setPaymentSessionId(NULL_PAYMENT_SESSION_ID);
	}

	@Override
	public void blockResources(Resources resources, boolean reportBlocked) throws IOException {

	}

	@Override
	public Account getAccount() {
		return new Account();
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public void addServerBlockedResources(Resources blocked, boolean reserveForPrint) {

	}

	@Override
	public boolean canSpend(Resources required, int count) {
		// Returns true for any amount and count, so no job is limited here.
		return true;
	}

	public int addJobCounters(JobRecord jobRecord) {
		return 0;
	}

	@Override
	public boolean isAllowed(Job job, boolean report) {
		return true;
	}

	@Override
	public void processPayment(JobRecord jobRecord) {

	}

	@Override
	public void logAccountState() {

	}

	@Override
	public boolean finishPaymentSession() {
		// There is no server session to close, so finishing always succeeds.
		return true;
	}

	public JobReleaseRequest.AccountDTO createAccountDto() {
		return null;
	}

	@Override
	public AccountDto getAccountForStatistics(JobRecord jobRecord) {
		return null;
	}

	@Override
	public JobReleaseRequest.AccountDTO getAvailableAccount() {
		return null;
	}

    @Override
    public String initPaymentSession() {
        // Returns the same marker that init stores.
        return NULL_PAYMENT_SESSION_ID;
    }

    @Override
	public boolean isPaymentSessionOpen() {
		// Reports closed even after init has set the marker id.
		return false;
	}

	@Override
	public void blockAllResources(boolean reportBlocked) throws IOException{}
}
