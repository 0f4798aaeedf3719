/*
 * Two integer accounting-mode codes; the private constructor prevents instances and subclasses.
 */
package cz.obranix.embedded.core.net.dto.properties;

public abstract class AccountingMode
{
  public static final int ACCOUNTING_GROUP = 0;
  public static final int COST_CENTER = 1;
  
  private AccountingMode() {}

}
