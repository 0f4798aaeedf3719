/*
 * Response to starting a quota session: the session id, a Balance and an array of QuotaRule
 * entries, each set on its own; quotas stays null if never set.
 */
package cz.obranix.embedded.core.net.dto.quota;

public class StartQuotaSessionResponse
{
  private Balance balance;
  private String id;
  private QuotaRule[] quotas;

  public Balance getBalance()
  {
    return balance;
  }

  public String getId()
  {
    return id;
  }

  public QuotaRule[] getQuotas()
  {
    return quotas;
  }

  public void setBalance(Balance balance)
  {
    this.balance = balance;
  }

  public void setId(String id)
  {
    this.id = id;
  }

  public void setQuotas(QuotaRule[] quotas)
  {
    this.quotas = quotas;
  }

}
