/*
 * Pairs a payment identifier with the quota resources it covers; both references stay null until
 * their setters run.
 */
package cz.obranix.embedded.core.net.dto.quota;

public class QuotaPaymentDto
{
  private String id;
  private QuotaResources resources;

  public String getId()
  {
    return id;
  }

  public QuotaResources getResources()
  {
    return resources;
  }

  public void setId(String id)
  {
    this.id = id;
  }

  public void setResources(QuotaResources resources)
  {
    this.resources = resources;
  }

}
