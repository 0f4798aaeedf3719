/*
 * Carries the release settings for one job: colour, copy count, duplex, punching and stapling.
 */
package cz.obranix.embedded.core.net.dto.statistics;

public class JobReleaseOptions {

  /**
   * All fields are wrapper types, so each option stays null until its setter runs, and a caller
   * must check for null before unboxing or a NullPointerException follows.
   */
  private Boolean color;
  
  private Integer copies;
  
  private Boolean duplex;
  
  private Boolean punching;
  
  private Boolean stapling;
  
  public Boolean getColor() {
    return this.color;
  }
  
  public Integer getCopies() {
    return this.copies;
  }
  
  public Boolean getDuplex() {
    return this.duplex;
  }
  
  public Boolean getPunching() {
    return this.punching;
  }
  
  public Boolean getStapling() {
    return this.stapling;
  }
  
  public void setColor(Boolean color) {
    this.color = color;
  }
  
  public void setCopies(Integer copies) {
    this.copies = copies;
  }
  
  public void setDuplex(Boolean duplex) {
    this.duplex = duplex;
  }
  
  public void setPunching(Boolean punching) {
    this.punching = punching;
  }
  
  public void setStapling(Boolean stapling) {
    this.stapling = stapling;
  }
}
