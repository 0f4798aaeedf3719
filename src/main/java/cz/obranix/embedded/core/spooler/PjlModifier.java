package cz.obranix.embedded.core.spooler;

/**
 * PJL modifier interface.
 * 
 * Provides a modified job name PJL for a job.
 */
public interface PjlModifier 
{
	/**
	 * Returns the PJL text carrying a modified job name for the given job.
	 */
	public String getModifiedJobNamePjl(SiteJob job);

}
