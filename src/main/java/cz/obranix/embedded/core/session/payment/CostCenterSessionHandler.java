/*
 * Handles cost-center accounts: it allows every job and spend, blocks and charges nothing, and
 * reports its payment session finished at once.
 */
package cz.obranix.embedded.core.session.payment;

import cz.obranix.embedded.core.PropManager;
import cz.obranix.embedded.core.net.dto.Resources;
import cz.obranix.embedded.core.net.dto.jobrelease.JobReleaseRequest;
import cz.obranix.embedded.core.session.job.Job;
import cz.obranix.embedded.core.session.job.JobRecord;

import java.io.IOException;

public class CostCenterSessionHandler extends AccountSessionHandler {
	public CostCenterSessionHandler(AccountSession accountSession, PropManager propManager) {
		super(accountSession, propManager);
	}

	/**
	 * Returning null means init() stores a null id, so isPaymentSessionOpen() stays false.
	 * processJobRecord therefore calls init() again, which re-saves the session, before each
	 * payment.
	 */
	public String initPaymentSession() {
		return null;
	}

	public void blockResources(Resources resources, boolean add) throws IOException {
	}

	public void blockAllResources(boolean add) throws IOException {
	}

	public boolean isAllowed(Job job, boolean forceLogging) {
		return true;
	}

	public boolean canSpend(Resources resources, int action) {
		return true;
	}

	public JobReleaseRequest.AccountDTO getAvailableAccount() {
		return null;
	}

	public void logAccountState() {
	}

	/**
	 * Returns true, so tryFinishAccountSession deletes the session as soon as its job record
	 * folder is empty.
	 */
	public boolean finishPaymentSession() {
		return true;
	}

	public void processPayment(JobRecord jobRecord) {
	}

	public void addServerBlockedResources(Resources resources, boolean add) {
		return;
	}
}
