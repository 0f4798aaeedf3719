/*
 * Read-only view of one page's color, format, duplex and routing, plus its owning job.
 */
package cz.obranix.embedded.core.session.job;

public interface Page {
    public int getColor();
	public int getDst();
	public int getFormat();
	public Job getJob();
	public int getSrc();
	public boolean isBigFormat();
	public boolean isColor();
	public boolean isDuplex();
	public boolean isSingleColor();
}
