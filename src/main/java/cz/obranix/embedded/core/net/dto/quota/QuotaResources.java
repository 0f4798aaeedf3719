/*
 * An amount plus an int array of counters; the array is stored and returned as the same reference,
 * so callers share it.
 */
package cz.obranix.embedded.core.net.dto.quota;

public class QuotaResources
{
  private double amount;
  private int[] counters;


  public double getAmount()
  {
    return amount;
  }

  public int[] getCounters()
  {
    return counters;
  }

  public void setAmount(double amount)
  {
    this.amount = amount;
  }

  public void setCounters(int[] counters)
  {
    this.counters = counters;
  }

}
