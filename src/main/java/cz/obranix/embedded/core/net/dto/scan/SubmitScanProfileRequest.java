/*
 * Request that combines the scanned files with the submitted profile, the terminal id and the user
 * id. Arrays and the profile are held by reference. files and profile stay null and userId stays 0
 * until their setters run.
 */
package cz.obranix.embedded.core.net.dto.scan;

public class SubmitScanProfileRequest
{
  private ScanFile[] files;
  private SubmitScanProfile profile;
  private String terminalId;
  private int userId;


  public ScanFile[] getFiles()
  {
    return files;
  }

  public SubmitScanProfile getProfile()
  {
    return profile;
  }

  public String getTerminalId()
  {
    return terminalId;
  }

  public int getUserId()
  {
    return userId;
  }


  public void setFiles(ScanFile[] files)
  {
    this.files = files;
  }

  public void setProfile(SubmitScanProfile profile)
  {
    this.profile = profile;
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
