/*
 * Declares what callers may ask of a print job beyond Job: page counts, cost and resources, names,
 * dates, owner, project, and flags for deleting, favourite, preview, printability and prohibition.
 */
package cz.obranix.embedded.core.session.job;

import cz.obranix.embedded.core.net.dto.Resources;
import cz.obranix.embedded.core.session.LoginSession;
import cz.obranix.embedded.core.session.Project;

import java.util.Date;

/**
 * Interface to access a print job for the current LoginSession.
 */
public interface PrintJob extends Job
{

  int getColorPages();

  /**
   * PrintJobBase passes getResources' flag to ResourceCalculator, which calls this method with the
   * same flag, so cost and counters agree on the rate mode.
   */
  double getCost(LoginSession ls, boolean useMonoRates);

  long getDataSize();

  Date getDateTime();

  String getDisplayName(int howToDisplay, String customFormat);

  int getDuplex();

  JobManager getManager();

  int getMonoPages();

  String getName();

  String getOwnerName();

  String getProhibitedMessage();

  Project getProject();

  String getRelativeDate();

  Resources getResources(LoginSession ls, boolean useMonoRates);

  String getUid();

  boolean isDeletable();

  boolean isFavorite();

  boolean isOwnedBy(String name);

  boolean isPreview();

  boolean isPrintable();

  boolean isProhibited();

  public boolean isValid();
}
