/*
 * Describes a change to one job by numeric id; the other fields are boxed, so each can be null,
 * while id reads 0 until set.
 */
package cz.obranix.embedded.core.net.dto.printjobs;

public class JobPatch
{
	private int id;
	private Boolean favorite;
	private Integer ownerId;
	private Integer projectId;
	private Integer queueId;

	public int getId()
	{
		return id;
	}

	public Integer getOwnerId()
	{
		return ownerId;
	}

	public Integer getProjectId()
	{
		return projectId;
	}

	public Integer getQueueId()
	{
		return queueId;
	}

	/**
	 * Returns the Boolean as stored; unboxing a null result into a boolean throws
	 * NullPointerException.
	 */
	public Boolean isFavorite()
	{
		return favorite;
	}

	public void setFavorite( Boolean favorite )
	{
		this.favorite = favorite;
	}

	public void setId( int id )
	{
		this.id = id;
	}

	public void setOwnerId( Integer ownerId )
	{
		this.ownerId = ownerId;
	}

	public void setProjectId( Integer projectId )
	{
		this.projectId = projectId;
	}

	public void setQueueId( Integer queueId )
	{
		this.queueId = queueId;
	}

}
