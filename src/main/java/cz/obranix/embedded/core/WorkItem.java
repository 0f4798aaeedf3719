/*
 * Handle for cancelling, polling and waiting on one unit of work identified by an id.
 */
package cz.obranix.embedded.core;

public interface WorkItem {
    public void cancel();
    public int getId();
    public boolean isActive();
    public boolean isFinished();
    public void waitFinished() throws InterruptedException;
    public boolean waitFinished(int timeout) throws InterruptedException;
}
