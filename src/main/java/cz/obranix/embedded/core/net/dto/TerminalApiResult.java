/*
 * Pairs an integer result code with an optional description; the constants are the codes this
 * class defines.
 */
package cz.obranix.embedded.core.net.dto;

public class TerminalApiResult
{
	public static final int RESULT_OK			                = 0;
	/**
	 * (1 << 29) + 0x10 is 536870928, and the in-progress code below is 536870917, so the two
	 * differ only in their low bits.
	 */
	public static final int RESULT_ERROR		                = (1 << 29) + 0x10;
	public static final int RESULT_INTERACTIVE_SESSION_IN_PROGRESS 	= (1 << 29) + 0x05;
	/**
	 * 4096 + 0x0DD gives 4317.
	 */
	public static final int RESULT_INVALID_OPERATION 	                = (1 << 12) + 0x0DD;

	private int		result;
	private String	description;

	public TerminalApiResult( final int result )
	{
		this( result, null );
	}

	public String getDescription()
	{
		return description;
	}

	public int getResult()
	{
		return result;
	}

	public void setDescription( String description )
	{
		this.description = description;
	}

	public void setResult( int result )
	{
		this.result = result;
	}

	public TerminalApiResult( final int result, final String description)
	{
		this.result = result;
		this.description = description;
	}
}
