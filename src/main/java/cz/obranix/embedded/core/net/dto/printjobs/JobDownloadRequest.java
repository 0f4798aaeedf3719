/*
 * Wraps an array of integer job ids, held by reference and null until it is set.
 */
package cz.obranix.embedded.core.net.dto.printjobs;

public class JobDownloadRequest
{
	private int[]	jobIds;

	public int[] getJobIds()
	{
		return jobIds;
	}

	public void setJobIds( int[] jobIds )
	{
		this.jobIds = jobIds;
	}

}
