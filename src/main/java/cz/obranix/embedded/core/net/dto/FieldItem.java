/*
 * Holds a named field with a text value and an integer setting; the setting is boxed, so it stays
 * null unless it is set.
 */
package cz.obranix.embedded.core.net.dto;

public class FieldItem
{
	private String name;
	private Integer setting;
	private String value;

	public String getName()
	{
		return name;
	}

	public Integer getSetting()
	{
		return setting;
	}

	public String getValue()
	{
		return value;
	}

	public void setName( String name )
	{
		this.name = name;
	}

	public void setSetting( Integer setting )
	{
		this.setting = setting;
	}

	public void setValue( String value )
	{
		this.value = value;
	}
}
