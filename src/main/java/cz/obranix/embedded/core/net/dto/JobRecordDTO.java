/*
 * Builds a text-only view of a JobRecord: createFrom reads the id, owner id, state and times from
 * the record and turns each into a string, and the other members are plain accessors. The status
 * comes from parseStatus and the dates from Utils.formatIso8601MsZDateTime.
 */
package cz.obranix.embedded.core.net.dto;

import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.session.job.JobRecord;

public class JobRecordDTO
{
	private String client;
	private String endDate;
	private String id;
	private String startDate;
	private String status;
	private String userId;


	public static JobRecordDTO createFrom( final JobRecord job )
	{
		JobRecordDTO dto = new JobRecordDTO();

		dto.setId( job.getIdAsString() );
		dto.setUserId( String.valueOf( job.getMyqUserId() ) );
		dto.setStatus( parseStatus( job.getState() ) );

		// Only a positive start time is formatted; zero or a negative value leaves startDate null.
		if ( 0 < job.getStartTime() )
		{
			dto.setStartDate( Utils.formatIso8601MsZDateTime( job.getStartTime() ) );
		}

		// Same rule as the start time: an end time of 0 leaves endDate null.
		if ( 0 < job.getEndTime() )
		{
			dto.setEndDate( Utils.formatIso8601MsZDateTime( job.getEndTime() ) );
		}

		dto.setClient( job.getClient() );

		return dto;
	}

	public String getClient()
	{
		return client;
	}

	public String getEndDate()
	{
		return endDate;
	}

	public String getId()
	{
		return id;
	}

	public String getStartDate()
	{
		return startDate;
	}

	public String getStatus()
	{
		return status;
	}

	public String getUserId()
	{
		return userId;
	}

	public void setClient( String client )
	{
		this.client = client;
	}

	public void setEndDate( String endDate )
	{
		this.endDate = endDate;
	}

	public void setId( String id )
	{
		this.id = id;
	}

	public void setStartDate( String startDate )
	{
		this.startDate = startDate;
	}

	public void setStatus( String status )
	{
		this.status = status;
	}

	public void setUserId( String userId )
	{
		this.userId = userId;
	}

	// Maps a raw job state to the status text; any other state counts as cancelled
	private static String parseStatus( final int state )
	{
		// Three raw states map to running and two to completed; for example 0x00020001 returns
		// completed and 0x00010006 returns cancelled.
		switch ( state )
		{
			case 0x00000000:
			case 0x00010004:
			case 0x00010005:
				return "running";

			case 0x00030001:
			case 0x00020001:
				return "completed";

			default:
				return "cancelled";
		}
	}
}
