/*
 * Bundles a printer id, the user and the list of job statistics into one request.
 */
package cz.obranix.embedded.core.net.dto.statistics;

public class StatisticsRequest {
  
  /**
   * Null until setJobs runs, while user is created up front and printerId defaults to 0.
   */
  private JobStatsDto[] jobs;
  
  private int printerId;
  
  private User user = new User();
  
  public JobStatsDto[] getJobs() {
    return this.jobs;
  }
  
  public int getPrinterId() {
    return this.printerId;
  }
  
  public User getUser() {
    return this.user;
  }
  
  public void setJobs(JobStatsDto[] jobs) {
    this.jobs = jobs;
  }
  
  public void setPrinterId(int printerId) {
    this.printerId = printerId;
  }
  
  public void setUser(User user) {
    this.user = user;
  }
}
