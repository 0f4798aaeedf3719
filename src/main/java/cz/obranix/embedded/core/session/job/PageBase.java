/*
 * Mutable Page whose getters return plain fields and whose color and format checks delegate to
 * PageColor and PageFormat.
 */
package cz.obranix.embedded.core.session.job;

public class PageBase implements Page {
	public int color;
	public int dst;
	/**
	 * Starts at -1 instead of 0, so a page with no format set passes -1 to PageFormat.isBig and
	 * toString.
	 */
	public int format = -1;
	public Job job;
	public int src;
	public boolean duplex;

	public PageBase(Job job) {
	    this.job = job;
	}
	public int getColor() {
		return color;
	}

	public int getDst() {
		return dst;
	}

	public int getFormat() {
		return format;
	}
	public Job getJob() {
	    return job;
	}
	public int getSrc() {
		return src;
	}
	public boolean isBigFormat()
	{
		return PageFormat.isBig(format);
	}
	public boolean isColor() {
		// Only the four full-color codes count; single color SC is false here and reported by
		// isSingleColor instead.
		return PageColor.isFullColor(color);
	}
	public boolean isDuplex()
	{
		return duplex;
	}

	public boolean isSingleColor() {
	    return PageColor.isSingleColor(color);
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setDst(int dst) {
		this.dst = dst;
	}

	public void setDuplex(boolean duplex)
	{
		this.duplex = duplex;
	}

	public void setFormat(int format)
	{
		this.format = format;
	}

	public void setSrc(int src) {
		this.src = src;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("Page");
		buffer.append(" src ");
		buffer.append(SrcDst.toString(src));
		buffer.append(" dst ");
		buffer.append(SrcDst.toString(dst));
		buffer.append(" format ");
		buffer.append(PageFormat.toString(format));
		buffer.append(" color ");
		buffer.append(PageColor.toString(color));
		buffer.append(" duplex ");
		buffer.append(duplex);
		buffer.append(".");
		return buffer.toString();
	}
}
