/*
 * Holds one account's group number, reference, type and spent amount as plain properties, with no
 * validation or derived values.
 */
package cz.obranix.embedded.core.net.dto.statistics;

public class AccountDto {

  /**
   * Integer rather than int, so the group stays null until setGroup is called.
   */
  private Integer group;
  
  private String reference;
  
  /**
   * A primitive double, so an unset amount reads as 0.0, not null.
   */
  private double spent;
  
  private String type;

  public Integer getGroup() {
    return this.group;
  }

  public String getReference() {
    return this.reference;
  }

  public double getSpent() {
    return this.spent;
  }

  public String getType() {
    return this.type;
  }

  public void setGroup(Integer group) {
    this.group = group;
  }

  public void setReference(String reference) {
    this.reference = reference;
  }

  public void setSpent(double spent) {
    this.spent = spent;
  }

  public void setType(String type) {
    this.type = type;
  }
  
}
