/*
 * Groups the state changes of several jobs under one user id; the array is held by reference, and
 * userId reads 0 until it is set.
 */
package cz.obranix.embedded.core.net.dto.events;

public class JobListChangeData
{
	private JobsStateChangeData[]	jobsStateChange;
	private int						userId;

	public JobsStateChangeData[] getJobsStateChange()
	{
		return jobsStateChange;
	}

	public int getUserId()
	{
		return userId;
	}

	public void setJobsStateChange( JobsStateChangeData[] jobsStateChange )
	{
		this.jobsStateChange = jobsStateChange;
	}

	public void setUserId( int userId )
	{
		this.userId = userId;
	}

}
