/*
 * Identifies the user behind the reported jobs by driverUserName, myqUserId and myqUserName, all
 * stored as given.
 */
package cz.obranix.embedded.core.net.dto.statistics;

public class User {
  private String driverUserName;
  
  /**
   * Primitive int, so an unset id reads as 0 rather than null.
   */
  private int myqUserId;
  
  private String myqUserName;
  
  public String getDriverUserName() {
    return this.driverUserName;
  }
  
  public int getMyqUserId() {
    return this.myqUserId;
  }
  
  public String getMyqUserName() {
    return this.myqUserName;
  }
  
  public void setDriverUserName(String driverUserName) {
    this.driverUserName = driverUserName;
  }
  
  public void setMyqUserId(int myqUserId) {
    this.myqUserId = myqUserId;
  }
  
  public void setMyqUserName(String myqUserName) {
    this.myqUserName = myqUserName;
  }
}
