/*
 * Describes one quota rule: identity and name, validity bounds kept as strings, a counter with its
 * limit, current value and boost, and integer codes for period, target, deny behaviour and warning
 * level. Values arrive only through setters, and toString turns the coded fields into text through
 * helper classes for logging.
 */
package cz.obranix.embedded.core.net.dto.quota;

import cz.obranix.embedded.core.session.payment.quota.CounterType;
import cz.obranix.embedded.core.session.payment.quota.DenyAccess;
import cz.obranix.embedded.core.session.payment.quota.DenyPrecision;

/**
 * These suppressions only silence IDE inspections and do not change behaviour.
 */
@SuppressWarnings({"CanBeFinal", "SpellCheckingInspection"})
public class QuotaRule 
{
  // An integer code whose text form comes from CounterType.toString.
  private int counter;
  private double counterLimit;
  private double counterValue;
  // Integer code rendered by DenyAccess.toString; denyPrecision below is rendered the same way by
  // DenyPrecision.toString.
  private int denyAccess;
  private int denyPrecision;
  private int id;
  private String name;
  private int period;
  private int target;
  private double totalBoost;
  // Kept as raw strings; this class never parses or compares validFrom and validTill.
  private String validFrom;
  private String validTill;
  private double warningLevel;

  public int getCounter()
  {
    return counter;
  }

  public double getCounterLimit()
  {
    return counterLimit;
  }

  public double getCounterValue()
  {
    return counterValue;
  }

  public int getDenyAccess()
  {
    return denyAccess;
  }

  public int getDenyPrecision()
  {
    return denyPrecision;
  }

  public int getId()
  {
    return id;
  }

  public String getName()
  {
    return name;
  }

  public int getPeriod()
  {
    return period;
  }

  public int getTarget()
  {
    return target;
  }

  public double getTotalBoost()
  {
    return totalBoost;
  }

  public String getValidFrom()
  {
    return validFrom;
  }

  public String getValidTill()
  {
    return validTill;
  }

  public double getWarningLevel()
  {
    return warningLevel;
  }

  public void setCounter(int counter)
  {
    this.counter = counter;
  }

  public void setCounterLimit(double counterLimit)
  {
    this.counterLimit = counterLimit;
  }

  public void setCounterValue(double counterValue)
  {
    this.counterValue = counterValue;
  }

  public void setDenyAccess(int denyAccess)
  {
    this.denyAccess = denyAccess;
  }

  public void setDenyPrecision(int denyPrecision)
  {
    this.denyPrecision = denyPrecision;
  }

  public void setId(int id)
  {
    this.id = id;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public void setPeriod(int period)
  {
    this.period = period;
  }

  public void setTarget(int target)
  {
    this.target = target;
  }

  public void setTotalBoost(double totalBoost)
  {
    this.totalBoost = totalBoost;
  }

  public void setValidFrom(String validFrom)
  {
    this.validFrom = validFrom;
  }

  public void setValidTill(String validTill)
  {
    this.validTill = validTill;
  }

  public void setWarningLevel(double warningLevel)
  {
    this.warningLevel = warningLevel;
  }

  // Builds the text by concatenation, so a null name prints as name='null'. The counter,
  // denyAccess and denyPrecision codes go through their helper classes' static toString, while
  // period and target print as plain numbers.
  @Override
  public String toString()
  {
    return "QuotaRule{" +
                     "id=" + id +
                     ", name='" + name + '\'' +
                     ", validFrom='" + validFrom + '\'' +
                     ", validTill='" + validTill + '\'' +
                     ", counter=" + CounterType.toString(counter) +
                     ", counterLimit=" + counterLimit +
                     ", counterValue=" + counterValue +
                     ", totalBoost=" + totalBoost +
                     ", period=" + period +
                     ", denyAccess=" + DenyAccess.toString(denyAccess) +
                     ", denyPrecision=" + DenyPrecision.toString(denyPrecision) +
                     ", warningLevel=" + warningLevel +
                     ", target=" + target +
                     '}';
  }

  // This setter and the two after it accept any object and drop it, since the class has no field
  // for entityId, entityName or quotaGroupId.
  public void setEntityId(Object object)
  {}

  public void setEntityName(Object object)
  {}

  public void setQuotaGroupId(Object object)
  {}
}
