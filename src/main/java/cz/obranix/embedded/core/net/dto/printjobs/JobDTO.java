/*
 * Carries one print job's data: identity, owner, counts, sizes, times, finishing options and
 * flags. Every member is a plain getter or setter except setRawId, which turns a numeric id into
 * the same id string that setId writes, so whichever of the two runs last decides the id. No field
 * is derived from another; the counts, owner details and color flags are each stored as given.
 */
package cz.obranix.embedded.core.net.dto.printjobs;

import cz.obranix.embedded.core.net.dto.Owner;
import cz.obranix.embedded.core.net.dto.projects.ProjectDTO;

public class JobDTO
{
	/**
	 * colorCount and monoCount are stored separately from pageCount and copies, and nothing here
	 * keeps them consistent.
	 */
	private int colorCount;
	private String compatibilityError;
	private int copies;
	private double cost;
	/**
	 * dataSize and storedSize are separate longs, and neither is computed from the other.
	 */
	private long dataSize;
	/**
	 * dateTime and expireDateTime are strings, while printedTime and receivedTime are longs; their
	 * format and unit come from whoever fills them.
	 */
	private String dateTime;
	/**
	 * duplex, encrypted and favorite are primitives and read false until they are set.
	 */
	private boolean duplex;
	private boolean encrypted;
	private String expireDateTime;
	private boolean favorite;
	private String id;
	private String jobDataUUID;
	private int monoCount;
	private String name;
	/**
	 * owner, ownerId, ownerLogin and ownerHost are set independently, so changing one does not
	 * update the others.
	 */
	private Owner owner;
	private String ownerHost;
	private int ownerId;
	private String ownerLogin;
	private int pageCount;
	private int paper;
	/**
	 * Holds the index as given; nothing here checks its range.
	 */
	private int pjlBottomInjectionIndex;
	private long printedTime;
	/**
	 * The project object is held by reference, and getProject returns that same instance, not a
	 * copy.
	 */
	private ProjectDTO project;
	private int punching;
	/**
	 * queue and queueId are two separate ints, and nothing here keeps them linked.
	 */
	private int queue;
	private int queueId;
	/**
	 * rcvStatus is an integer code while state is text, and the two are set separately.
	 */
	private int rcvStatus;
	private long receivedTime;
	private String site;
	/**
	 * stapling, punching and paper are stored as raw ints with no range check here.
	 */
	private int stapling;
	private String state;
	private long storedSize;
	/**
	 * version is a plain int that starts at 0; nothing here increments it.
	 */
	private int version;

	/**
	 * color and singleColor are separate flags, so setting one leaves the other unchanged.
	 */
	private boolean color;
	/**
	 * Defaults to true, so a job counts as printer compatible unless setPrinterCompatible(false)
	 * is called.
	 */
	private boolean printerCompatible = true;
	private boolean singleColor;

	/**
	 * Starts false and changes only through setPreview.
	 */
	private boolean preview = false;


	public int getColorCount()
	{
		return colorCount;
	}

	public String getCompatibilityError()
	{
		return compatibilityError;
	}

	public int getCopies()
	{
		return copies;
	}

	public double getCost()
	{
		return cost;
	}

	public long getDataSize()
	{
		return dataSize;
	}

	public String getDateTime()
	{
		return dateTime;
	}

	public String getExpireDateTime()
	{
		return expireDateTime;
	}

	public String getId()
	{
		return id;
	}

	public String getJobDataUUID()
	{
		return jobDataUUID;
	}

	public int getMonoCount()
	{
		return monoCount;
	}

	public String getName()
	{
		return name;
	}

	public Owner getOwner()
	{
		return owner;
	}

	public String getOwnerHost()
	{
		return ownerHost;
	}

	public int getOwnerId()
	{
		return ownerId;
	}

	public String getOwnerLogin()
	{
		return ownerLogin;
	}

	public int getPageCount()
	{
		return pageCount;
	}

	public int getPaper()
	{
		return paper;
	}

	public int getPjlBottomInjectionIndex()
	{
		return pjlBottomInjectionIndex;
	}

	public long getPrintedTime()
	{
		return printedTime;
	}

	public ProjectDTO getProject()
	{
		return project;
	}

	public int getPunching()
	{
		return punching;
	}

	public int getQueue()
	{
		return queue;
	}

	public int getQueueId()
	{
		return queueId;
	}

	public int getRcvStatus()
	{
		return rcvStatus;
	}

	public long getReceivedTime()
	{
		return receivedTime;
	}

	public String getSite()
	{
		return site;
	}

	public int getStapling()
	{
		return stapling;
	}

	public String getState()
	{
		return state;
	}

	public long getStoredSize()
	{
		return storedSize;
	}

	public int getVersion()
	{
		return version;
	}

	public boolean isColor()
	{
		return color;
	}

	public boolean isDuplex()
	{
		return duplex;
	}

	public boolean isEncrypted()
	{
		return encrypted;
	}

	public boolean isFavorite()
	{
		return favorite;
	}

	public boolean isPreview()
	{
		return preview;
	}

	public boolean isPrinterCompatible()
	{
		return printerCompatible;
	}

	public boolean isSingleColor()
	{
		return singleColor;
	}

	public void setColor( boolean color )
	{
		this.color = color;
	}

	public void setColorCount( int colorCount )
	{
		this.colorCount = colorCount;
	}

	public void setCompatibilityError( String compatibilityError )
	{
		this.compatibilityError = compatibilityError;
	}

	public void setCopies( int copies )
	{
		this.copies = copies;
	}

	public void setCost( double cost )
	{
		this.cost = cost;
	}

	public void setDataSize( long dataSize )
	{
		this.dataSize = dataSize;
	}

	public void setDateTime( String dateTime )
	{
		this.dateTime = dateTime;
	}

	public void setDuplex( boolean duplex )
	{
		this.duplex = duplex;
	}

	public void setEncrypted( boolean encrypted )
	{
		this.encrypted = encrypted;
	}

	public void setExpireDateTime( String expireDateTime )
	{
		this.expireDateTime = expireDateTime;
	}

	public void setFavorite( boolean favorite )
	{
		this.favorite = favorite;
	}

	public void setId( String id )
	{
		this.id = id;
	}

	public void setJobDataUUID( String jobDataUUID )
	{
		this.jobDataUUID = jobDataUUID;
	}

	public void setMonoCount( int monoCount )
	{
		this.monoCount = monoCount;
	}

	public void setName( String name )
	{
		this.name = name;
	}

	public void setOwner( Owner owner )
	{
		this.owner = owner;
	}

	public void setOwnerHost( String ownerHost )
	{
		this.ownerHost = ownerHost;
	}

	public void setOwnerId( int ownerId )
	{
		this.ownerId = ownerId;
	}

	public void setOwnerLogin( String ownerLogin )
	{
		this.ownerLogin = ownerLogin;
	}

	public void setPageCount( int pageCount )
	{
		this.pageCount = pageCount;
	}

	public void setPaper( int paper )
	{
		this.paper = paper;
	}

	public void setPjlBottomInjectionIndex( int pjlBottomInjectionIndex )
	{
		this.pjlBottomInjectionIndex = pjlBottomInjectionIndex;
	}

	public void setPreview( boolean preview )
	{
		this.preview = preview;
	}

	public void setPrintedTime( long printedTime )
	{
		this.printedTime = printedTime;
	}

	public void setPrinterCompatible( boolean printerCompatible )
	{
		this.printerCompatible = printerCompatible;
	}

	public void setProject( ProjectDTO project )
	{
		this.project = project;
	}

	public void setPunching( int punching )
	{
		this.punching = punching;
	}

	public void setQueue( int queue )
	{
		this.queue = queue;
	}

	public void setQueueId( int queueId )
	{
		this.queueId = queueId;
	}

	public void setRawId( Integer rawId )
	{
		// An Integer argument resolves to String.valueOf(Object), so 42 becomes "42" and null
		// becomes the text "null", not a null id.
		this.id = String.valueOf( rawId );
	}

	public void setRcvStatus( int rcvStatus )
	{
		this.rcvStatus = rcvStatus;
	}

	public void setReceivedTime( long receivedTime )
	{
		this.receivedTime = receivedTime;
	}

	public void setSingleColor( boolean singleColor )
	{
		this.singleColor = singleColor;
	}

	public void setSite( String site )
	{
		this.site = site;
	}

	public void setStapling( int stapling )
	{
		this.stapling = stapling;
	}

	public void setState( String state )
	{
		this.state = state;
	}

	public void setStoredSize( long storedSize )
	{
		this.storedSize = storedSize;
	}

	public void setVersion( int version )
	{
		this.version = version;
	}

	public void setPaymentAccount( Object paymentAccount )
	{
	}
}
