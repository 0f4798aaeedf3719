/*
 * Describes one job's move from oldState to state, together with the job id and the owner id, and
 * defines job state flags.
 */
package cz.obranix.embedded.core.net.dto.events;

public class JobsStateChangeData
{
	public final static int NONE			            = 0;
	/**
	 * Every constant except NONE sets one distinct bit, so several can be combined with | and
	 * tested with &; for example READY | PAUSED is 0x0006.
	 */
	public final static int PROCESSING		            = 0x0001;
	public final static int READY			            = 0x0002;
	public final static int PAUSED			            = 0x0004;
	public final static int RELEASING		            = 0x0008;
	public final static int RELEASED		            = 0x0010;
	public final static int BEING_CANCELED	            = 0x0020;
	public final static int CANCELED		            = 0x0040;
	public final static int RECEIVING_DATA_PENDING      = 0x0100;
	public final static int RECEIVING_DATA	            = 0x0200;
	/**
	 * REMOTE is 0x0080, which in bit order falls between CANCELED (0x0040) and
	 * RECEIVING_DATA_PENDING (0x0100).
	 */
	public final static int REMOTE			            = 0x0080;

    private String  jobId;
    private int     oldState;
    private int     ownerId;
    private int     state;

	public String getJobId()
	{
		return jobId;
	}

	public int getOldState()
	{
		return oldState;
	}

	public int getOwnerId()
	{
		return ownerId;
	}

	public int getState()
	{
		return state;
	}

	public void setJobId( String jobId )
	{
		this.jobId = jobId;
	}

	public void setOldState( int oldState )
	{
		this.oldState = oldState;
	}

	public void setOwnerId( int ownerId )
	{
		this.ownerId = ownerId;
	}

	public void setState( int state )
	{
		this.state = state;
	}

	public void setJob( Object job )
	{
	}
}
