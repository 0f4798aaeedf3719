/*
 * Carries what a direct print needs in one object: an account, a pricelist, a user, job ids, an
 * optional project id and a map of release options. Each field is set and read through plain
 * accessors, with no checks and no defaults.
 */
package cz.obranix.embedded.core.net.dto;

import cz.obranix.embedded.core.net.dto.user.Account;
import cz.obranix.embedded.core.net.dto.user.Pricelist;
import cz.obranix.embedded.core.net.dto.user.User;

import java.util.Map;

public class DirectPrintInfo
{
	private Account			account;
	/**
	 * The array is stored and returned as the same reference, so a caller that changes it after
	 * setJobIds sees that change through getJobIds.
	 */
	private int[] 		    jobIds;
	private Pricelist		priceList;
	private Integer			projectId;
	private Map 			releaseOptions;
	private User			user;

	public Account getAccount()
	{
		return account;
	}

	public int [] getJobIds()
	{
		return jobIds;
	}

	public Pricelist getPriceList()
	{
		return priceList;
	}

	public Integer getProjectId()
	{
		return projectId;
	}

	public Map getReleaseOptions()
	{
		return releaseOptions;
	}

	public User getUser()
	{
		return user;
	}

	public void setAccount( Account account )
	{
		this.account = account;
	}

	public void setJobIds( int[] jobIds )
	{
		this.jobIds = jobIds;
	}

	public void setPriceList( Pricelist priceList )
	{
		this.priceList = priceList;
	}

	public void setProjectId( Integer projectId )
	{
		this.projectId = projectId;
	}

	public void setReleaseOptions( Map releaseOptions )
	{
		this.releaseOptions = releaseOptions;
	}

	public void setUser( User user )
	{
		this.user = user;
	}
}
