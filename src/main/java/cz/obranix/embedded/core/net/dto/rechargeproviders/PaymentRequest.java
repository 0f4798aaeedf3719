/*
 * Payment request with an amount, description, user id and a free-form parameter map. The setters
 * store values exactly as given, so a negative amount or a null description passes through
 * unchanged.
 */
package cz.obranix.embedded.core.net.dto.rechargeproviders;

import java.util.Map;

public class PaymentRequest
{
  private double amount;
  private String description;
  /**
   * Raw Map of extra parameters; its key and value types are not enforced here.
   */
  private Map params;
  private int userId;

  public double getAmount()
  {
    return amount;
  }

  public String getDescription()
  {
    return description;
  }

  public Map getParams()
  {
    return params;
  }

  public int getUserId()
  {
    return userId;
  }

  public void setAmount(double amount)
  {
    this.amount = amount;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  public void setParams(Map params)
  {
    this.params = params;
  }

  public void setUserId(int userId)
  {
    this.userId = userId;
  }

}
