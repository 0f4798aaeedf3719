/*
 * Bundles JobPatch entries with a count that is stored apart from the array and is not checked
 * against its length.
 */
package cz.obranix.embedded.core.net.dto.printjobs;

public class JobPatchRequest
{
	private int			count;
	private JobPatch[]	jobs;

	public int getCount()
	{
		return count;
	}

	public JobPatch[] getJobs()
	{
		return jobs;
	}

	public void setCount( int count )
	{
		this.count = count;
	}

	public void setJobs( JobPatch[] jobs )
	{
		this.jobs = jobs;
	}

}
