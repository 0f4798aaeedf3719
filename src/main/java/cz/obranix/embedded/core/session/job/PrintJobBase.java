package cz.obranix.embedded.core.session.job;

import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.gui.GuiManager;
import cz.obranix.embedded.core.net.dto.Owner;
import cz.obranix.embedded.core.net.dto.Resources;
import cz.obranix.embedded.core.net.dto.printjobs.JobDTO;
import cz.obranix.embedded.core.net.dto.projects.ProjectDTO;
import cz.obranix.embedded.core.session.Accounting;
import cz.obranix.embedded.core.session.LoginSession;
import cz.obranix.embedded.core.session.Price;
import cz.obranix.embedded.core.session.Project;

import org.json.JSONException;

/**
 * Ordered by timestamp, but equal by uid. Two jobs with the same timestamp compare as 0 while
 * still being unequal.
 */
public abstract class PrintJobBase extends JobBase implements PrintJob, Comparable
{
  public String name = "";
  public String ownerName = "";
  public int copies = 1;
  public int monoPages;
  public int colorPages;
  private boolean copiesParsed;
  /**
   * -1 means not received from the server yet. 0 and 1 mean simplex and duplex.
   */
  public int duplex = -1; // sided
  public int punching = 0;
  public int stapling = 0;
  public Project project;
  public boolean favorite;
  private boolean prohibited;
  private String prohibitedMessage;
  private boolean preview = false;

  public PrintJobBase(Object id)
  {
    super(id);
  }

  /**
   * Set internal copiesParsed value.
   *
   * @param copies number of copies; a negative value means not parsed
   */
  private void setCopiesParsed(int copies)
  {
    copiesParsed = copies >= 0;
  }

  @Override
  public int compareTo(Object another)
  {
    // Objects that are not PrintJobBase sort after this job.
    if (!(another instanceof PrintJobBase))
    {
      return 1;
    }

    long anotherTS = ((PrintJobBase) another).getTimestamp();
    long thisTS = getTimestamp();

    // Explicit comparison instead of subtraction, so large long timestamps cannot overflow the int
    // result.
    return thisTS < anotherTS ? -1 : thisTS == anotherTS ? 0 : 1;
  }

  @Override
  public boolean equals(Object others)
  {
    // Accepts any PrintJob, not only PrintJobBase, so equality matches across implementations by
    // uid.
    if (null == others || !(others instanceof PrintJob))
    {
      return false;
    }

    return getUid().equals(((PrintJob) others).getUid());
  }

  @Override
  public void fromJobDto(JobDTO data) throws JSONException
  {
    super.fromJobDto(data);

    name = data.getName();
    // A missing owner becomes an empty name rather than null.
    ownerName = data.getOwner() != null ? data.getOwner().getName() : "";

    monoPages = data.getMonoCount();

    colorPages = data.getColorCount();

    copies = data.getCopies();

    // When the data has no project, any existing project is kept.
    if (data.getProject() != null)
    {
      project = new Project(data.getProject());
    }

    duplex = data.isDuplex() ? 1 : 0;
    stapling = data.getStapling();

    punching = data.getPunching();

    favorite = data.isFavorite();

    prohibited = !data.isPrinterCompatible();

    prohibitedMessage = data.getCompatibilityError();

    preview = data.isPreview();
  }

  @Override
  public int getColorPages()
  {
    return colorPages;
  }

  public String getDisplayName(int howToDisplay, String customFormat)
  {
    return GuiManager.getInstance().getJobDisplayName(this, howToDisplay, customFormat);
  }

  public int getDuplex()
  {
    return duplex;
  }

  public double getJobPrice(Price price)
  {
    return price.get(this, false);
  }

  public int getMonoPages()
  {
    return monoPages;
  }

  public String getName()
  {
    return name;
  }

  public String getOwnerName()
  {
    return ownerName;
  }

  public int getPrintColorPages()
  {
    return colorPages * copies;
  }

  public int getPrintCopies()
  {
    return copies;
  }

  public int getPrintMonoPages()
  {
    return monoPages * copies;
  }

  @Override
  public int getPrintTotalPages()
  {
    return (monoPages + colorPages) * copies;
  }

  public String getProhibitedMessage()
  {
    return prohibitedMessage;
  }

  public Project getProject()
  {
    return project;
  }

  public int getPunching()
  {
    return punching;
  }

  /**
   * Gets a relative date of job creation.
   *
   * @return relative date of creation
   */
  public String getRelativeDate()
  {
    return new RelativeDateFormatter(getDateTime()).format();
  }

  @Override
  public int getScanPages()
  {
    return 0;
  }

  public Resources getResources(LoginSession session, boolean toMono)
  {
    return new ResourceCalculator(Accounting.getInstance()).calculate(session, this, toMono);
  }

  public int getStapling()
  {
    return stapling;
  }

  public abstract long getTimestamp();

  /**
   * @return Unique identifier of a Job, consisting of the manager's uid head
   * and the job id concatenated together.
   */
  @Override
  public String getUid()
  {
    // Needs a manager; hashCode() and equals() depend on this value.
    return getManager().getUidHead() + getId();
  }

  @Override
  public int hashCode()
  {
    return getUid().hashCode();
  }

  /**
   * @return true when state of PrintJob's color data looks to be filled
   * (communicated) by the server. This can be used to identify cases when
   * PrintJob is not filled with data yet and when to fallback to default color
   */
  public boolean isColorParsed()
  {
    // color is inherited; -1 marks it as not yet set.
    return -1 != color;
  }

  /**
   * @return true when copies data looks to be filled
   * (communicated) by the server. This can be used to identify cases when
   * PrintJob is not filled with data yet and when to fallback to default copies
   */
  public boolean isCopiesParsed()
  {
    return copiesParsed;
  }

  /**
   * @return flag reflecting the duplex value.
   */
  @Override
  public boolean isDuplex()
  {
    return duplex > 0;
  }

  /**
   * @return true when duplex data looks to be filled
   * (communicated) by the server. This can be used to identify cases when
   * PrintJob is not filled with data yet and when to fallback to default duplex
   */
  public boolean isDuplexParsed()
  {
    return -1 != duplex;
  }

  /**
   * @return true when the PrintJob is suitable for being user-edited.
   */
  public boolean isEditable()
  {
    // Editable as soon as either color or duplex is known.
    return isColorParsed() || isDuplexParsed();
  }

  public boolean isFavorite()
  {
    return favorite;
  }

  public boolean isPreview()
  {
    return preview;
  }

  public boolean isProhibited()
  {
    return prohibited;
  }

  @Override
  public boolean isValid()
  {
    return null != id && !Utils.isNullOrEmpty(name);
  }

  @Override
  public void normalize()
  {
    super.normalize();

    name = Utils.trim(name);

    ownerName = Utils.trim(ownerName);

    // Must run before copies is clamped to 1 below, or a negative (unparsed) count would look
    // parsed. Zero counts as parsed.
    setCopiesParsed(copies);

    // -1 stays allowed for page counts; anything lower is pulled up to -1.
    if (monoPages < -1)
    {
      monoPages = -1;
    }

    if (colorPages < -1)
    {
      colorPages = -1;
    }

    if (copies <= 0)
    {
      copies = 1;
    }

    if (stapling <= 0)
    {
      stapling = 0;
    }

    if (punching <= 0)
    {
      punching = 0;
    }

    duplex = Utils.normalizeIntbool(duplex);
  }

  public void setColorPages(int pages)
  {
    // Negative counts are ignored and the previous value is kept, so these setters cannot mark the
    // count unknown.
    if (pages < 0)
    {
      return;
    }
    colorPages = pages;
  }

  public void setCopies(int copies)
  {
    // Zero or negative copies are ignored.
    if (copies <= 0)
    {
      return;
    }
    this.copies = copies;
  }

  public void setDuplex(int duplex)
  {
    this.duplex = Utils.normalizeIntbool(duplex);
  }

  public void setDuplex(boolean isDuplex)
  {
    this.duplex = isDuplex ? 1 : 0;
  }

  public void setFavorite(boolean favorite)
  {
    this.favorite = favorite;
  }

  public void setMonoPages(int pages)
  {
    if (pages < 0)
    {
      return;
    }
    monoPages = pages;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public void setOwnerName(String ownerName)
  {
    this.ownerName = ownerName;
  }

  public void setPreview(boolean preview)
  {
    this.preview = preview;
  }

  public void setProhibited(boolean prohibited)
  {
    this.prohibited = prohibited;
  }

  public void setProhibitedMessage(String prohibitedMessage)
  {
    this.prohibitedMessage = prohibitedMessage;
  }

  public void setProject(Project project)
  {
    this.project = project;
  }

  @Override
  public JobDTO toJobDto()
  {
    JobDTO jobdto = super.toJobDto();

    jobdto.setName(name);

    // The owner is omitted entirely when the name is empty.
    if (!Utils.isNullOrEmpty(ownerName))
    {
      Owner owner = new Owner();
      owner.setName(ownerName);
      jobdto.setOwner(owner);
    }

    jobdto.setMonoCount(monoPages);

    jobdto.setColorCount(colorPages);

    // Page count is per copy; copies is sent separately.
    jobdto.setPageCount(monoPages + colorPages);

    jobdto.setCopies(copies);

    if (project != null)
    {
      ProjectDTO prjdto = new ProjectDTO();
      prjdto.setId(project.id);
      prjdto.setCode(project.code);
      prjdto.setName(project.name);
      jobdto.setProject(prjdto);
    }

    jobdto.setDuplex(isDuplex());

    jobdto.setStapling(stapling);

    jobdto.setPunching(punching);

    jobdto.setFavorite(favorite);

    // Inverse of fromJobDto(), so prohibited round-trips.
    jobdto.setPrinterCompatible(!prohibited);

    jobdto.setCompatibilityError(prohibitedMessage);

    jobdto.setPreview(preview);

    return jobdto;
  }
}
