/*
 * Holds recharge providers and a count reported with them; nothing keeps count equal to the
 * providers array length, and either may stay unset.
 */
package cz.obranix.embedded.core.net.dto.rechargeproviders;

public class RechargeProvidersResponse
{
  private int count;
  private ProviderDTO[] providers;

  public int getCount()
  {
    return count;
  }

  public ProviderDTO[] getProviders()
  {
    return providers;
  }

  public void setCount(int count)
  {
    this.count = count;
  }

  public void setProviders(ProviderDTO[] providers)
  {
    this.providers = providers;
  }

}
