/*
 * Pairs a credit session id string with a Balance; both fields stay null until their setters run.
 */
package cz.obranix.embedded.core.net.dto.credit;

public class StartCreditSessionResponse
{
	private Balance     balance;
	private String	    id;

	public Balance getBalance()
	{
		return balance;
	}

	public String getId()
	{
		return id;
	}

	public void setBalance( Balance balance )
	{
		this.balance = balance;
	}

	public void setId( String id )
	{
		this.id = id;
	}
}
