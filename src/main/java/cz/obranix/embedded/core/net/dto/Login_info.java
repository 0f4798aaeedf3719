/*
 * Holds login inputs: card, pin, password, user name and an integer type. type is a primitive, so
 * it reads 0 until setType is called, while the strings stay null until set.
 */
package cz.obranix.embedded.core.net.dto;

public class Login_info
{
	private String card;
	private String pin;
	private String pwd;
	private int    type;
	private String user;

	public String getCard()
	{
		return card;
	}

	public String getPin()
	{
		return pin;
	}

	public String getPwd()
	{
		return pwd;
	}

	public int getType()
	{
		return type;
	}

	public String getUser()
	{
		return user;
	}

	public void setCard( String card )
	{
		this.card = card;
	}

	public void setPin( String pin )
	{
		this.pin = pin;
	}

	public void setPwd( String pwd )
	{
		this.pwd = pwd;
	}

	public void setType( int type )
	{
		this.type = type;
	}

	public void setUser( String user )
	{
		this.user = user;
	}
}
