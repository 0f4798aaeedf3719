/*
 * Scan submission: the chosen profile, an optional project id, the terminal id and the user id.
 * projectId is an Integer, so it can be left null, while userId is a primitive that reads 0 until
 * set.
 */
package cz.obranix.embedded.core.net.dto.scan;

public class SubmitScan
{
  private SubmitScanProfile profile;
  private Integer projectId;
  private String terminalId;
  private int userId;

  public SubmitScanProfile getProfile()
  {
    return profile;
  }

  public Integer getProjectId()
  {
    return projectId;
  }

  public String getTerminalId()
  {
    return terminalId;
  }

  public int getUserId()
  {
    return userId;
  }

  public void setProfile(SubmitScanProfile profile)
  {
    this.profile = profile;
  }

  public void setProjectId(Integer projectId)
  {
    this.projectId = projectId;
  }

  public void setTerminalId(String terminalId)
  {
    this.terminalId = terminalId;
  }

  public void setUserId(int userId)
  {
    this.userId = userId;
  }
}
