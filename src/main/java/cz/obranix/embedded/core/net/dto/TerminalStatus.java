/*
 * Reports an idle flag, job records and a user id; userId is boxed and can be null, unlike idle.
 */
package cz.obranix.embedded.core.net.dto;

public class TerminalStatus
{
	private boolean			idle;
	private JobRecordDTO[]	jobs;
	private Integer			userId;

	public JobRecordDTO[] getJobs()
	{
		return jobs;
	}

	public Integer getUserId()
	{
		return userId;
	}

	public boolean isIdle()
	{
		return idle;
	}

	public void setIdle( boolean idle )
	{
		this.idle = idle;
	}

	public void setJobs( JobRecordDTO[] jobs )
	{
		this.jobs = jobs;
	}

	public void setUserId( Integer userId )
	{
		this.userId = userId;
	}

}
