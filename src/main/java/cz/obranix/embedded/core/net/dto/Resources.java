/*
 * Accumulates an amount and a fixed array of 33 counters; add folds another Resources into this
 * one.
 */
package cz.obranix.embedded.core.net.dto;

import cz.obranix.embedded.core.Utils;

import java.io.Serializable;

public class Resources implements Serializable
{
	private double amount;
	private int[] counters;

	public Resources()
	{
		counters = new int[33];
	}

	public void add( final Resources res )
	{
		amount += res.getAmount();
		// Passes the other object's counters first and this object's counters second to Utils.add.
		Utils.add( res.getCounters(), getCounters() );
	}

	public double getAmount()
	{
		return amount;
	}

	public int[] getCounters()
	{
		return counters;
	}

	public boolean isEmpty()
	{
		// Only positive values count as content, so an amount of -1.0 with every counter at 0
		// reports empty.
		if ( 0 < amount )
		{
			return false;
		}

		for ( int i = 0; i < counters.length; i++ )
		{
			if ( 0 < counters[i] )
			{
				return false;
			}
		}

		return true;
	}

	public void setAmount( final double amount )
	{
		this.amount = amount;
	}

	public void setCounters( final int[] counters )
	{
		this.counters = counters;
	}
}
