package cz.obranix.embedded.core.session.payment;

import cz.obranix.embedded.core.Language;
import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.MyqException;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.net.dto.Resources;
import cz.obranix.embedded.core.net.dto.user.Account;
import cz.obranix.embedded.core.net.dto.user.AccountLimit;
import cz.obranix.embedded.core.session.JobStartTest;
import cz.obranix.embedded.core.session.LoginSession;
import cz.obranix.embedded.core.session.LoginSessionsManager;
import cz.obranix.embedded.core.session.Price;
import cz.obranix.embedded.core.session.job.Job;
import cz.obranix.embedded.core.session.nodes.MenuNode;
import cz.obranix.embedded.core.session.nodes.SubMenuNode;
import cz.obranix.embedded.core.session.payment.quota.DenyAccess;

import java.util.Iterator;

/**
 * Checker of current settings of given account as a payment method to perform an action in current login session.
 * It is based on the static account settings.
 * It is used to determine whether the account is valid for use in current login session.
 */
public class AccountChecker {
	
	/**
	 * Computed once in the constructor and never reassigned, so later session or menu changes do
	 * not affect it.
	 */
	private boolean enabled;
	private final Account account;

	/**
	 * @param account checked account
	 */
	public AccountChecker(Account account) {
		super();
		this.account = account;
		// Uses the GUI login session from the sessions manager. Account type 1 with recharge
		// enabled skips walking the menu.
		this.enabled = isGuiSessionEnabled();
	}

	/**
	 * Checks whether account can cover the resources needed by the action given.
	 * @param resources processed resources 
	 * @param actionId code of given action
	 * @return <code>true</code> if the account can cover the resources.
	 */
	private boolean canSpend(Resources resources, int actionId) {
		// Counters 1, 3 and 8 to 13 count as colour, 0 and 2 as mono. E.g. counters[0]=3 and
		// counters[1]=2 give mono 3, colour 2, total 5.
		int[] jobCounters = resources.getCounters();
		int allColor = jobCounters[1] + jobCounters[8] + jobCounters[9] + jobCounters[10] + jobCounters[3]	
			 	+ jobCounters[11] + jobCounters[12] + jobCounters[13];
		int allMono = jobCounters[0] + jobCounters[2];
		int all = allColor + allMono;
		double jobPrice = resources.getAmount();
		int scan = jobCounters[4];
		// An account without limits can always spend.
		if (account.getLimits() == null) {
			return true;
		}
		// Limits are enforced only when isAccessDenied says they apply to this action; otherwise
		// any amount passes.
		if (isAccessDenied(actionId, allMono, allColor)) {
			AccountLimit limits = account.getLimits();
			// Each limit is optional and skipped when null. Exceeding any set limit rejects the
			// job; a value equal to the limit passes.
			if (limits.getPrice() != null && jobPrice > limits.getPrice()) {
				return false;
			}
			if ((limits.getScan() != null) && (scan > limits.getScan())) {
				return false;
			}
			if ((limits.getMono() != null) && (allMono > limits.getMono())) {
				return false;
			}
			if ((limits.getColor() != null) && (allColor > limits.getColor())) {
				return false;
			}
			if ((limits.getTotal() != null) && (all > limits.getTotal())) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Generates a description string containing the limits of the account.
	 * If the account has no limits, <code>null</code> is returned; if no limit is set, empty string is returned.
	 * @param account described account
	 * @return localized description string.
	 */
	private String getLimits(Account account) {
		if (account.getLimits() == null) {
			return null;
		}
		// Each part is prefixed with " / ", and the first prefix is cut off below.
		String limits = "";
		if (account.getLimits().getTotal() != null) {
			limits += " / " + account.getLimits().getTotal() + " " + Language.Gui.str("LBL_LIMIT_TOTAL");
		}
		if (account.getLimits().getColor() != null) {
			limits += " / " + account.getLimits().getColor() + " " + Language.Gui.str("LBL_LIMIT_COLOR");
		}
		if (account.getLimits().getMono() != null) {
			limits += " / " + account.getLimits().getMono() + " " + Language.Gui.str("LBL_LIMIT_MONO");
		}
		if (account.getLimits().getScan() != null) {
			limits += " / " + account.getLimits().getScan() + " " + Language.Gui.str("LBL_LIMIT_SCAN");
		}
		if (account.getLimits().getPrice() != null) {
			limits +=  " / " + Language.getInstance().formatCredit(account.getLimits().getPrice().doubleValue());
		}
		if (limits.length() == 0) {
			return limits;
		} else {
			// Drops the three-character leading separator, e.g. " / 100 <total> / 50 <mono>"
			// becomes "100 <total> / 50 <mono>".
			return limits.substring(3);
		}
	}

	/**
	 * This method fills a {@link Resources} instance according to the action of the {@link Job} given.
	 * @param job job used to get the resources
	 * @param price price table used to compute price
	 * @return resources instance with the data corresponding to the {@link JobStartTest} instance. 
	 */
	private Resources getResourcesFromStartJob(Job job, Price price) {
		Resources res = new Resources();
		res.setAmount(job.getJobPrice(price));
		// copy jobs use the copy counters, other jobs the print counters
		if (20 == job.getType()) {
			res.getCounters()[2] = job.getPrintMonoPages();
			res.getCounters()[3] = job.getPrintColorPages();
		} else {
			res.getCounters()[0] = job.getPrintMonoPages();
			res.getCounters()[1] = job.getPrintColorPages();
		}
		res.getCounters()[4] = job.getScanPages();
		return res;
	}

	/**
	 * Returns the localized spent label for account types 1 and 2, and null for any other type.
	 */
	private String getSpentLimit(Account account) {
		switch (AccountType.parse(account.getType())) {
		case 1:
			return Language.Gui.str("LBL_ACCOUNT_CREDIT_SPENT");
		case 2:
			return Language.Gui.str("LBL_ACCOUNT_QUOTA_SPENT");
		default:
			return null;
		}
	}

	/**
	 * Verifies whether the node (representing an user action) can be performed with the account settings.
	 * @param node action node to be checked
	 * @param guiSession {@link LoginSession} to be checked
	 * @return true if the action can be performed with available resources
	 */
	private boolean hasEnoughResources(MenuNode node, LoginSession guiSession) {
    	Price priceTable = guiSession.getPrice();
		// The second argument of canSpend selects the class used by isAccessDenied: 10 and 15
		// print, 20 copy, 30 scan. Action 1 is never affordable, and unlisted actions always are.
		switch (node.getAction()) {
			case 1:
				return false;
			case 2:
				// Rejected only if neither the mono nor the colour test job fits. Otherwise the
				// result depends on the combined print-all resources.
				if (!canSpend(getResourcesFromStartJob(JobStartTest.hostPrintMono, priceTable), 10) 
						&& !canSpend(getResourcesFromStartJob(JobStartTest.hostPrintColor, priceTable), 10)) {
					return false;
				}
				return canSpend(guiSession.getJobsHandler().getPrintAllResources(), 10);
			case 4:
			case 12:
			case 27:
				// Counts as affordable if either the mono or the colour variant fits.
				return (canSpend(getResourcesFromStartJob(JobStartTest.copyMono, priceTable), 20) 
						|| canSpend(getResourcesFromStartJob(JobStartTest.copyColor, priceTable), 20));
			case 5:
			case 6:
			case 7:
			case 8:
			case 13:
			case 14:
			case 22:
			case 24:
				return canSpend(getResourcesFromStartJob(JobStartTest.scan, priceTable), 30);
			case 16:
			case 23:
			case 26:
			case 29:
				return (canSpend(getResourcesFromStartJob(JobStartTest.boxPrintMono, priceTable), 15)
						|| canSpend(getResourcesFromStartJob(JobStartTest.boxPrintColor, priceTable), 15));
			case 17:
				// Action 17 passes if either a scan or a box print would fit.
				return (canSpend(getResourcesFromStartJob(JobStartTest.scan, priceTable), 30)
						|| ((canSpend(getResourcesFromStartJob(JobStartTest.boxPrintMono, priceTable), 15)
						|| canSpend(getResourcesFromStartJob(JobStartTest.boxPrintColor, priceTable), 15))));
		}
		return true;
	}
	
	/**
	 * Returns <code>true</code> if the account limits apply to the given action.<br>
	 * For credit accounts this is always the case; for other accounts only when the deny-access
	 * flags of the limits cover the action.
	 * @param action code of the action
	 * @param mono monochromatic pages
	 * @param color colored pages
	 * @return <code>true</code> if the limits have to be checked for the action. 
	 */
	private boolean isAccessDenied(int action, int mono, int color) {
		// Account type 1 always has its limits checked, regardless of the deny-access flags.
		if (AccountType.parse(account.getType()) == 1) {
			return true;
		}
		boolean print = (10 == action || 15 == action);
		boolean copy = (20 == action);
		boolean scan = (30 == action || 40 == action);
		boolean monoPages = (mono > 0);
		boolean colorPages = (color > 0);
		AccountLimit l = account.getLimits();
		// Called only from canSpend after the limits were found non-null. Without deny-access
		// flags, other account types are not limited.
		if (l.getDenyAccess() == null) {
			return false;
		}
		// Any matching flag enforces the limits. The mono and colour variants apply only when the
		// job has pages of that kind.
		if (DenyAccess.hasPrintFlag(l.getDenyAccess())) {
			if (print) {
				return true;
			}
		}
		if (DenyAccess.hasMonoPrintFlag(l.getDenyAccess())) {
			if (print && monoPages) {
				return true;
			}
		}
		if (DenyAccess.hasColorPrintFlag(l.getDenyAccess())) {
			if (print && colorPages) {
				return true;
			}
		}
		if (DenyAccess.hasCopyFlag(l.getDenyAccess())) {
			if (copy) {
				return true;
			}
		}
		if (DenyAccess.hasMonoCopyFlag(l.getDenyAccess())) {
			if (copy && monoPages) {
				return true;
			}
		}
		if (DenyAccess.hasColorCopyFlag(l.getDenyAccess())) {
			if (copy && colorPages) {
				return true;
			}
		}
		if (DenyAccess.hasScanFlag(l.getDenyAccess())) {
			if (scan) {
				return true;
			}
		}
		return false;
	}

	private boolean isGuiSessionEnabled() {
		final LoginSession guiSession = LoginSessionsManager.getInstance().getGuiSession();
		try {
			if (AccountType.parse(account.getType()) == 1 && account.isRechargeEnabled()) {
	        	return true;
	        }
			SubMenuNode tree  = guiSession.createMenu();
	    	Iterator itr = new Utils.TreeIterator(tree);
	    	// The account is enabled as soon as any node of the menu tree is affordable; an empty
	    	// tree leaves it disabled.
	    	while (itr.hasNext()) {
	    		MenuNode node = (MenuNode)itr.next();
	    		if (hasEnoughResources(node, guiSession)) {
	    			return true;
    			}
	    	}
		} catch (MyqException ex) {
			// A failure while building the menu is logged and leaves the account disabled.
			Logger.error("Something went wrong while checking the terminal actions.", ex);
		}
    	return false;
	}

	public String buildDescription() {
		final StringBuffer description = new StringBuffer();
		description.append(account.getName());
		// Enabled accounts show their limits, disabled ones the spent label for their type.
		String limits = (enabled ? getLimits(account) : getSpentLimit(account)); 
		// Null or empty text leaves just the name, e.g. "Name (100 <total>)" versus "Name".
		if (!Utils.isNullOrEmpty(limits)) {
			description.append(" (");
			description.append(limits);
			description.append(")");
		}
		return description.toString();
	}

	public boolean isEnabled() {
		return enabled;
	}

}
