/*
 * Holds one direct print request: the user, account, price list, policies, an optional project id,
 * release options, the job manager that owns the jobs, and the list of job IDs. It is built either
 * from a DirectPrintInfo plus a job manager, or empty and then filled through the setters and
 * addJobId. The finished task is passed to DirectPrintManager.schedulePrint. Getters return the
 * stored references, including the job ID list itself.
 */
package cz.obranix.embedded.core.spooler;

import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.net.dto.DirectPrintInfo;
import cz.obranix.embedded.core.net.dto.user.Account;
import cz.obranix.embedded.core.net.dto.user.Policies;
import cz.obranix.embedded.core.net.dto.user.Pricelist;
import cz.obranix.embedded.core.net.dto.user.User;
import cz.obranix.embedded.core.net.serverlink.ServerJobManager;
import cz.obranix.embedded.core.session.job.JobManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DirectPrintTask {

	private User user;
	
	private Account account;
	
	private Pricelist priceList;
	
	private Integer projectId;
	
	private Map releaseOptions;	
	
	private Policies policies;		
	
	private JobManager jobManager;

	/**
	 * Collection of task's job IDs, very likely objects of Integer type.
	 */
	private List jobIds = new ArrayList();
	
	public DirectPrintTask() {		
	}
	
	/**
	 * Policies are not taken from the DirectPrintInfo and stay null until setPolicies is called.
	 * Each int job ID is boxed into an Integer. A null or empty array leaves the list empty, and
	 * such a task is later discarded by DirectPrintManager.
	 */
	public DirectPrintTask(DirectPrintInfo directPrint, JobManager jobManager) {
		this.user = directPrint.getUser();		
		
		int[] jobIds = directPrint.getJobIds();
		if (!Utils.isNullOrEmpty(jobIds))
			for (int i = 0; i < jobIds.length; i++)
				this.jobIds.add(new Integer(jobIds[i]));
		
		this.account = directPrint.getAccount();
		this.priceList = directPrint.getPriceList();
		this.projectId = directPrint.getProjectId();
		this.releaseOptions = directPrint.getReleaseOptions();
		this.jobManager = jobManager;
	}
	
	public void addJobId(Object jobId) {
		jobIds.add(jobId);
	}
	
	public Account getAccount() {
		return account;
	}

	/**
	 * Returns the live list, not a copy, so a caller's changes alter the task.
	 */
	public List getJobIds() {
		return jobIds;
	}

	public JobManager getJobManager() {
		return jobManager;
	}

	public Policies getPolicies() {
		return policies;
	}

	public Pricelist getPriceList() {
		return priceList;
	}

	public Integer getProjectId() {
		return projectId;
	}

	public Map getReleaseOptions() {
		return releaseOptions;
	}

	public User getUser() {
		return user;
	}
	
	/**
	 * True only when the job manager equals the ServerJobManager singleton. DirectPrintManager
	 * uses this to hold the task back while the terminal is offline.
	 */
	public boolean isServerPrint() {
		return (jobManager != null) && jobManager.equals(ServerJobManager.getInstance());
	}
	
	public void setAccount(Account account) {
		this.account = account;
	}

	public void setJobManager(JobManager jobManager) {
		this.jobManager = jobManager;
	}

	public void setPolicies(Policies policies) {
		this.policies = policies;
	}

	public void setPriceList(Pricelist priceList) {
		this.priceList = priceList;
	}

	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}

	public void setReleaseOptions(Map releaseOptions) {
		this.releaseOptions = releaseOptions;
	}

	public void setUser(User user) {
		this.user = user;
	}
	
	/**
	 * Example: a user named u1 with job IDs 3 and 7 gives "DirectPrint {user 'u1', jobManager <uid
	 * head>, job IDs [3, 7]}". The trailing ", " after the last ID is replaced by "]". The user
	 * must be set, or getUsername fails.
	 */
	public String toString() {
		StringBuffer s = new StringBuffer("DirectPrint {");
		s.append("user '");
		s.append(getUser().getUsername());
				
		s.append("', jobManager ");
		s.append((jobManager != null) ? jobManager.getUidHead() : "null");
		
		s.append(", job IDs ");
		
		if (jobIds == null)
			s.append("null");
		else {
			s.append("[");
			for (int i = 0; i < jobIds.size(); i++) {
				s.append(jobIds.get(i));
				s.append(", ");
			}
			
			if (jobIds.isEmpty())
				s.append("]");
			else
				s.replace(s.length() - 2, s.length(), "]");
		}
		
		s.append("}");
		
		return s.toString();
	}
}
