package cz.obranix.embedded.core.spooler;

import org.json.JSONException;
import cz.obranix.embedded.core.net.dto.printjobs.JobDTO;
import cz.obranix.embedded.core.session.job.JobManager;

/**
 * MyQ-remote job data. 
 */
public class RemoteJob extends SiteJob
{
	/** a host MyQ print job belongs to. */
	private String currentHost;
		
	/** Create a new instance of remote print job from a job DTO. */
	public RemoteJob(String host, JobDTO j) throws JSONException
	{
		// The DTO id is a string. A non-numeric id throws NumberFormatException before the host or
		// any DTO field is set.
		super(Long.parseLong(j.getId()));
		
		currentHost = host;
		fromJobDto(j);
	}

	/**
	 * Gets host name of the MyQ server this job belongs to.
	 * @return host address.
	 */
	public String getCurrentHost()
	{
		return currentHost;
	}
	
	/**
	 * Gets the manager, which handles this particular job.
	 */
	@Override
	public JobManager getManager()
	{
		// Remote jobs are always handled by the remote manager singleton, whatever the host.
		return RemoteJobManager.getInstance();
	}

	/**
	 * Gets if the job is server-remote, i.e. not on Embedded it is running on.
	 * @return true.
	 */
	@Override
	public boolean isRemote()
	{
		return true;
	}
	
	
}
