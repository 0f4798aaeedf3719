/*
 * Holds a card string and a process flag; the flag is a primitive and reads false until it is set.
 */
package cz.obranix.embedded.core.net.dto;

public class RegisterCardRequest
{
	private String		card;
	private boolean		process;

	public String getCard()
	{
		return card;
	}

	public boolean isProcess()
	{
		return process;
	}

	public void setCard( String card )
	{
		this.card = card;
	}

	public void setProcess( boolean process )
	{
		this.process = process;
	}
}
