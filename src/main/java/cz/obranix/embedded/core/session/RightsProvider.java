/*
 * Declares the permission checks a job must pass: a general per-job check, an overload that takes
 * a checkMono flag, and yes-or-no checks per feature for box print, copy, fax, host print and
 * scan.
 */
package cz.obranix.embedded.core.session;

import cz.obranix.embedded.core.session.job.Job;

public interface RightsProvider {

    public boolean isAllowed(Job job);

    public boolean isAllowed(Job job, boolean checkMono);

    public boolean isBoxPrintAllowed();

    public boolean isBoxPrintColorAllowed();

    public boolean isCopyAllowed();

    public boolean isCopyColorAllowed();

    public boolean isCopySingleColorAllowed();

    public boolean isFaxBoxAllowed();

    public boolean isFaxTxAllowed();

    public boolean isHostPrintAllowed();

    public boolean isHostPrintColorAllowed();

    public boolean isScanAllowed();

}
