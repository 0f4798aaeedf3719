/*
 * Pairs a job count with a job array; count is stored on its own and is not taken from the array
 * length, and the array starts null.
 */
package cz.obranix.embedded.core.net.dto;

import cz.obranix.embedded.core.net.dto.printjobs.JobDTO;

public class GetJobsResponse
{
	private int     count;
	private JobDTO[] jobs = null;

	public int getCount()
	{
		return count;
	}

	public JobDTO[] getJobs()
	{
		return jobs;
	}

	public void setCount( int count )
	{
		this.count = count;
	}

	public void setJobs( JobDTO[] jobs )
	{
		this.jobs = jobs;
	}
}
